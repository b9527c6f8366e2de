package net.lansavo.pensmessenger.app;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Robolectric creates PMApplication from the manifest for each test, with the SDKs pointed at the
 * stub server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static StubServer server;

	@BeforeClass
	public static void startStubServer() throws IOException {
		// Started once and shared by all test classes. The property must be set before a test
		// creates the application.
		if (server == null) {
			server = StubServer.start();
			System.setProperty("brivelor.baseURL", server.getBaseURL());
		}
	}
}
