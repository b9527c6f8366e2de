package net.lansavo.pensmessenger.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils {

	/**
	 * Logs the Base64 of the SHA-1 digest of each signature of the app's own package. A package
	 * without signatures logs none; failures are logged, not thrown.
	 */
	public static void printHashKey(Context context) {
		try {
			// The flag is needed for info.signatures to be filled.
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures == null) {
				return;
			}
			for (Signature signature : info.signatures) {
				// A new digest per signature, so each hash covers only its own bytes.
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				md.update(signature.toByteArray());
				// NO_WRAP keeps each hash on one log line.
				Logger.i("KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.i("KeyHash: package not found: " + e);
		} catch (NoSuchAlgorithmException e) {
			Logger.i("KeyHash: no digest: " + e);
		}
	}
}
