/*
 * Robolectric tests for Back on the main screen. The first Back leads to Exit; once "show" is
 * false it leads to OtherApps, which loads its grid from a local HTTP server reached through the
 * JVM's HTTP proxy properties. Each test builds StartActivity, sends a Back key and builds the
 * next activity from the intent that was started. The server and proxy settings are shared state,
 * which stopServer resets after every test so a later test never reaches a stale port.
 */
package ads.home.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.nordetia.fakecall.R;
import com.nordetia.fakecall.StartActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import selfpromo.SelfPromoServer;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

	/**
	 * Set by serve and left null by tests that run no server.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void firstBackAsksForARatingAndRatingOpensTheMarket() {
		// With "show" never written, the first Back must start Exit.
		Intent exit = back();
		assertEquals(Exit.class.getName(), exit.getComponent().getClassName());

		// Close and Rate each get a fresh Exit built from the same intent, so one click cannot
		// affect the other check.
		Exit close = Robolectric.buildActivity(Exit.class, exit).setup().get();
		close.findViewById(R.id.exit_btn_close).performClick();
		assertTrue(close.isFinishing());
		assertNull(shadowOf(close).getNextStartedActivity());
		// The default true only survives if Close wrote nothing.
		assertTrue(prefs().getBoolean("show", true));

		Exit rate = Robolectric.buildActivity(Exit.class, exit).setup().get();
		rate.findViewById(R.id.exit_btn_rate).performClick();
		assertEquals("market://details?id=com.nordetia.fakecall",
				shadowOf(rate).getNextStartedActivity().getDataString());
		assertFalse(prefs().getBoolean("show", true));
		assertTrue(rate.isFinishing());
	}

	@Test
	public void laterBacksShowTheServersAppsAndATapOpensOne() throws Exception {
		serve(new File("stubs/server/selfpromo"));
		OtherApps apps = otherApps();
		GridView grid = (GridView) apps.findViewById(R.id.gridView1);
		// Six entries come from the stub folder, and every cell must end up with a loaded
		// drawable.
		assertEquals(6, grid.getAdapter().getCount());
		for (int i = 0; i < 6; i++)
			assertNotNull(((ImageView) grid.getAdapter().getView(i, null, grid)).getDrawable());
		// Position 1 maps through ImageAdapter.getItem to the second app id, which the click turns
		// into a market: URI.
		grid.performItemClick(null, 1, 1);
		assertEquals("market://details?id=com.example.weather",
				shadowOf(apps).getNextStartedActivity().getDataString());
	}

	@Test
	public void aServerThatIsOffClosesTheScreen() throws Exception {
		// The folder holds only apps.txt with two ids; the test expects nothing but OtherApps
		// finishing.
		File folder = Files.createTempDirectory("selfpromo").toFile();
		Files.writeString(new File(folder, "apps.txt").toPath(), "com.nordetia.fakecall\ncom.example.notes\n");
		serve(folder);
		assertTrue(otherApps().isFinishing());
	}

	@Test
	public void anUnreachableServerNeitherCrashesNorOpensAnApp() throws Exception {
		int port;
		// Binding port 0 picks a free port. Closing the socket at once leaves nothing listening
		// there, so the proxied connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		proxy(port);
		OtherApps apps = otherApps();
		// The failed load must neither throw nor start any activity.
		assertNull(shadowOf(apps).getNextStartedActivity());
	}

	private Intent back() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Only a key-down is dispatched; the main screen acts on it and must finish after starting
		// its successor.
		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(start.isFinishing());
		return shadowOf(start).getNextStartedActivity();
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(StartActivity.filename, Activity.MODE_PRIVATE);
	}

	private void serve(File folder) throws Exception {
		server = SelfPromoServer.start(0, folder);
		// The port the server actually bound is read back from its address and used as the proxy
		// port.
		proxy(server.getAddress().getPort());
	}

	private static void proxy(int port) {
		// Plain http URLs opened through HttpURLConnection go to this proxy, so whatever host the
		// app asks for is answered by the local server or refused.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Opens OtherApps by Back, as the main screen does once "show" is false, and waits for its load. */
	private OtherApps otherApps() throws Exception {
		// Writing false first sends Back to OtherApps instead of Exit.
		prefs().edit().putBoolean("show", false).commit();
		Intent intent = back();
		assertEquals(OtherApps.class.getName(), intent.getComponent().getClassName());
		OtherApps apps = Robolectric.buildActivity(OtherApps.class, intent).setup().get();
		GridView grid = (GridView) apps.findViewById(R.id.gridView1);
		// Polls at most 200 times with 50 ms sleeps, about ten seconds. Sleeping lets work on
		// other threads progress, and idling the main looper runs whatever they posted, until the
		// adapter is set or the activity finishes.
		for (int i = 0; i < 200 && grid.getAdapter() == null && !apps.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("OtherApps never finished loading", grid.getAdapter() != null || apps.isFinishing());
		return apps;
	}
}
