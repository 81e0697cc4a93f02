/*
 * Base for the app's Robolectric tests. Before each test it serves a fresh temp folder over HTTP
 * on a free local port and points the JVM's HTTP proxy properties at it, so requests that honour
 * those properties get the files that serve() wrote, whatever host they name. After each test it
 * undoes this and fails if an app thread died. The helpers open screens, click, pick menu items
 * and press dialog buttons, and wait_for polls the main looper so work on the app's other threads
 * can finish before a test asserts.
 */
package apk.android.htmlviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import mirror.MirrorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the mirror stand-in on 127.0.0.1 and points the hosts that the app names at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected File served;
	private MirrorServer mirror;
	/** What ended a thread of the app: on a device that ends the app, here it fails the test. */
	private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

	@Before
	public void start_mirror() throws Exception {
		// Set first so that a crash on any app thread is kept for stop_mirror; the list is
		// copy-on-write because app threads add to it while the test thread reads it.
		Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
		served = Files.createTempDirectory("mirror").toFile();
		// Port 0 takes any free port, so the proxy port can only be read from port() after the
		// server is built.
		mirror = new MirrorServer(served, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mirror.port()));
	}

	@After
	public void stop_mirror() {
		// Cleanup runs before the crash check, so a failing test still leaves no proxy setting or
		// running server for the next one.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		mirror.stop();
		Thread.setDefaultUncaughtExceptionHandler(null);
		if (!crashes.isEmpty()) throw new AssertionError("a thread of the app crashed", crashes.get(0));
	}

	protected void serve(String path, String content) throws Exception {
		// Writes UTF-8 under the served folder and replaces any earlier file; subfolders the path
		// needs are not created.
		Files.write(new File(served, path).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	protected static void no_network() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The main screen with a program picked in its spinner (-1: none). */
	protected static HtmlViewer main(int program) {
		HtmlViewer main = Robolectric.buildActivity(HtmlViewer.class).setup().get();
		// Calls the listener with a null parent and view; -1 leaves the spinner's default.
		if (program >= 0) main.url_spinner_OISL.onItemSelected(null, null, program, 0);
		return main;
	}

	/** What View of the main screen hands to Message for a page. */
	protected Intent viewed(String page) throws Exception {
		serve("page.html", page);
		HtmlViewer main = main(-1);
		address(main).setText("http://pages.example/page.html");
		main.findViewById(R.id.view_btn).performClick();
		return started(main);
	}

	protected static EditText address(HtmlViewer main) {
		return main.findViewById(R.id.web_address);
	}

	protected static void pick_menu(Activity activity, int index) {
		// The index counts items in the order that the activity's onCreateOptionsMenu adds them.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.getItem(index));
	}

	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the app's threads have given what is asked for. */
	protected static <T> T wait_for(Supplier<T> what) throws InterruptedException {
		// 500 rounds of 20 ms give about ten seconds; null and Boolean.FALSE both mean not yet.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T got = what.get();
			if (got != null && !Boolean.FALSE.equals(got)) return got;
			Thread.sleep(20);
		}
		fail("timed out");
		return null;
	}

	protected static Intent started(Activity activity) throws InterruptedException {
		return wait_for(() -> shadowOf(activity).getNextStartedActivity());
	}

	/** The players' chooser, once the progress dialog before it has given way. */
	protected static ShadowAlertDialog chooser() throws InterruptedException {
		return shadowOf(wait_for(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// A progress dialog is an AlertDialog without a list, so this skips it and finds the
			// chooser.
			return dialog != null && dialog.getListView() != null ? dialog : null;
		}));
	}

	/** Waits for a download under the card's download folder to end, and checks what landed. */
	protected static void landed(String name, String content) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "download/" + name);
		// Equal lengths mean the ASCII content is fully written; the progress dialog must also be
		// closed.
		wait_for(() -> file.length() == content.length() && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(content, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	protected static String toast() throws InterruptedException {
		// Call ShadowToast.reset() first when a test needs a later toast rather than an earlier
		// one.
		return wait_for(ShadowToast::getTextOfLatestToast);
	}
}
