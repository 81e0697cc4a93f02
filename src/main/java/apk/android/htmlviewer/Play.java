/*
 * Streams a .3gp video in a VideoView, building its address from a base URL chosen by the intent's
 * type id and mirror order plus the given file name. A progress dialog covers loading until the
 * player is prepared or fails, and a failure ends the activity with a toast. The fields videoView,
 * stopPosition and dialog_pro are shared across the lifecycle, menu and key callbacks. The options
 * menu closes the activity or opens an about dialog.
 */
package apk.android.htmlviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class Play extends Activity {

	private String url_appspot_talk = "http://media1.example/";
	private String url_appspot_talk2 = "http://media2.example/";
	private String url_appspot_app = "http://media3.example/";
	private String url_appspot_app2 = "http://media4.example/";
	private String url_appspot_app3 = "http://media5.example/";
	
	private static final int sc_video = 0;
	private static final int sc_radio = 1;
	private static final int ad_radio = 2;
	private static final int lt_radio = 3;
	private static final int lt_video = 4;
	
	private static final int MENU0=0;
	
	private VideoView videoView;
	/**
	 * Written in onPause and read back in onResume; it starts at 0.
	 */
	private int stopPosition;
	private int spinner_select_id;
	
	private ProgressDialog dialog_pro;
	
	public void onPause() {
		super.onPause();

		// The position is saved whether the video plays or was paused, so resume returns to it.
		if (videoView != null) {
			stopPosition = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	public void onResume() {
		super.onResume();

		// onResume also runs right after onCreate, when stopPosition is still 0, so the first call
		// seeks to the start and restarts playback.
		if (videoView != null) {
			videoView.seekTo(stopPosition);
			videoView.start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.play);

		
		Bundle extras = getIntent().getExtras();
		String play_file_name = extras.getString("Play");
		// The type id arrives as a string and is parsed, so a non-numeric value throws
		// NumberFormatException here.
		spinner_select_id = Integer.parseInt(extras.getString("Spinner_select"));
		int play_order = extras.getInt("Order");
		
		// Stays null when the id matches neither video type.
		Uri uri = null;
		
		// Pick the video host by program type and mirror order
		if(spinner_select_id == lt_video) {
			// For example, lt_video with order 0 and file name "a" gives url_appspot_talk +
			// "a.3gp"; any nonzero order picks the second host.
			if(play_order == 0) {
				uri = Uri.parse(url_appspot_talk+play_file_name+".3gp");
			}else {
				uri = Uri.parse(url_appspot_talk2+play_file_name+".3gp");
			}
		}else if(spinner_select_id == sc_video){
			// Orders 0 and 1 pick the first two hosts; every other order falls to the third.
			if(play_order == 0) {
				uri = Uri.parse(url_appspot_app+play_file_name+".3gp");
			}else if(play_order == 1){
				uri = Uri.parse(url_appspot_app2+play_file_name+".3gp");
			}else {
				uri = Uri.parse(url_appspot_app3+play_file_name+".3gp");
			}
		}
		
		videoView = (VideoView) findViewById(R.id.videoView1);
		
		videoView.setMediaController(new MediaController(this));
	    videoView.setVideoURI(uri);
	    videoView.requestFocus();
	    videoView.start();
	    
	    String play_loading = getResources().getString(R.string.play_loading);
		String play_wait = getResources().getString(R.string.play_wait);
		
		// Shown after start() and dismissed by the prepared or error listener, or by the back key.
		dialog_pro = ProgressDialog.show(this, play_loading, play_wait);
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				dialog_pro.dismiss();
				
			}
		});
		
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				dialog_pro.dismiss();
				Toast.makeText(Play.this, R.string.play_no_response, Toast.LENGTH_SHORT).show();
				// Closing the activity follows the toast, so a failed stream never leaves an empty
				// player on screen.
				Play.this.finish();
				// handled here, so the video view shows no error dialog of its own
				return true;
			}
		});		
	}

	public boolean onCreateOptionsMenu(Menu menu){
		// MENU0 and the literal 1 are the ids that onOptionsItemSelected matches.
		menu.add(Menu.NONE, MENU0, Menu.NONE, R.string.menu_about_close).setIcon(R.drawable.emblem_unreadable);
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_about).setIcon(R.drawable.help_browser);
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId())
		{
			case MENU0:
				finish();
				break;
			
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.menu_about_title);
				builder.setIcon(android.R.drawable.ic_menu_info_details);
				builder.setMessage(R.string.menu_about_message);
				builder.setPositiveButton(R.string.menu_about_close, null);
				// The negative button opens a store page through an ACTION_VIEW intent on a
				// market: URI.
				builder.setNegativeButton(R.string.text_install_daroon_player, new DialogInterface.OnClickListener(){
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("market://details?id=com.mxtech.videoplayer.ad");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				});
				builder.show();
		}
		// Both handled cases still fall through to super, whose result is returned.
		return super.onOptionsItemSelected(item);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// BACK is consumed here; the other keys, volume among them, go on to super. Returning false
		// for MENU lets the options menu open.
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			result = false;
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// The dialog is dismissed before finish() so it is not left attached to the closing
			// activity.
			if(dialog_pro != null && dialog_pro.isShowing()) {
				dialog_pro.dismiss();
			}
			finish();
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
}
