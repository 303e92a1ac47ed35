// Billing stand-in: replaces Google Play in-app billing; nothing is ever bought.
package common.services.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    private static boolean nextPurchasePaid;

    /** For tests only: makes the next purchase answer paid (reset after one use). */
    public static void setNextPurchasePaid(boolean paid) { nextPurchasePaid = paid; }

    public IabHelper(Context context, String key) {}

    /**
     * Reports success at once, without binding to the billing service as the real helper does.
     */
    public void startSetup(OnIabSetupFinishedListener l) { l.onIabSetupFinished(new IabResult(0, null)); }

    public void queryInventoryAsync(QueryInventoryFinishedListener l) { l.onQueryInventoryFinished(new IabResult(0, null), new Inventory()); }

    /**
     * Shows no purchase screen and answers at once: paid only after setNextPurchasePaid(true),
     * otherwise code 1.
     */
    public void launchPurchaseFlow(Activity a, String sku, int requestCode, OnIabPurchaseFinishedListener l, String payload) {
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        if (paid) l.onIabPurchaseFinished(new IabResult(0, null), new Purchase(sku, payload));
        else l.onIabPurchaseFinished(new IabResult(1, null), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }

    public void consumeAsync(Purchase p, OnConsumeFinishedListener l) { l.onConsumeFinished(p, new IabResult(0, null)); }

    public void dispose() {}

    public static String getResponseDesc(int code) {
        return code == 0 ? "OK" : code == 1 ? "User canceled" : "Error " + code;
    }
}
