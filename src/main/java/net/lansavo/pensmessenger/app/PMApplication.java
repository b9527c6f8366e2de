/*
 * Initializes the Kii storage and analytics SDKs when the Android application process starts, then
 * keeps the application instance in a static field. Other code can then load string resources
 * through the static helpers without holding its own Context. These helpers only work after
 * onCreate has run.
 */
package net.lansavo.pensmessenger.app;

import android.app.Application;
import android.content.Context;

import com.brivelor.cloud.analytics.KiiAnalytics;
import com.brivelor.cloud.storage.Kii;

import net.lansavo.pensmessenger.app.util.AppUtils;
import net.lansavo.pensmessenger.app.util.Logger;

public class PMApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so getContext and the message helpers return a live context;
		// before this they return or dereference null.
		context = this;

		Logger.i("\u00e2\u2013\u00a0\u00e2\u2013\u00a0\u00e2\u2013\u00a0 initialize KII SDK \u00e2\u2013\u00a0\u00e2\u2013\u00a0\u00e2\u2013\u00a0");
		Kii.initialize("YOUR_KII_APP_ID", "YOUR_KII_APP_KEY",
				Kii.Site.SG);

		Logger.i("\u00e2\u2013\u00a0\u00e2\u2013\u00a0\u00e2\u2013\u00a0 initialize KII Analytics SDK \u00e2\u2013\u00a0\u00e2\u2013\u00a0\u00e2\u2013\u00a0");
		// Analytics setup takes the context, so it must follow the assignment above.
		KiiAnalytics.initialize(context, "YOUR_KII_APP_ID",
				"YOUR_KII_APP_KEY", KiiAnalytics.Site.JP);
		
		AppUtils.printHashKey(context);
	}

	public static Context getContext() {
		return context;
	}

	public static String getMessage(int messageId) {
		return context.getResources().getString(messageId);
	}
	
	public static String getFormattedMessage(int messageId, Object... objects) {
		String message	= context.getResources().getString(messageId);
		// For example, a resource "%d items" with objects {3} yields "3 items"; String.format
		// throws if a placeholder lacks a fitting argument.
		return String.format(message, objects);
	}
}
