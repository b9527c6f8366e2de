/*
 * Checks what PMApplication's start leaves behind under Robolectric. It becomes the static
 * context, points the storage SDK at the stub server, and queues the upload service with the
 * server URL and app key. It logs two lines under the tag "PensMessenger". The test then checks
 * the key-hash log line and the string lookups.
 */
package net.lansavo.pensmessenger.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;

import com.brivelor.cloud.analytics.EventUploadService;
import com.brivelor.cloud.storage.Kii;

import net.lansavo.pensmessenger.app.util.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class PMApplicationTest extends AppTestCase {

	@Test
	public void startInitializesTheSdksAgainstTheStubLogsKeyHashesAndReadsStrings() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof PMApplication);
		assertSame(app, PMApplication.getContext());

		assertEquals(server.getBaseURL(), Kii.getBaseURL());
		assertEquals("YOUR_KII_APP_ID", Kii.getAppId());
		Intent upload = shadowOf(app).getNextStartedService();
		assertEquals(EventUploadService.class.getName(), upload.getComponent().getClassName());
		assertEquals(server.getBaseURL(), upload.getStringExtra(EventUploadService.KEY_SERVERURL));
		assertEquals("YOUR_KII_APP_KEY", upload.getStringExtra(EventUploadService.KEY_APPKEY));

		// Start writes exactly two lines under this tag, so the key-hash line below is the third.
		assertEquals(2, ShadowLog.getLogsForTag("PensMessenger").size());
		assertTrue(ShadowLog.getLogsForTag("PensMessenger").get(1).msg.contains("initialize KII Analytics SDK"));

		// A fixed two-byte signature gives printHashKey a known input, so its logged hash can be
		// compared exactly.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2 }) };
		AppUtils.printHashKey(app);
		assertEquals("KeyHash: DKYj4oVfLHXIQq0wL+gg5BtNGX0=", ShadowLog.getLogsForTag("PensMessenger").get(2).msg);

		assertEquals("OK", PMApplication.getMessage(android.R.string.ok));
		// getFormattedMessage fills this framework pattern's placeholder with "Chime".
		int pattern = app.getResources().getIdentifier("ringtone_default_with_actual", "string", "android");
		assertEquals("Default (Chime)", PMApplication.getFormattedMessage(pattern, "Chime"));
	}
}
