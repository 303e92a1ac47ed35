/*
 * Holds the donation product ids, the purchase request code and the billing key, and builds and
 * checks the developer payload attached to each purchase. A product's payload is the MD5 hash of
 * its id joined to a fixed suffix, so verification recomputes it from the purchase's product id
 * rather than storing it.
 */
package de.melmelia.rgbcontroller.donate;

import common.services.billing.Purchase;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DonateSettings {
	
	final static String SKU_DONATE_ONE = "donate.unit.one";
	final static String SKU_DONATE_TWO = "donate.unit.two";
	final static String SKU_DONATE_FIVE = "donate.unit.five";
	final static String SKU_DONATE_TEN = "donate.unit.ten";
	
	final static int REQUEST_CODE = 666;
	
	private DonateSettings() {		
	}
	
	static String getPurchaseKey() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        return base64EncodedPublicKey;
	}
	
	static String generatePayload(String sku) {
		return computeMD5Hash(sku + "someRandomSuffix");
	}

	/**
	 * Hashes the UTF-8 bytes and writes each of the 16 digest bytes as two lowercase hex digits,
	 * giving 32 characters; returns null if MD5 or UTF-8 is unavailable.
	 */
	static String computeMD5Hash(String password) {
		MessageDigest digest;
		String MD5Hash = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(password.getBytes("UTF-8"));
			byte messageDigest[] = digest.digest();
			// Create HEX String
			StringBuffer hexMD5 = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns byte -1 into 255, so toHexString yields "ff" instead of
				// "ffffffff".
				String hexValue = Integer.toHexString(0xFF & messageDigest[i]);
				while (hexValue.length() < 2)
					hexValue = "0" + hexValue;
				hexMD5.append(hexValue);
			}
			MD5Hash = hexMD5.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return MD5Hash;
	}
	
	/**
	 * Accepts a purchase only when its payload equals what generatePayload gives for its product
	 * id.
	 */
	static boolean verfifyPurchase(Purchase purchase) {
		String sku = purchase.getSku();
		String payload = purchase.getDeveloperPayload();
		
		if (payload.equals(generatePayload(sku))) {
			return true;				
		}
		
		return false;
	}
	
}
