/*
 * Checks DonationActivity's purchase buttons against IabHelper, whose next purchase is marked
 * either paid or unpaid. An unpaid buy shows no toast and logs no consume, while a paid buy shows
 * the thank-you toast and logs the consumption of the five-unit item.
 */
package de.melmelia.rgbcontroller;

import common.services.billing.IabHelper;

import de.melmelia.rgbcontroller.donate.DonationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DonationTest {

    @After
    public void unpaid() {
        // The paid flag is static, so it is reset after each test to keep a paid purchase from
        // carrying into another test.
        IabHelper.setNextPurchasePaid(false);
    }

    /**
     * Joins every message under the activity's log tag that starts with the consume text; an empty
     * string means that nothing was consumed.
     */
    private static String consumed() {
        StringBuilder messages = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(DonationActivity.LOG_TAG)) {
            if (item.msg.startsWith("Donation Purchase consume")) {
                messages.append(item.msg);
            }
        }
        return messages.toString();
    }

    @Test
    public void aPurchaseThanksAndIsConsumedOnlyWhenPaid() {
        DonationActivity activity = Robolectric.buildActivity(DonationActivity.class).setup().get();

        // No paid flag is set yet, so this purchase goes through unpaid.
        activity.findViewById(R.id.buy_one).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("", consumed());

        IabHelper.setNextPurchasePaid(true);
        activity.findViewById(R.id.buy_five).performClick();
        assertEquals(activity.getString(R.string.donation_thankyou), ShadowToast.getTextOfLatestToast());
        assertEquals("Donation Purchase consumed: donate.unit.five", consumed());
    }
}
