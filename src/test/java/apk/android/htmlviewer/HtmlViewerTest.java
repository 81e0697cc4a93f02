/*
 * Tests the main screen end to end: its start state with and without network, the View button that
 * fetches a page for Message, the program spinner that fills in an address, Play that offers
 * players or opens a radio link, Download that saves a mirror file to the card, and the menu and
 * back key. Pages and files come from the mirror folder by path alone, so each test serves the
 * path that the program's page is expected to request before it clicks.
 */
package apk.android.htmlviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HtmlViewerTest extends AppTestBase {

	/**
	 * Play gets the link's name without its extension, sc1215.
	 */
	private static final String video_link = "mms://webvod.goodtv.tv/sc/sc1215.wmv";
	private static final String radio_link = "mms://radio.example/sc/sc1215.wma";

	private static String page(String link) {
		return "<html><a href=\"" + link + "\">today</a></html>";
	}

	@Test
	public void start_shows_saved_address_network_background_and_banner() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("apk.android.htmlviewer");
		assertEquals(HtmlViewer.class.getName(), launch.getComponent().getClassName());
		HtmlViewer main = Robolectric.buildActivity(HtmlViewer.class, launch).setup().get();

		// A fresh test has nothing saved, so the address shows its default.
		assertEquals("http://google.com.tw", address(main).getText().toString());
		assertFalse(((TextView) main.findViewById(R.id.textView2)).getText().toString()
				.equals(main.getString(R.string.text_network_fail)));
		LinearLayout layout = main.findViewById(R.id.html_main_linearLayout);
		assertEquals(R.drawable.bg_6, shadowOf(layout.getBackground()).getCreatedFromResId());
		// With network, the banner is added as the layout's last child.
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void without_network_only_view_shows_and_it_toasts() {
		no_network();
		HtmlViewer main = main(-1);

		// With no network only View shows, no banner is added, and View toasts at once instead of
		// fetching.
		assertEquals(main.getString(R.string.text_network_fail),
				((TextView) main.findViewById(R.id.textView2)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_btn).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_play_btn).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_download_btn).getVisibility());
		LinearLayout layout = main.findViewById(R.id.html_main_linearLayout);
		assertFalse(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);

		main.findViewById(R.id.view_btn).performClick();
		assertEquals(main.getString(R.string.text_network_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void view_opens_the_page_source_and_saves_the_address() throws Exception {
		Intent message = viewed("<html>source</html>");
		assertEquals(Message.class.getName(), message.getComponent().getClassName());
		assertEquals("<html>source</html>", message.getStringExtra("Message"));
		// A new main screen shows the viewed address, so the address outlives the activity that
		// saved it.
		assertEquals("http://pages.example/page.html", address(main(-1)).getText().toString());
	}

	@Test
	public void view_of_an_empty_address_does_nothing_and_of_a_silent_page_toasts() throws Exception {
		HtmlViewer main = main(-1);
		address(main).setText("");
		main.findViewById(R.id.view_btn).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());

		// Without a scheme, as with a 404 from the mirror, the fetch gives the no-response toast
		// and no screen opens.
		address(main).setText("pages.example/page.html");
		main.findViewById(R.id.view_btn).performClick();
		assertEquals(main.getString(R.string.play_no_response), toast());

		// Reset so that toast() waits for the second toast instead of returning the first.
		ShadowToast.reset();
		address(main).setText("http://pages.example/missing.html");
		main.findViewById(R.id.view_btn).performClick();
		assertEquals(main.getString(R.string.play_no_response), toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void a_program_fills_its_page_and_a_video_toasts_on_sunday() {
		HtmlViewer main = main(-1);
		int[] pages = { R.string.web_Video_Studio_Classroom, R.string.web_Radio_Studio_Classroom,
				R.string.web_Radio_Advanced, R.string.web_Radio_Let_Talk_in_English,
				R.string.web_Video_Let_Talk_in_English };
		// Spinner positions 0 to 4 map to these pages in order.
		for (int program = 0; program < pages.length; program++) {
			main.url_spinner_OISL.onItemSelected(null, null, program, 0);
			assertEquals(main.getString(pages[program]), address(main).getText().toString());
		}
		assertNull(ShadowToast.getLatestToast());

		SystemClock.setCurrentTimeMillis(302400000L); // Sunday 4 January 1970, noon UTC
		// On the Sunday set above, radio program 1 stays silent while video program 4 toasts.
		main = main(1);
		assertNull(ShadowToast.getLatestToast());
		main.url_spinner_OISL.onItemSelected(null, null, 4, 0);
		assertEquals(main.getString(R.string.no_video), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void play_of_a_video_program_offers_the_players() throws Exception {
		// Program 0 is expected to fetch sc_video.html.
		serve("sc_video.html", page(video_link));
		HtmlViewer main = main(0);
		main.findViewById(R.id.main_play_btn).performClick();
		ShadowAlertDialog chooser = chooser();

		// Item 0 opens Play with the name without its extension and with the program position as a
		// string.
		chooser.clickOnItem(0);
		Intent play = started(main);
		assertEquals(Play.class.getName(), play.getComponent().getClassName());
		assertEquals("sc1215", play.getStringExtra("Play"));
		assertEquals("0", play.getStringExtra("Spinner_select"));

		chooser.clickOnItem(1);
		String[] mirrors = { "http://host-b1.example/", "http://host-b2.example/", "http://host-b3.example/" };
		assertEquals(mirrors[play.getIntExtra("Order", -1)] + "sc1215.3gp", started(main).getDataString());
	}

	@Test
	public void play_of_a_radio_program_opens_its_link_and_of_no_program_toasts() throws Exception {
		serve("sc_radio.html", page(radio_link));
		HtmlViewer main = main(1);
		main.findViewById(R.id.main_play_btn).performClick();
		Intent radio = started(main);
		assertEquals(Intent.ACTION_VIEW, radio.getAction());
		assertEquals(radio_link, radio.getDataString());

		// Text naming wma ahead of the link does not change what is found.
		serve("sc_radio.html", "<p>wma</p>" + page(radio_link));
		main.findViewById(R.id.main_play_btn).performClick();
		assertEquals(radio_link, started(main).getDataString());

		serve("other.html", page(radio_link));
		address(main).setText("http://pages.example/other.html");
		// An address that is no program's page is refused with a toast.
		main.findViewById(R.id.main_play_btn).performClick();
		assertEquals(main.getString(R.string.not_support_play), toast());
	}

	@Test
	public void download_saves_the_mirror_file_of_a_video_or_radio_program() throws Exception {
		serve("index.html", page(video_link));
		// The mirror's .3gp content lands under the link's .wmv name, while radio keeps its .wma
		// name.
		serve("sc1215.3gp", "video");
		main(0).findViewById(R.id.main_download_btn).performClick();
		landed("sc1215.wmv", "video");

		serve("sc.html", page(radio_link));
		serve("sc1215.wma", "radio");
		main(1).findViewById(R.id.main_download_btn).performClick();
		landed("sc1215.wma", "radio");
	}

	@Test
	public void download_toasts_when_the_mirror_lacks_the_file_or_no_card_is_writable() throws Exception {
		serve("index.html", page(video_link));
		HtmlViewer main = main(0);
		main.findViewById(R.id.main_download_btn).performClick();
		// No sc1215.3gp is served yet, so the mirror's 404 gives the no-response toast.
		assertEquals(main.getString(R.string.play_no_response), toast());

		ShadowToast.reset();
		serve("sc1215.3gp", "video");
		// A plain file named DCIM on the card is what makes it count as not writable here, and
		// nothing is saved.
		new File(Environment.getExternalStorageDirectory(), "DCIM").createNewFile();
		main.findViewById(R.id.main_download_btn).performClick();
		assertEquals(main.getString(R.string.sd_card_not_exist), toast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "download/sc1215.wmv").exists());
	}

	@Test
	public void menu_exits_and_about_checks_for_an_update() throws Exception {
		HtmlViewer main = main(-1);
		// Item 1 is the about dialog; its negative button opens the store page and leaves the
		// screen open.
		pick_menu(main, 1);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("market://details?id=apk.android.htmlviewer", started(main).getDataString());
		assertFalse(main.isFinishing());

		// Item 0 exits.
		pick_menu(main, 0);
		assertTrue(main.isFinishing());
	}

	@Test
	public void back_dismisses_the_progress_and_asks_before_exit() throws Exception {
		serve("sc_video.html", page(video_link));
		HtmlViewer main = main(0);
		main.findViewById(R.id.main_play_btn).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		// Back while the progress shows is consumed, closes the progress and asks before exit;
		// negative stays, positive finishes.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertFalse(progress.isShowing());
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
