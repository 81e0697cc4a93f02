/*
 * Tests the screen that shows a fetched page's source. Its search takes the text running from one
 * string to the next, steps through the matches and starts over after a miss. The tests also cover
 * Play, Radio and Download on the found link, the date check on the text, and the menu and back
 * key. Each Message is built from the intent that View on the main screen hands over, so the page
 * comes from the mirror folder.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MessageTest extends AppTestBase {

	private static final String video_link = "mms://webvod.goodtv.tv/lt/lt1215.wmv";
	private static final String radio_link = "mms://203.69.69.81/lt/lt1215.wma";

	/**
	 * Sets the start and end strings and clicks search once, so the result field already holds the
	 * first match.
	 */
	private static Message searched(Intent intent, String from, String to) {
		Message message = Robolectric.buildActivity(Message.class, intent).setup().get();
		((EditText) message.findViewById(R.id.editText3)).setText(from);
		((EditText) message.findViewById(R.id.editText4)).setText(to);
		message.findViewById(R.id.button1).performClick();
		return message;
	}

	private static String result(Message message) {
		return ((EditText) message.findViewById(R.id.editText2)).getText().toString();
	}

	@Test
	public void search_finds_each_match_in_turn_and_resets_on_a_miss() throws Exception {
		String page = "<a>mms://a/one.wmv</a><a>mms://b/two.wmv</a>";
		Message message = searched(viewed(page), "mms", "wmv");
		Button search = message.findViewById(R.id.button1);

		assertEquals(message.getString(R.string.Location),
				((TextView) message.findViewById(R.id.textView4)).getText().toString());
		// 3 is where mms starts, after the 3-character <a>; the result runs through the end of
		// wmv.
		assertEquals("3", ((TextView) message.findViewById(R.id.textView5)).getText().toString());
		assertEquals("mms://a/one.wmv", result(message));
		assertEquals(message.getString(R.string.btn_search_next), search.getText().toString());

		search.performClick();
		assertEquals("mms://b/two.wmv", result(message));
		// The second match starts at 25: 3 for <a>, 15 for the first link, 4 for </a> and 3 for
		// the next <a>.
		assertEquals(String.valueOf(page.indexOf("mms://b")),
				((TextView) message.findViewById(R.id.textView5)).getText().toString());

		// A miss clears the result, resets the button label and toasts; the next click starts
		// again from the top.
		search.performClick();
		assertEquals("", result(message));
		assertEquals(message.getString(R.string.btn_search), search.getText().toString());
		assertEquals(message.getString(R.string.text_string_not_found), ShadowToast.getTextOfLatestToast());
		search.performClick();
		assertEquals("mms://a/one.wmv", result(message));

		((EditText) message.findViewById(R.id.editText3)).setText("");
		// An empty start string clears the result and toasts instead of searching.
		search.performClick();
		assertEquals("", result(message));
		assertEquals(message.getString(R.string.text_string_empty), ShadowToast.getTextOfLatestToast());

		// The end is looked for after the start, so a wmv ahead of the link does not cut the match
		// short.
		message = searched(viewed("wmv <a>" + video_link + "</a>"), "mms", "wmv");
		assertEquals(video_link, result(message));
	}

	@Test
	public void play_of_a_video_link_offers_the_players() throws Exception {
		Message message = searched(viewed("<a>" + video_link + "</a>"), "mms", "wmv");
		// Item 0 gives Play the name without its extension and "0" for the program, though the
		// viewed intent named none.
		message.play_btn_OCL.onClick(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent play = shadowOf(message).getNextStartedActivity();
		assertEquals(Play.class.getName(), play.getComponent().getClassName());
		assertEquals("lt1215", play.getStringExtra("Play"));
		assertEquals("0", play.getStringExtra("Spinner_select"));

		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// With no program, item 1 opens the found link itself, not a mirror.
		assertEquals(video_link, shadowOf(message).getNextStartedActivity().getDataString());
	}

	@Test
	public void play_takes_the_talk_mirror_for_lt_video_and_opens_other_programs_links() throws Exception {
		Intent intent = viewed("<a>" + video_link + "</a>");
		// Program 4 with Order 1 sends item 1 to the second talk mirror, with the .3gp name.
		intent.putExtra("Spinner_select", "4");
		intent.putExtra("Order", 1);
		Message message = searched(intent, "mms", "wmv");
		message.play_btn_OCL.onClick(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("http://talk-b.mirror.example/lt1215.3gp",
				shadowOf(message).getNextStartedActivity().getDataString());

		intent.putExtra("Spinner_select", "3");
		message = searched(intent, "mms", "wmv");
		// Reset so that a null latest dialog proves program 3 opens no chooser and opens the link
		// at once.
		ShadowAlertDialog.reset();
		message.play_btn_OCL.onClick(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(video_link, shadowOf(message).getNextStartedActivity().getDataString());

		// An end string that is the whole file name finds the same link.
		message = searched(intent, "mms", "lt1215.wmv");
		message.play_btn_OCL.onClick(null);
		assertEquals(video_link, shadowOf(message).getNextStartedActivity().getDataString());
	}

	@Test
	public void radio_opens_the_found_link() throws Exception {
		Message message = searched(viewed("<a>" + radio_link + "</a>"), "mms", "wma");
		message.radio_btn_OCL.onClick(null);
		Intent radio = shadowOf(message).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, radio.getAction());
		assertEquals(radio_link, radio.getDataString());
	}

	@Test
	public void download_takes_the_mirror_of_the_links_host() throws Exception {
		// All files are served first; the mirror answers by path, so each link's host does not
		// matter here.
		serve("lt1215.3gp", "video");
		serve("lt1215.wma", "radio");
		serve("notes.txt", "notes");
		searched(viewed("<a>" + video_link + "</a>"), "mms", "wmv").download_btn_OCL.onClick(null);
		// The video lands under the link's .wmv name with the .3gp content; a plain http link
		// saves its own file.
		landed("lt1215.wmv", "video");
		Intent intent = viewed("<a>" + radio_link + "</a>");
		intent.putExtra("Order", 3);
		searched(intent, "mms", "wma").download_btn_OCL.onClick(null);
		landed("lt1215.wma", "radio");
		searched(viewed("<a>http://files.example/notes.txt</a>"), "http", "txt").download_btn_OCL.onClick(null);
		landed("notes.txt", "notes");
	}

	@Test
	public void download_toasts_when_the_mirror_lacks_the_file_or_no_card_is_writable() throws Exception {
		Message message = searched(viewed("<a>" + video_link + "</a>"), "mms", "wmv");
		// Nothing is served yet, so the 404 gives the no-response toast.
		message.download_btn_OCL.onClick(null);
		assertEquals(message.getString(R.string.play_no_response), ShadowToast.getTextOfLatestToast());

		serve("lt1215.3gp", "video");
		new File(Environment.getExternalStorageDirectory(), "DCIM").createNewFile();
		message.download_btn_OCL.onClick(null);
		assertEquals(message.getString(R.string.sd_card_not_exist), ShadowToast.getTextOfLatestToast());

		new File(Environment.getExternalStorageDirectory(), "DCIM").delete();
		// With the download folder made a plain file, the progress still has to close.
		new File(Environment.getExternalStorageDirectory(), "download").createNewFile();
		message.download_btn_OCL.onClick(null);
		wait_for(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void date_in_the_text_tells_which_days_program_it_is() throws Exception {
		SystemClock.setCurrentTimeMillis(302400000L); // 4 January 1970, noon UTC
		Message message = Robolectric.buildActivity(Message.class, viewed("page")).setup().get();
		// The first date in the text decides: today's date and the dates one and two days back
		// each toast their message, and three days back toasts nothing, so the count stays 3.
		message.check_date_and_show("x19700104.wmv 19700103");
		assertEquals(message.getString(R.string.today_program), ShadowToast.getTextOfLatestToast());
		message.check_date_and_show("x19700103.wmv");
		assertEquals(message.getString(R.string.yesterday_program), ShadowToast.getTextOfLatestToast());
		message.check_date_and_show("x19700102.wmv");
		assertEquals(message.getString(R.string.before_yesterday_program), ShadowToast.getTextOfLatestToast());
		message.check_date_and_show("x19700101.wmv");
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void menu_and_back() throws Exception {
		Intent intent = viewed("page");
		Message message = Robolectric.buildActivity(Message.class, intent).setup().get();
		// Item 1 is the about dialog, whose negative button opens the store page; item 0 exits.
		pick_menu(message, 1);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("market://details?id=apk.android.htmlviewer",
				shadowOf(message).getNextStartedActivity().getDataString());
		pick_menu(message, 0);
		assertTrue(message.isFinishing());

		serve("lt1215.3gp", "video");
		message = searched(viewed("<a>" + video_link + "</a>"), "mms", "wmv");
		message.download_btn_OCL.onClick(null);
		Dialog progress = ShadowDialog.getLatestDialog();
		// Back during a download is consumed, closes the progress and finishes the screen, yet the
		// file still lands.
		assertTrue(message.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertFalse(progress.isShowing());
		assertTrue(message.isFinishing());
		landed("lt1215.wmv", "video");
	}
}
