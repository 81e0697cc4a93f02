/*
 * Tests the video player that the main screen's chooser opens: the mirror address it plays for
 * each video program, the progress dialog that lasts until the video is prepared, the position
 * kept across pause and resume, the toast and finish on an error, and the menu and back key.
 */
package apk.android.htmlviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class PlayTest extends AppTestBase {

	/** The default player that the main screen's chooser opens for today's program. */
	private ActivityController<Play> played(int program, String page) throws Exception {
		// Each call serves the same link under the given page and builds Play from the intent that
		// the chooser's item 0 started.
		serve(page, "<a>mms://webvod.goodtv.tv/v/v1215.wmv</a>");
		HtmlViewer main = main(program);
		main.findViewById(R.id.main_play_btn).performClick();
		chooser().clickOnItem(0);
		return Robolectric.buildActivity(Play.class, started(main)).setup();
	}

	private static ShadowVideoView video(Play play) {
		return shadowOf((VideoView) play.findViewById(R.id.videoView1));
	}

	@Test
	public void each_video_program_plays_from_its_mirrors() throws Exception {
		Play play = played(0, "sc_video.html").get();
		String[] app = { "http://media3.example/", "http://media4.example/", "http://media5.example/" };
		assertEquals(app[play.getIntent().getIntExtra("Order", -1)] + "v1215.3gp", video(play).getVideoURIString());

		play = played(4, "lt_video.html").get();
		// Program 4 has two mirrors of its own.
		String[] talk = { "http://media1.example/", "http://media2.example/" };
		assertEquals(talk[play.getIntent().getIntExtra("Order", -1)] + "v1215.3gp", video(play).getVideoURIString());
	}

	@Test
	public void progress_until_prepared_and_pause_keeps_the_position() throws Exception {
		ActivityController<Play> controller = played(0, "sc_video.html");
		Play play = controller.get();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Calling the prepared listener by hand is what tells Play that the video is ready.
		video(play).getOnPreparedListener().onPrepared(null);
		assertFalse(progress.isShowing());

		VideoView view = play.findViewById(R.id.videoView1);
		view.seekTo(4000);
		controller.pause();
		assertFalse(view.isPlaying());
		// Seeking to 0 while paused shows that the position comes from what Play kept at pause;
		// resume also starts playing again.
		view.seekTo(0);
		controller.resume();
		assertEquals(4000, view.getCurrentPosition());
		assertTrue(view.isPlaying());
	}

	@Test
	public void an_error_toasts_and_finishes() throws Exception {
		Play play = played(0, "sc_video.html").get();
		video(play).getOnErrorListener().onError(null, 1, 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(play.getString(R.string.play_no_response), ShadowToast.getTextOfLatestToast());
		assertTrue(play.isFinishing());
	}

	@Test
	public void menu_and_back() throws Exception {
		Play play = played(0, "sc_video.html").get();
		// Item 1 is the about dialog, whose negative button opens a market link.
		pick_menu(play, 1);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		Intent market = shadowOf(play).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market", market.getData().getScheme());
		pick_menu(play, 0);
		assertTrue(play.isFinishing());

		play = played(0, "sc_video.html").get();
		// Volume keys are not consumed, so the system still handles them.
		assertFalse(play.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(play.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertFalse(progress.isShowing());
		assertTrue(play.isFinishing());
	}
}
