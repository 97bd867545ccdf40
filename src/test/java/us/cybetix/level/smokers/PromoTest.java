package us.cybetix.level.smokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The house promo, served from stubs/houseads by a server on 127.0.0.1:80 (the hosts file). */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
	/**
	 * The server's handler threads add to the list while the test thread reads it.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<>();
	private HttpServer server;
	/**
	 * The field is volatile so the handler thread sees the text that launch() set on the test
	 * thread.
	 */
	private volatile String promo;

	/** Waits up to 3 s for FirstRun's promo tasks, running on the main thread what they post. */
	static void awaitPromo() throws InterruptedException {
		// The loop ends at the first dialog of any kind, so callers must check which dialog they
		// got. idle() runs on the main thread what background work posted.
		for (int i = 0; i < 30 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Before
	public void serve() throws Exception {
		// A backlog of 0 leaves the system default. Binding port 80 needs the right to use it.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			// Paths are resolved against the working directory.
			byte[] body = path.endsWith(".html") ? promo.getBytes() : Files.readAllBytes(Paths.get("stubs/houseads" + path));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		// A delay of 0 frees the port at once, so the next test's @Before can bind it again.
		server.stop(0);
	}

	private FirstRun launch(String text) throws Exception {
		promo = text;
		FirstRun activity = FirstRunTest.start();
		awaitPromo();
		return activity;
	}

	@Test
	public void firstLaunchShowsThePromoImageWhichOpensItsStorePage() throws Exception {
		FirstRun activity = launch(new String(Files.readAllBytes(Paths.get("stubs/houseads/promo.html"))));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ImageView image = (ImageView) shadowOf(dialog).getView();
		// A width of 400 identifies the bitmap decoded from the image the server sent.
		assertEquals(400, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		image.performClick();
		assertFalse(dialog.isShowing());
		assertEquals("market://details?id=us.kitchen.weight.smokers", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void noPromoForAnInstalledAppOrAFirstTokenWithoutEquals() throws Exception {
		FirstRunTest.install("us.kitchen.weight.smokers");
		// The promo names an installed package, so no dialog may appear.
		FirstRun activity = launch("id=us.kitchen.weight.smokers promo");
		// Clearing the preferences resets the saved launch count, so the next launch fetches the
		// promo again.
		activity.getSharedPreferences(activity.getPackageName(), 0).edit().clear().commit();
		// The first token has no '=', so again no dialog may appear.
		launch("us.other.app promo");
		assertNull(ShadowDialog.getLatestDialog());
		// Both launches fetched only promo.html, and no image was ever requested.
		assertEquals(List.of("/promo.html", "/promo.html"), requests);
	}
}
