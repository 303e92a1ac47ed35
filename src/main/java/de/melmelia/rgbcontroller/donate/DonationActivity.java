/*
 * Shows four donation buttons and runs Google Play in-app billing through IabHelper, passing the
 * activity itself as the listener for setup, inventory, purchase and consume callbacks. onCreate
 * starts setup; when setup succeeds, billingServiceReady is set and the inventory is queried so
 * that any donation still owned gets consumed. A button click launches the purchase flow for its
 * product with a payload from DonateSettings, and the result returns through onActivityResult into
 * the helper. A verified purchase is then thanked, tracked and consumed so it can be bought again.
 */
package de.melmelia.rgbcontroller.donate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import common.services.billing.IabHelper;
import common.services.billing.IabResult;
import common.services.billing.Inventory;
import common.services.billing.Purchase;

import de.melmelia.rgbcontroller.R;
import de.melmelia.rgbcontroller.util.MyTracker;

public class DonationActivity extends ActionBarActivity implements
		IabHelper.OnIabSetupFinishedListener, View.OnClickListener,
		IabHelper.OnIabPurchaseFinishedListener, IabHelper.QueryInventoryFinishedListener,
		IabHelper.OnConsumeFinishedListener {

	public static final String LOG_TAG = "DonationActivity";

	private Button buy_one;
	private Button buy_two;
	private Button buy_five;
	private Button buy_ten;

	private IabHelper iabHelper;
	/**
	 * Set only after a successful setup; until then, clicks show a notice instead of starting a
	 * purchase.
	 */
	private boolean billingServiceReady;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donation);

		Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar_donation);
		setSupportActionBar(toolBar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.donate_title);

		buy_one = (Button) findViewById(R.id.buy_one);
		buy_two = (Button) findViewById(R.id.buy_two);
		buy_five = (Button) findViewById(R.id.buy_five);
		buy_ten = (Button) findViewById(R.id.buy_ten);

		buy_one.setOnClickListener(this);
		buy_two.setOnClickListener(this);
		buy_five.setOnClickListener(this);
		buy_ten.setOnClickListener(this);

		initBilling();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the field to null makes callbacks that check it do nothing if they arrive after
		// destruction.
		if (iabHelper != null) {
			iabHelper.dispose();
			iabHelper = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		if (item.getItemId() == android.R.id.home) {
			finish();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void initBilling() {
		// The null check stops a second call from creating and setting up another helper.
		if (iabHelper == null) {
			iabHelper = new IabHelper(this, DonateSettings.getPurchaseKey());
			iabHelper.startSetup(this);
		}
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (iabHelper != null) {
			if (!result.isSuccess()) {
				Log.e(LOG_TAG, "In-App Billing could not be initialized");
			} else {
				billingServiceReady = true;
				// This inventory query lets onQueryInventoryFinished consume donations from
				// earlier purchases that were never consumed.
				iabHelper.queryInventoryAsync(this);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (!billingServiceReady) {
			Toast.makeText(this, R.string.donate_require_playstore,
					Toast.LENGTH_LONG).show();
		} else {
			// The clicked view is matched against the four buttons; the branches differ only in
			// the product id, which also seeds the payload that verfifyPurchase later checks.
			if (view.equals(buy_one)) {
				iabHelper.launchPurchaseFlow(this,
						DonateSettings.SKU_DONATE_ONE,
						DonateSettings.REQUEST_CODE, this,
						DonateSettings.generatePayload(DonateSettings.SKU_DONATE_ONE));
			} else if (view.equals(buy_two)) {
				iabHelper.launchPurchaseFlow(this,
						DonateSettings.SKU_DONATE_TWO,
						DonateSettings.REQUEST_CODE, this,
						DonateSettings.generatePayload(DonateSettings.SKU_DONATE_TWO));
			} else if (view.equals(buy_five)) {
				iabHelper.launchPurchaseFlow(this,
						DonateSettings.SKU_DONATE_FIVE,
						DonateSettings.REQUEST_CODE, this,
						DonateSettings.generatePayload(DonateSettings.SKU_DONATE_FIVE));
			} else if (view.equals(buy_ten)) {
				iabHelper.launchPurchaseFlow(this,
						DonateSettings.SKU_DONATE_TEN,
						DonateSettings.REQUEST_CODE, this,
						DonateSettings.generatePayload(DonateSettings.SKU_DONATE_TEN));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper handles results of the purchase flow it launched; only results it does not
		// claim go to the default handling.
		if (iabHelper != null
				&& !iabHelper.handleActivityResult(requestCode, resultCode,
						data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		if (iabHelper != null) {
			// response code 1: the user cancelled the purchase
			if (result.getResponse() != 1) {
				// A failed purchase is only logged, and a successful one must also pass the
				// payload check before it is acknowledged.
				if (!result.isSuccess()) {
					Log.e(LOG_TAG, "In-App Billing was not sucessfull");
				} else {
					if (!DonateSettings.verfifyPurchase(info)) {
						Log.e(LOG_TAG, "In-App Billing could not verify Authenticity");
					} else {
						String itemName = info.getSku();

						// Only products whose id starts with "donate." are thanked, tracked and
						// consumed; all four donation ids meet this condition.
						if (itemName.startsWith("donate.")) {
							Toast.makeText(this, R.string.donation_thankyou,
									Toast.LENGTH_LONG).show();
							MyTracker.getTracker(this).sendEvent("DONATION", "DONATED", info.getSku());

							iabHelper.consumeAsync(info, this);
						}
					}					
				}
			}
		}
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		// On success, each of the four donation products still owned is consumed; products that
		// are not owned come back as null and are skipped.
		if (result.isFailure()) {
			Log.e(LOG_TAG, "Query Inventory failed");
			return;
		}
		Log.d(LOG_TAG, "Query Inventory successful");
		
		Purchase purchase = inv.getPurchase(DonateSettings.SKU_DONATE_ONE);
		if (purchase != null) {
			iabHelper.consumeAsync(purchase, this);
		}
		
		purchase = inv.getPurchase(DonateSettings.SKU_DONATE_TWO);
		if (purchase != null) {
			iabHelper.consumeAsync(purchase, this);
		}
		
		purchase = inv.getPurchase(DonateSettings.SKU_DONATE_FIVE);
		if (purchase != null) {
			iabHelper.consumeAsync(purchase, this);
		}
		
		purchase = inv.getPurchase(DonateSettings.SKU_DONATE_TEN);
		if (purchase != null) {
			iabHelper.consumeAsync(purchase, this);
		}
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		// The outcome is only logged. A purchase whose consume failed stays owned, so the
		// inventory query after the next setup tries to consume it again.
		if (iabHelper != null) {
			if (result.isSuccess()) {
				Log.d(LOG_TAG, "Donation Purchase consumed: " + purchase.getSku());	
			}else{
				Log.e(LOG_TAG, "Donation Purchase consume failed: " + purchase.getSku());	
			}		
		}		
	}
	
}
