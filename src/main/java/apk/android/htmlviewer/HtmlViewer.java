/*
 * An activity that lets the user type a web address, or pick a program from a spinner, and then
 * fetches that page's text on a background thread. The spinner listener fills the address field,
 * and check_url compares that field with the selected program and swaps in a randomly chosen
 * mirror, recording play_order and ext_name. Worker threads store the page in message_string and
 * post a what-code to handler, which runs on the UI thread. The handler cuts an mms address and
 * file name out of the text, then offers playback or calls download_function to save the file
 * under the external storage download folder. onCreate and onResume keep the play and download
 * buttons hidden.
 */
package apk.android.htmlviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Random;

import org.apache.http.util.ByteArrayBuffer;

public class HtmlViewer extends Activity {

	/**
	 * Item id of the exit menu entry; the about entry uses the literal 1 in both menu methods.
	 */
	private static final int MENU0 = 0; 
	private Button 		view_btn, play_btn, download_btn;
	private EditText 	edit_web_address;
	private Spinner 	url_spinner ;
	private String 		url_ok;

	private LinearLayout main_linearLayout ;
	private LinearLayout adview_layout ;
	private TextView	internet_state_text ;
	/**
	 * message_string is shared between the worker threads that write it and the handler that
	 * parses it. ext_name is the media extension chosen by check_url, and file_name is
	 * full_file_name cut just before the extension.
	 */
	private String 		message_string, mms, ext_name, full_file_name, file_name, wmv, wma, sunday, loading;
	/**
	 * spinner_id_ok is the program id returned by check_url, with 5 meaning no match. play_order
	 * is the index of the mirror picked, which later selects the host for play and download URLs.
	 */
	private int  		spinner_id_ok, play_order;
	private String 		url_sc_video, url_sc_radio;
	private String 		url_lt_video, url_lt_radio;
	private String      url_ad_radio;												
	/**
	 * What-codes that worker threads post to handler; msg_no_response is tested first, whatever
	 * the page text holds.
	 */
	private final static int 	msg_no_response 	= 0 ;
	private final static int 	msg_play 			= 1 ;
	private final static int 	msg_download 		= 2 ;
	// spinner positions
	private final static int 	sc_video			= 0 ;
	private final static int 	sc_radio			= 1 ;
	private final static int 	ad_radio	     	= 2 ;
	private final static int 	lt_radio			= 3 ;
	private final static int 	lt_video			= 4 ;

	/**
	 * Last spinner position seen by the listener; check_url switches on it, so it must follow the
	 * same numbering as the position constants.
	 */
	private int spinner_select_id = 0 ;
	/**
	 * time and gc_now give the current date for the Sunday checks. load_default_values sets gc_now
	 * to the date only, and onResume refreshes it with the time of day.
	 */
	private Time time =  new Time();
	private GregorianCalendar gc_now;
	/**
	 * Pattern "E" formats the short weekday name in the default locale, so the Sunday test matches
	 * only when R.string.sunday has exactly that text.
	 */
	private SimpleDateFormat sdf_day = new SimpleDateFormat("E");

	private ProgressDialog dialog_pro;

	private SharedPreferences setting_pref; 

	/**
	 * Mirror hosts, indexed by play_order: the talk pair serves lt_video, the app trio serves
	 * sc_video, and the four radio hosts serve the radio programs.
	 */
	private String url_appspot_talk 	= "http://host-a1.example/";
	private String url_appspot_talk2 	= "http://host-a2.example/";
	private String url_appspot_app 		= "http://host-b1.example/";
	private String url_appspot_app2 	= "http://host-b2.example/";
	private String url_appspot_app3 	= "http://host-b3.example/";
	private String url_appspot_radio 	= "http://host-c1.example/";
	private String url_appspot_radio2 	= "http://host-c2.example/";
	private String url_appspot_radio3 	= "http://host-c3.example/";
	private String url_appspot_radio4 	= "http://host-c4.example/";
	
	/** SD Card root path **/
	private String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() ;
	/**
	 * Downloads go to SD_PATH + FILE_PATH, a download folder under the external storage root,
	 * created on demand by download_function.
	 */
	private String FILE_PATH = "/download" ;
	/**
	 * Preferences file name and key under which the last viewed address is kept between runs.
	 */
	private String SETTING_PREF = "SETTING_PREF" ;
	private String SHARED_MSG_WEB = "SHARED_MSG_WEB" ;

	@Override
	public void onResume() {
		super.onResume() ;

		// Reloaded on every resume so that the Sunday test follows the current day, even if the
		// activity stays alive past midnight.
		sunday = getResources().getString(R.string.sunday);
		time.setToNow();
		gc_now = new GregorianCalendar(time.year,time.month,time.monthDay,time.hour,time.minute,time.second);

		ConnectivityManager CM = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = CM.getActiveNetworkInfo();
		// The connection text shows the network type and state; view_btn is visible in both
		// branches, so viewing is always offered.
		if(info != null && info.isConnected()){   
			internet_state_text.setText(info.getTypeName()+" "+ info.getState());
			view_btn.setVisibility(View.VISIBLE);
			play_btn.setVisibility(View.GONE);
			play_btn.setVisibility(View.GONE);
			// On Sunday both extra buttons are hidden again, matching the no_video warning in the
			// spinner listener.
			if(sdf_day.format(gc_now.getTime()).equals(sunday)){
				play_btn.setVisibility(View.GONE);
				download_btn.setVisibility(View.GONE);
			}
		}
		else{ 
			internet_state_text.setText(R.string.text_network_fail);
			view_btn.setVisibility(View.VISIBLE);
			play_btn.setVisibility(View.GONE);
			download_btn.setVisibility(View.GONE);
		}
		
		// adView is null when there was no network during onCreate, because show_AdMob creates it
		// only when connected.
		if (adView != null) {
			adView.resume();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.main);

		// find_views must run first because every later step reads the view fields; the listeners
		// are attached last, after the spinner has an adapter.
		find_views();
		load_default_values() ;
		 
		show_AdMob();
		fill_url_spinner() ;
		url_spinner.setOnItemSelectedListener(url_spinner_OISL);

		view_btn.setOnClickListener(view_btn_OCL);
		play_btn.setOnClickListener(play_btn_OCL);
		download_btn.setOnClickListener(download_btn_OCL);
	}

	public void find_views(){
		view_btn 			= (Button) 		findViewById(R.id.view_btn);
		play_btn 			= (Button) 		findViewById(R.id.main_play_btn) ;
		download_btn 		= (Button) 		findViewById(R.id.main_download_btn) ;
		edit_web_address 	= (EditText) 	findViewById(R.id.web_address);
		main_linearLayout 	= (LinearLayout)findViewById(R.id.html_main_linearLayout);
		url_spinner 		= (Spinner) 	findViewById(R.id.spinner1) ;
		internet_state_text = (TextView)	findViewById(R.id.textView2) ;
		adview_layout 		= (LinearLayout)findViewById(R.id.main_ad_linearLayout) ;
	}

	/**
	 * Hides the extra controls, restores the saved address (or a built-in default), and caches the
	 * program URLs and the extension and marker strings used by check_url and the handler.
	 */
	public void load_default_values(){
		//關閉先不要顯示
		play_btn.setVisibility(View.GONE) ;
		download_btn.setVisibility(View.GONE) ;
		url_spinner.setVisibility(View.GONE) ;

		setting_pref = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
		String web_pref = setting_pref.getString(SHARED_MSG_WEB ,"http://google.com.tw") ;
		edit_web_address.setText(web_pref) ;
		
		main_linearLayout.setBackgroundResource(R.drawable.bg_6) ;

		url_sc_video = getResources().getString(R.string.web_Video_Studio_Classroom) ;
		url_sc_radio = getResources().getString(R.string.web_Radio_Studio_Classroom) ;
		url_lt_video = getResources().getString(R.string.web_Video_Let_Talk_in_English) ;
		url_lt_radio = getResources().getString(R.string.web_Radio_Let_Talk_in_English) ;
		
		url_ad_radio = getResources().getString(R.string.web_Radio_Advanced) ;

		wmv = getResources().getString(R.string.text_wmv) ;
		wma = getResources().getString(R.string.text_wma) ;
		sunday = getResources().getString(R.string.sunday);
		loading = getResources().getString(R.string.text_string_loading);
		mms = getResources().getString(R.string.text_mms) ;

		time.setToNow();
		// Date only: hour, minute and second are zero until onResume replaces this value.
		gc_now = new GregorianCalendar(time.year,time.month,time.monthDay);
	}
	
	/**
	 * Entries come from R.array.URL; their order must match sc_video through lt_video, or the
	 * selection fills the wrong address.
	 */
	private void fill_url_spinner(){
		ArrayAdapter<CharSequence> adapter_spinner = ArrayAdapter.createFromResource(
				this, R.array.URL, android.R.layout.simple_spinner_item);
		adapter_spinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		url_spinner.setAdapter(adapter_spinner);
	}

	public AdapterView.OnItemSelectedListener url_spinner_OISL 
	= new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?>parent, View view, 
					int position, long id){
				spinner_select_id = position ;
				// A position outside 0..4 leaves the address field unchanged.
				switch (spinner_select_id){
				case sc_video:
					edit_web_address.setText(url_sc_video);
					// A warning only; the address is still filled in.
					if(sdf_day.format(gc_now.getTime()).equals(sunday)){
						Toast.makeText(HtmlViewer.this, R.string.no_video, Toast.LENGTH_LONG).show();
					}
					break;
				case sc_radio:
					edit_web_address.setText(url_sc_radio);
					break;
				case ad_radio:
					edit_web_address.setText(url_ad_radio);
					break ;
				case lt_radio:
					edit_web_address.setText(url_lt_radio);
					break ;
				case lt_video:
					edit_web_address.setText(url_lt_video);
					if(sdf_day.format(gc_now.getTime()).equals(sunday)){
						Toast.makeText(HtmlViewer.this, R.string.no_video, Toast.LENGTH_LONG).show();
					}
					break ;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	};

	public View.OnClickListener view_btn_OCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a connection, only a toast is shown and nothing is fetched or saved.
			if(checkInternetConnection()){
				// The view path always reports sc_video to Message, whatever is selected in the
				// spinner.
				spinner_id_ok = sc_video ;
				// An empty address does nothing. Otherwise the address is committed synchronously
				// before the fetch, so it is saved even if the fetch fails.
				if( edit_web_address.getText().toString().length()>0 ){
					setting_pref = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
					setting_pref.edit().putString(SHARED_MSG_WEB , 
							edit_web_address.getText().toString()).commit() ;
					// The fetch runs off the UI thread because network I/O on the main thread is
					// refused by the platform.
					new Thread(){					
						public void run(){
							try {
								message_string = URL_message(edit_web_address.getText().toString());
								if(message_string.length() == 0 ){
									// told once, in finally
								}
								else{
									// Message receives the play order, the page text, ext_name and
									// the program id as a string. ext_name is null here until
									// check_url has matched a program.
									Intent msg_intent = new Intent( HtmlViewer.this, Message.class );
									msg_intent.putExtra("Order", play_order);
									msg_intent.putExtra("Message", message_string);
									msg_intent.putExtra("File_name", ext_name);
									msg_intent.putExtra("Spinner_select", String.valueOf(spinner_id_ok));
									startActivityForResult(msg_intent, 0);
								}            			  

							} finally {
								// An empty result is sent to handler so the no-response toast is
								// shown on the UI thread.
								if(message_string.length() == 0 ){
									handler.sendEmptyMessage(msg_no_response) ;
								} else if (dialog_pro != null)
									dialog_pro.dismiss();
							}
						}

					}.start() ;
				}
			}
			else{
				Toast.makeText(HtmlViewer.this, R.string.text_network_fail, Toast.LENGTH_SHORT).show();
			}
		}
	};

	public View.OnClickListener play_btn_OCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// check_url must run before the fetch, because it sets ext_name and play_order, which
			// the handler reads. Play still fetches the typed address, not url_ok.
			spinner_id_ok = check_url();
			// An indeterminate, cancelable progress dialog; the handler dismisses it on every
			// path.
			dialog_pro = ProgressDialog.show(HtmlViewer.this, "", loading, true);
			new Thread(new Runnable() {					
				public void run() {
					try {
						message_string = URL_message(edit_web_address.getText().toString());           			  
					} finally {
						if(message_string.length() == 0 ){
							handler.sendEmptyMessage(msg_no_response) ;
						}
						else{
							handler.sendEmptyMessage(msg_play) ;
						}
					}
				}
			}).start();
		}
	};

	public View.OnClickListener download_btn_OCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog_pro = ProgressDialog.show(HtmlViewer.this, "", loading, true);
			// Unlike play, download fetches url_ok, the mirror page chosen by check_url, or the
			// typed address when nothing matched.
			spinner_id_ok = check_url();
			new Thread(new Runnable() {					
				public void run() {
					try {
						message_string = URL_message(url_ok);           			  
					} finally {
						if(message_string.length() == 0 ){
							handler.sendEmptyMessage(msg_no_response) ;
						}
						else{
							handler.sendEmptyMessage(msg_download) ;
						}
					}
				}
			}).start();
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may show dialogs and toasts.
	 */
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			int indexOfmms = message_string.indexOf(mms,0);
			int indexOfext = ext_name == null ? -1 : message_string.indexOf(ext_name,indexOfmms);
			if (msg.what == msg_no_response)
			{
				Toast.makeText(HtmlViewer.this, R.string.play_no_response, Toast.LENGTH_SHORT).show();
				if(dialog_pro != null) dialog_pro.dismiss();
			}
			else if((indexOfmms > 0) && (indexOfext > 0))
			{
				String mms_result_String;
				mms_result_String = message_string.substring(indexOfmms, indexOfext+ext_name.length());
				String[] array = mms_result_String.split("/");
				// The last "/" segment gives full_file_name, e.g. "abc.wma". The extension is
				// found at 4, so substring(0, 3) yields "abc"; the minus one drops the dot.
				full_file_name = array[array.length-1];
				int indexofext = full_file_name.indexOf(ext_name,0);
				file_name = full_file_name.substring(0, indexofext-1);
				switch (msg.what)
				{
				case msg_play:
					//先停止
					if(dialog_pro != null) dialog_pro.dismiss();

					String[] items = {
								getResources().getString(R.string.default_player), 
								getResources().getString(R.string.other_player), 
								getResources().getString(R.string.cancel)
							 };
					// Video programs get a chooser; radio programs open the mms slice directly
					// through ACTION_VIEW.
					if( spinner_id_ok == sc_video || spinner_id_ok == lt_video ) {
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(HtmlViewer.this, 
									android.R.layout.select_dialog_item, items);
							AlertDialog.Builder builder = new AlertDialog.Builder(HtmlViewer.this);
				    	
							builder.setTitle(R.string.app_name_play);
							builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									switch (item){
									// Item 0 opens the in-app Play activity with the bare file
									// name. Item 1 hands a .3gp mirror URL to any viewer. Item 2,
									// cancel, matches no case and just closes the dialog.
									case 0:
										Intent play_intent = 
											new Intent( HtmlViewer.this, Play.class );
										play_intent.putExtra("Order", play_order);
										play_intent.putExtra("Play", file_name);
										play_intent.putExtra("Spinner_select", 
																String.valueOf(spinner_id_ok));
										startActivityForResult(play_intent, 0);
										break;
									case 1:
										Uri uri ;
										// Example: lt_video with play_order 1 gives
										// url_appspot_talk2 + "abc.3gp"; sc_video with play_order
										// 2 gives url_appspot_app3 + "abc.3gp".
										if(spinner_id_ok == lt_video){
											if(play_order ==0){
												uri = Uri.parse(url_appspot_talk+file_name+".3gp");
											} else {
												uri = Uri.parse(url_appspot_talk2+file_name+".3gp");
											}
										} else if(play_order == 0){
											uri = Uri.parse(url_appspot_app+file_name+".3gp");
										} else if(play_order == 1) {
											uri = Uri.parse(url_appspot_app2+file_name+".3gp");
										} else {
											uri = Uri.parse(url_appspot_app3+file_name+".3gp");
										}
										Intent it = new Intent(Intent.ACTION_VIEW, uri );
										startActivity(it);
										break;
									}
								}
							});
							AlertDialog dialog = builder.create();
							dialog.show();			      	  
					}
					else if(spinner_id_ok == sc_radio || spinner_id_ok == lt_radio || 
								spinner_id_ok == ad_radio ){
						Uri uri = Uri.parse(mms_result_String);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
					else {
						// Reached when check_url returned 5, i.e. the address matched no selected
						// program but the text still held an mms address with the last ext_name.
						Toast.makeText(HtmlViewer.this, R.string.not_support_play, Toast.LENGTH_SHORT).show();
					}
					break;
				case msg_download:
					//先停止
					if(dialog_pro != null) dialog_pro.dismiss();


					String download_uri;
					// For sc_video, any play_order other than 0, including 2, maps to
					// url_appspot_app2. Every non-video id, including 5, takes a .wma radio host
					// chosen by play_order.
					if(spinner_id_ok == lt_video){
						if(play_order ==0){
							download_uri = url_appspot_talk+file_name+".3gp";
						} else {
							download_uri = url_appspot_talk2+file_name+".3gp";
						}
					} else if(spinner_id_ok == sc_video){
						if(play_order == 0){
							download_uri = url_appspot_app+file_name+".3gp";
						} else {
							download_uri = url_appspot_app2+file_name+".3gp";
						}
					} else {
						switch(play_order){
						case 0 :
							download_uri = url_appspot_radio+file_name+".wma";
							break ;
						case 1 :
							download_uri = url_appspot_radio2+file_name+".wma";
							break;
						case 2 :
							download_uri = url_appspot_radio3+file_name+".wma";
							break ;
						case 3 :
							download_uri = url_appspot_radio4+file_name+".wma";
							break ;
						default : 
							download_uri = url_appspot_radio+file_name+".wma";
							break;	
						}
					}
					download_function(download_uri) ;
					break ;
				}
			} else {
				Toast.makeText(HtmlViewer.this, R.string.play_no_response, Toast.LENGTH_SHORT).show();
				if(dialog_pro != null) dialog_pro.dismiss();
			}
		}
	};

	/**
	 * First checks for HTTP 200 on download_uri, then for writable storage. It then streams the
	 * file into the download folder under full_file_name on a new thread, with a progress dialog
	 * that is dismissed when the copy ends.
	 */
	private void download_function(final String download_uri){
		// the probe is network work, which the platform refuses on the main thread
		final boolean[] answered = new boolean[1];
		Thread probe = new Thread(){
			public void run(){
				answered[0] = checkInternetConnection_URL(download_uri,"utf-8");
			}
		};
		probe.start();
		try {
			// join makes the UI thread wait for the probe, up to its 5 s connect timeout plus the
			// response time. It also makes answered[0] visible here after the probe thread writes
			// it.
			probe.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (answered[0]){
			if (checkSDWritable()) {
				final String downloadString = getResources().getString(R.string.message_download);
				final String saveString = getResources().getString(R.string.message_download_finish) + full_file_name;
				dialog_pro = ProgressDialog.show(HtmlViewer.this, 
						downloadString, saveString, true);
				final File myFilePath = new File(SD_PATH+FILE_PATH);
				if( !myFilePath.exists() ) {
					// The mkdirs result is not checked. If the folder is still missing, opening
					// the output stream below fails and the thread returns, and finally still
					// dismisses the dialog.
					myFilePath.mkdirs(); //create dirs
				}
				new Thread(){					
					public void run(){
						try {
							FileOutputStream f; InputStream in; HttpURLConnection c;
							File dir = new File (myFilePath+"/");
							URL u = null;
							try {
								u = new URL(download_uri);
							} catch (MalformedURLException e1) {
								e1.printStackTrace();
							}
							c = null;
							try {
								c = (HttpURLConnection) u.openConnection();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							try {
								c.setRequestMethod("GET");
							} catch (ProtocolException e1) {
								e1.printStackTrace();
							}
							c.setDoOutput(false);
							try {
								c.connect();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							f = null;
							try {
								// FileOutputStream replaces any existing file with the same name
								// in the download folder.
								f = new FileOutputStream(new File(dir, full_file_name));
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								return;
							}
							in = null;     
							try {
								in = c.getInputStream();
							} catch (IOException e) {
								e.printStackTrace();
							}                  
							// Copies in 1 KB chunks; read returns -1 at end of stream, which ends
							// the loop.
							byte[] buffer = new byte[1024];
							int len1 = 0;
							try {
								while ( (len1 = in.read(buffer)) > 0 ) {
								    f.write(buffer,0, len1);
								}
								if(dialog_pro != null) dialog_pro.dismiss();
							} catch (IOException e) {
								e.printStackTrace();
								if(dialog_pro != null) dialog_pro.dismiss();
							}
							try {
								f.close();
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							c.disconnect();
						} finally {
							if(dialog_pro != null) dialog_pro.dismiss();
						}
					}
				}.start();
			} else {
				Toast.makeText(HtmlViewer.this, R.string.sd_card_not_exist, Toast.LENGTH_SHORT).show();
			}
		}
		else{
			Toast.makeText(HtmlViewer.this, R.string.play_no_response, Toast.LENGTH_SHORT).show();
		}
	}

	// Picks a random mirror for the selected program; returns 5 when the address doesn't match it
	private int check_url(){
		// id stays 5 and url_ok stays the typed address when the field differs from the selected
		// program's URL. ext_name and play_order then keep their earlier values.
		int id = 5 ;
		url_ok = edit_web_address.getText().toString() ;
		switch (spinner_select_id){
		case sc_video:
			if (edit_web_address.getText().toString().equals(url_sc_video)){
				ext_name = wmv;
				id = sc_video;

				// nextInt(3) gives 0, 1 or 2 with equal odds, spreading video requests over the
				// three app mirrors.
				Random r = new Random();
				int random = r.nextInt(3);
				if(random == 0){
					play_order = 0 ;
					url_ok = url_appspot_app;
				}
				else if(random == 1){
					play_order = 1 ;
					url_ok = url_appspot_app2;
				}
				else 	{
					play_order = 2 ;
					url_ok = url_appspot_app3;
				}
			}
			break;
		case sc_radio:
			if (edit_web_address.getText().toString().equals(url_sc_radio)){
				ext_name = wma;
				id = sc_radio;

				Random r = new Random();
				// nextInt(4) gives 0..3, one per radio host, and the program's page name is
				// appended to that host.
				int random = r.nextInt(4);

				switch (random){
				case 0:
					url_ok = url_appspot_radio+"sc.html";
					play_order = 0;
					break;
				case 1:
					url_ok = url_appspot_radio2+"sc.html";
					play_order = 1;
					break;
				case 2:
					url_ok = url_appspot_radio3+"sc.html";
					play_order = 2;
					break;
				case 3:
					url_ok = url_appspot_radio4+"sc.html";
					play_order = 3;
					break;
				default :
					url_ok = url_appspot_radio+"sc.html";
					play_order = 0;
					break;
				}
			}
			break;
		case ad_radio:
			if (edit_web_address.getText().toString().equals(url_ad_radio)){
				ext_name = wma;
				id = ad_radio;

				Random r = new Random();
				int random = r.nextInt(4);

				switch (random){
				case 0:
					url_ok = url_appspot_radio+"ad.html";
					play_order = 0;
					break;
				case 1:
					url_ok = url_appspot_radio2+"ad.html";
					play_order = 1;
					break;
				case 2:
					url_ok = url_appspot_radio3+"ad.html";
					play_order = 2;
					break;
				case 3:
					url_ok = url_appspot_radio4+"ad.html";
					play_order = 3;
					break;
				default :
					url_ok = url_appspot_radio+"ad.html";
					play_order = 0;
					break;
				}
			}
			break;
		case lt_radio:
			if (edit_web_address.getText().toString().equals(url_lt_radio)){
				ext_name = wma; 
				id = lt_radio;

				Random r = new Random();
				int random = r.nextInt(4);

				switch (random){
				case 0:
					url_ok = url_appspot_radio+"lt.html";
					play_order = 0;
					break;
				case 1:
					url_ok = url_appspot_radio2+"lt.html";
					play_order = 1;
					break;
				case 2:
					url_ok = url_appspot_radio3+"lt.html";
					play_order = 2;
					break;
				case 3:
					url_ok = url_appspot_radio4+"lt.html";
					play_order = 3;
					break;
				default :
					url_ok = url_appspot_radio+"lt.html";
					play_order = 0;
					break;
				}
			}
			break;
		case lt_video:
			if (edit_web_address.getText().toString().equals(url_lt_video)){
				ext_name = wmv;
				id = lt_video;
				// Math.random() is below 1, so the cast gives 0 or 1, one per talk mirror.
				int j = (int) (Math.random()*2);
				if(j == 0){
					play_order = 0 ;
					url_ok = url_appspot_talk;
				} else {
					play_order = 1 ;
					url_ok = url_appspot_talk2;
				}
			}
			break;
		}
		return id ;
	}

	/**
	 * Returns the whole response body as text, or "" for an address that is not a valid URL. Only
	 * a 10 s connect timeout is set; reading has no timeout.
	 */
	private String URL_message (String web_address) {

		int intTimeout = 10000;
		URL myURL = null ;
		try {
			myURL = new URL (web_address); 
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "";
		}
		URLConnection ucon = null;
		try { 
			ucon = myURL.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ucon.setConnectTimeout (intTimeout); 

		InputStream is = null;
		try {
			is = ucon.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}   
		// Buffering keeps the byte-at-a-time loop from reaching the socket on every read.
		BufferedInputStream bis = new BufferedInputStream(is);

		ByteArrayBuffer baf = new ByteArrayBuffer(100);
		int current = 0;
		try {
			while((current = bis.read()) != -1) {
				baf.append((byte)current);
			}
			bis.close();
		} catch (IOException e) {
			e.printStackTrace() ;
		}
		// Bytes are decoded with the platform default charset, whatever the page declares.
		return new String(baf.toByteArray());
	}

	/**
	 * True only when the server answers 200. Any exception, including a timeout, an unknown host
	 * or a bad URL, gives false. The body is never read.
	 */
	public boolean checkInternetConnection_URL(String strURL,String strEncoding) {
		int intTimeout = 5000;
		boolean result = false;
		try {
			URL url = new URL(strURL);	
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("User-Agent", "apk.android.htmlviewer");
			urlConnection.setRequestProperty("Content-type", "text/html; "+ "charset="+ strEncoding);  
			urlConnection.setConnectTimeout(intTimeout);
			urlConnection.connect();
			
			if(urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
				result =  true;
			}
			urlConnection.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
			result =  false;
		}  
		return result;
	}

	/**
	 * Tests writability by creating the DCIM folder if needed, then creating and deleting a .probe
	 * file there; any IOException leaves the result false.
	 */
	private static boolean checkSDWritable(){
		boolean mExternalStorageWriteable = false;
		String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM";
		File directory = new File(directoryName);
		if (directory.isDirectory() || directory.mkdirs()) {
			File f = new File(directoryName, ".probe");
			try {
				if (f.exists()) {
					f.delete();
				}
				if (f.createNewFile()) {
					f.delete();
					mExternalStorageWriteable = true;
				}
			} catch (IOException e) {
				// Do nothing here, mExternalStorageWriteable is already false
			}
		}
		return mExternalStorageWriteable;
	}

	/**
	 * Item ids 0 and 1 must match the cases in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(Menu.NONE, MENU0, Menu.NONE, R.string.menu_exit).setIcon(R.drawable.emblem_unreadable);
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_about).setIcon(R.drawable.help_browser);
		
		return super.onCreateOptionsMenu(menu);
	}
	public boolean onOptionsItemSelected(MenuItem item){        
		switch(item.getItemId()){
		case MENU0:
			finish();    	
			break; 

		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.menu_about_title);
			builder.setIcon(android.R.drawable.ic_menu_info_details);
			builder.setMessage(R.string.menu_about_message);
			builder.setPositiveButton(R.string.menu_about_close, null);
			// The negative button opens the app's market: details page through ACTION_VIEW.
			builder.setNegativeButton(R.string.menu_check_update, 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						Uri uri = Uri.parse("market://details?id=apk.android.htmlviewer");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
			});
			builder.show();
			break;
		}
		// Both handled items still return the superclass result rather than true.
		return super.onOptionsItemSelected(item);
	}
	
	private AdView adView ;
	
	public void show_AdSense() {
		checkInternetConnection();
	}

	/**
	 * The banner is created only when connected at onCreate and is added to the main layout;
	 * otherwise adView stays null for the lifecycle checks.
	 */
	public void show_AdMob() {
		if(checkInternetConnection()){

            // Create an ad.
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.BANNER);

            // Add the AdView to the view hierarchy.
            LinearLayout layout = (LinearLayout)findViewById(R.id.html_main_linearLayout);
            layout.addView(adView);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
		}
	}

	/**
	 * True only when an active network exists and is both connected and available.
	 */
	public boolean checkInternetConnection() {
		ConnectivityManager CM = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = CM.getActiveNetworkInfo();
		if(info == null || !info.isConnected()){
			return false;
		}
		if(!info.isAvailable()){
			return false;
		}   
		return true;
	}
	
	/**
	 * Back dismisses any progress dialog and asks before finishing, and returns true to consume
	 * the key. Other keys return false without calling super, so the Activity's own key handling
	 * does not run for them.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean flag = false;
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_MENU:
	            break;
	        case KeyEvent.KEYCODE_BACK:
	            if(dialog_pro != null) dialog_pro.dismiss();	      
	        	AlertDialog.Builder exitDialog = 
	        			new AlertDialog.Builder(HtmlViewer.this);
	        	exitDialog.setTitle(R.string.remind);
	        	exitDialog.setIcon(android.R.drawable.ic_dialog_alert);
	        	exitDialog.setMessage(R.string.exit_confirm);
	        	exitDialog.
		        	setPositiveButton(R.string.yes,
		        			 new DialogInterface.OnClickListener(){
		        		  public void onClick(DialogInterface dialog, int which) {
		        			 finish();
		        		  }
		        	}
	        	);
	        	exitDialog.
	        		setNegativeButton(R.string.no,
		        			 new DialogInterface.OnClickListener(){
		        		  public void onClick(DialogInterface dialog, int which) {
		        		  }
	        	  	}
	        	);
	        	exitDialog.show();
	        	
	        	flag = true;
	        	break;
	    }
	    return flag;
	}

}
