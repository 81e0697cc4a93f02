/*
 * Shows a passed text, lets the user find the substring that runs from a typed from-marker to a
 * to-marker (the passed extension), and then plays, opens or downloads that found link. onCreate
 * reads the intent extras, binds the views, fills defaults, adds an ad banner when online and
 * attaches the four click listeners. The play and download listeners take the last path segment of
 * the found link as full_file_name. They then pick a mirror base from spinner_select_id,
 * play_order and marker hosts in the link. download_function probes that URL on one thread and
 * streams it into the download folder on another. search_start, full_file_name and dialog_pro are
 * the state shared across these steps.
 */
package apk.android.htmlviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class Message extends Activity {
	//[SD CARD part] ---START
	private File myFilePath;
	/**
	 * SD_PATH plus FILE_PATH name the folder that downloads are written into; both are read once
	 * when the activity object is built.
	 */
	private String SD_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	private String FILE_PATH = "/download";
	//[SD CARD part] ---END
	private Button download_btn, play_btn, radio_btn, search_btn;
	private EditText html_editText, from, to, result;
	/**
	 * Offset in message_string where the next from-marker search begins; it is set to 0 whenever a
	 * search fails or a marker is empty, so the next press starts again from the top.
	 */
	int search_start = 0;
	/**
	 * Each holds an indexOf result, so -1 means the text is absent from the found link.
	 */
	private int spinner_select_id, indexOfIP_wma, indexof_Radio_IP,
			indexof_mms, indexof_GoodTV_IP;
	/**
	 * Taken from the "Order" extra: 0 picks the first mirror of a family, 1 the second, and so on.
	 * It is also forwarded to Play.
	 */
	private int play_order;
	/**
	 * full_file_name is written by the play and download listeners and read later by
	 * download_function and its worker thread, which names the saved file with it.
	 */
	private String ext_name, message_string, full_file_name;
	private TextView address,location;
	/**
	 * Formats the day name in the default locale; play_btn_OCL compares it with the sunday string
	 * resource, so both must use the same language.
	 */
	private SimpleDateFormat sdf_day = new SimpleDateFormat("E");
	private SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyyMMdd");
	private GregorianCalendar gc_now, gc_yesterday, gc_before_yesterday;
	
	/**
	 * If the found link contains this host, the download uses the talk or app mirror family.
	 */
	private String goodtv_url = "webvod.goodtv.tv";
	/**
	 * If the found link contains this address, the download uses the radio mirror family.
	 */
	private String radio_url = "203.69.69.81";
	private String mms = "mms";
	
	/**
	 * Mirror bases; callers append the bare file name and a ".3gp" or ".wma" extension.
	 */
	private String url_appspot_talk = "http://talk-a.mirror.example/";
	private String url_appspot_talk2 = "http://talk-b.mirror.example/";
	private String url_appspot_app = "http://app-a.mirror.example/";
	private String url_appspot_app2 = "http://app-b.mirror.example/";
	private String url_appspot_app3 = "http://app-c.mirror.example/";
	private String url_appspot_radio = "http://radio-a.mirror.example/";
	private String url_appspot_radio2 = "http://radio-b.mirror.example/";
	private String url_appspot_radio3 = "http://radio-c.mirror.example/";
	private String url_appspot_radio4 = "http://radio-d.mirror.example/";
	
	/**
	 * Created by download_function. It is dismissed by the worker thread or by the back key.
	 */
	private ProgressDialog dialog_pro;
	//[Device Time Setting] ---START
	private Time time = new Time();
	//[Device Time Setting] ---END
	
	//[AdMob Setting] ---START
	private LinearLayout adview_layout;
	private AdView adView;
	//[AdMob Setting] ---END
	
	private static final int lt_video = 4;
	
	/**
	 * The action buttons are hidden again every time the activity comes back to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		button_view_setting();
	}

	/**
	 * adView is only created when show_AdMob found a network, so it may still be null here.
	 */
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
		setContentView(R.layout.message_layout);

		// Get data
		Bundle extras = getIntent().getExtras();
		// getExtras must be non-null. A missing Order reads as 0, which selects the first mirror.
		play_order = extras.getInt("Order");
		message_string = extras.getString("Message");
		ext_name = extras.getString("File_name");
		// Integer.parseInt throws NumberFormatException when this extra is missing or not numeric.
		// The value is later compared with sc_video and lt_video.
		spinner_select_id = Integer.parseInt(extras.getString("Spinner_select"));

		// Find layout
		find_views();

		// Load default setting
		load_default_setting();

		// AdMob
		show_AdMob();

		// The listeners are attached last because their handlers read view fields that find_views
		// fills.
		search_btn.setOnClickListener(search_btn_OCL);
		play_btn.setOnClickListener(play_btn_OCL);
		radio_btn.setOnClickListener(radio_btn_OCL);
		download_btn.setOnClickListener(download_btn_OCL);
	}

	private static final int ad_radio = 2;	
	private static final int sc_radio = 1;
	/**
	 * Spinner ids sc_video (0) and lt_video (4) lead to the player chooser; any other id opens the
	 * link directly.
	 */
	private static final int sc_video = 0;

	/**
	 * Id of the exit menu item; the about item uses the literal 1.
	 */
	private static final int MENU0 = 0;

	/**
	 * Must run before load_default_setting and before any listener fires, since both of those use
	 * these fields.
	 */
	public void find_views() {
		adview_layout = (LinearLayout) findViewById(R.id.message_ad_linearLayout);
		html_editText = (EditText) findViewById(R.id.editText1);
		search_btn = (Button) findViewById(R.id.button1);
		from = (EditText) findViewById(R.id.editText3);
		to = (EditText) findViewById(R.id.editText4);
		location = (TextView) findViewById(R.id.textView4);
		address = (TextView) findViewById(R.id.textView5);
		result = (EditText) findViewById(R.id.editText2);
		play_btn = (Button) findViewById(R.id.button2);
		radio_btn = (Button) findViewById(R.id.button3);
		download_btn = (Button) findViewById(R.id.button4);
	}

	/**
	 * Starts with all three action buttons hidden.
	 */
	public void load_default_setting() {
		html_editText.setText(message_string);
		// The passed extension becomes the to-marker, which later also marks where it starts in the
		// found link.
		to.setText(ext_name);
		play_btn.setVisibility(View.GONE);
		radio_btn.setVisibility(View.GONE);
		download_btn.setVisibility(View.GONE);
	}

	/**
	 * When there is no network, no ad view is made and adView stays null.
	 */
	public void show_AdMob() {
		if (checkInternetConnection()) {
			// Create the adView
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.BANNER);
			// We will set this adview to be shown
			// at the current layout we're using
			LinearLayout layout = (LinearLayout) findViewById(R.id.message_main_linearLayout);
	        // The banner is appended to the end of the main layout, not to adview_layout.
	        layout.addView(adView);
			
			// Here we create an ad request, which will
			// be passed to the banner
			AdRequest adRequest = new AdRequest.Builder().build();

			// Request the ad
			adView.loadAd(adRequest);
		}
	}

	/**
	 * Reports true only when an active network exists and is both connected and available; the
	 * two-argument overload below instead probes one URL.
	 */
	@SuppressWarnings("deprecation")
	public boolean checkInternetConnection() {
		// get Connectivity Manager object to check connection
		ConnectivityManager CM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check for network connections
		NetworkInfo info = CM.getActiveNetworkInfo();
		if (info != null
				&& info.isConnected()
				&& info.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	private void button_view_setting() {
		play_btn.setVisibility(View.GONE);
		radio_btn.setVisibility(View.GONE);
		download_btn.setVisibility(View.GONE);
	}

	public View.OnClickListener search_btn_OCL = new View.OnClickListener() {
		public void onClick(View v) {
			// Both marker fields must hold text; otherwise the result is cleared, a toast is shown
			// and the search restarts.
			if (from.getText().length() != 0 && to.getText().length() != 0) {
				// The from-marker is searched from search_start, so each press of Next continues past
				// the previous match rather than restarting at the top; the to-marker is searched from it.
				int indexOffrom = message_string.indexOf(from.getText().toString(), search_start);
				int indexOfto = message_string.indexOf(to.getText().toString(), indexOffrom);
				if (indexOffrom != -1 && indexOfto != -1) {	
					location.setText(R.string.Location);
					address.setText(String.valueOf(indexOffrom));
					result.setText(message_string.substring(indexOffrom,
							indexOfto + to.length()));
					search_btn.setText(R.string.btn_search_next);
					// continue the next search after the current match
					search_start = indexOfto + to.length();
					button_view_setting();
				} else {
					play_btn.setVisibility(View.GONE);
					radio_btn.setVisibility(View.GONE);
					download_btn.setVisibility(View.GONE);

					location.setText(R.string.Location);
					address.setText("");
					result.setText("");
					search_btn.setText(R.string.btn_search);
					//show not string found message
					Toast.makeText(Message.this,
							R.string.text_string_not_found, Toast.LENGTH_SHORT)
							.show();
					// A miss resets the offset so the next press scans from the start again.
					search_start = 0;
				}
			} else {
				play_btn.setVisibility(View.GONE);
				radio_btn.setVisibility(View.GONE);
				download_btn.setVisibility(View.GONE);
				
				location.setText(R.string.Location);
				address.setText("");
				result.setText("");
				search_btn.setText(R.string.btn_search);
				
				Toast.makeText(Message.this, R.string.text_string_empty,
						Toast.LENGTH_SHORT).show();
				search_start = 0;
			}
		}
	};

	private static final int lt_radio = 3;
	
	public View.OnClickListener play_btn_OCL = new View.OnClickListener() {
		public void onClick(View v) {

			final String result_String = result.getText().toString();

			String[] all_data = result_String.split("/");
			full_file_name = all_data[all_data.length - 1];

			indexof_GoodTV_IP = result_String.indexOf(goodtv_url, 0);

			// For links on the video host, a Sunday only triggers a toast; the method then goes on
			// as on other days.
			if (indexof_GoodTV_IP != -1) {
				final String sunday = getResources().getString(
						R.string.sunday);
				time.setToNow();

				// Time.month and GregorianCalendar both count months from 0, so the date carries
				// over unchanged.
				gc_now = new GregorianCalendar(time.year, time.month,
						time.monthDay, time.hour, time.minute, time.second);

				if (sdf_day.format(gc_now.getTime()).equals(sunday)) {
					// no video is offered on sundays
					Toast.makeText(Message.this, R.string.no_video, Toast.LENGTH_LONG).show();
				}
			}
			
			
			
			// Example: "abc.wma" with to-marker "wma" gives index 4, so file_name = substring(0,
			// 3) = "abc".
			int indexofto = full_file_name
					.indexOf(to.getText().toString(), 0);
			// file name without the separator before the extension; empty when the to-marker is
			// missing or no name comes before it
			final String file_name = full_file_name.substring(0, Math.max(indexofto - 1, 0));

			// Other spinner choices hand the raw link to any app that can view it.
			if (spinner_select_id != sc_video && spinner_select_id != lt_video) {
				Uri uri = Uri.parse(result_String);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				
			} else {
				// List positions 0, 1 and 2 match the switch cases below: default player, other
				// player, cancel.
				String[] types = { getResources().getString(R.string.default_player),
									getResources().getString(R.string.other_player),
									getResources().getString(R.string.cancel) };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						Message.this, android.R.layout.select_dialog_item, types);

				AlertDialog.Builder alert_dialog = new AlertDialog.Builder(
						Message.this);
				alert_dialog.setTitle(R.string.app_name_play);

				alert_dialog.setAdapter(adapter,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {

								switch (item) {
								case 0:
									// The built-in player receives the mirror order, the bare file
									// name and the spinner id as a String, the same form in which
									// this activity parses its own extra.
									Intent play_intent = new Intent(
											Message.this, Play.class);
									play_intent.putExtra("Order", play_order);
									play_intent.putExtra("Play", file_name);
									play_intent.putExtra("Spinner_select", String.valueOf(spinner_select_id));

									startActivityForResult(play_intent, 0);
									break;
								case 1:
									Uri uri;
									// For lt_video, play_order 0 uses the first talk mirror and
									// any other value the second. Other video choices open the
									// text of the result field as it stands when tapped.
									if (spinner_select_id == lt_video) {
										
										if (play_order == 0) {
											uri = Uri.parse(url_appspot_talk + file_name + ".3gp");
										} else {
											uri = Uri.parse(url_appspot_talk2 + file_name + ".3gp");
										}
									} else {
										uri = Uri.parse(result.getText()
											.toString());
									}
									Intent it_first = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(it_first);
									break;
								case 2:
									break;
								default:
									break;
								}
							}
						});

				AlertDialog dialog = alert_dialog.create();
				dialog.show();
			}
		}
	};


	/**
	 * Opens the result text unchanged with ACTION_VIEW.
	 */
	public View.OnClickListener radio_btn_OCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String radio_result = result.getText().toString();
			
			Uri uri = Uri.parse(radio_result);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	};

	/**
	 * Picks the source in this order: the video-host link maps to a 3gp mirror, the radio-address
	 * link maps to a wma mirror, and any other link is downloaded as it is.
	 */
	public View.OnClickListener download_btn_OCL = new View.OnClickListener() {
		public void onClick(View v) {
			final String result_String = result.getText().toString();
			//Get file name from result_String
			
			String[] all_data = result_String.split("/");
        	full_file_name = all_data[all_data.length - 1];

        	int indexofto = full_file_name
					.indexOf(to.getText().toString(), 0);
			final String file_name = full_file_name.substring(0, Math.max(indexofto - 1, 0));

			indexOfIP_wma = result_String.indexOf(radio_url, 0);
			indexof_GoodTV_IP = result_String.indexOf(goodtv_url, 0);

			final String download_uri; 
			if (indexof_GoodTV_IP != -1) {
				if (spinner_select_id == lt_video) {
					if (play_order == 0) {
						download_uri = url_appspot_talk + file_name + ".3gp";
					} else {
						download_uri = url_appspot_talk2 + file_name + ".3gp";
					}
				} else {
					// App mirrors: order 0 is the first, 1 the second, and any other value the
					// third.
					if (play_order == 0) {
						download_uri = url_appspot_app + file_name + ".3gp";
					} else if (play_order == 1) {
						download_uri = url_appspot_app2 + file_name + ".3gp";
					} else {
						download_uri = url_appspot_app3 + file_name + ".3gp";
					}
				}

			} else if (indexOfIP_wma != -1) {
				// Radio mirrors cover orders 0 to 3; any other order falls back to the first.
				switch (play_order) {
				case 0:
					download_uri = url_appspot_radio + file_name + ".wma";
					break;
				case 1:
					download_uri = url_appspot_radio2 + file_name + ".wma";
					break;
				case 2:
					download_uri = url_appspot_radio3 + file_name + ".wma";
					break;
				case 3:
					download_uri = url_appspot_radio4 + file_name + ".wma";
					break;
				default:
					download_uri = url_appspot_radio + file_name + ".wma";
					break;
				}
			} else {
				download_uri = result_String;
			}
        	
        	download_function(download_uri);
			
		}
	};

	private void download_function(final String download_uri) {
		// The target URL itself is probed and must answer 200 before the card is checked or
		// anything is written. The probe is network work, which the platform refuses on the main
		// thread, so it runs on its own thread and its answer is awaited.
		final boolean[] answered = new boolean[1];
		// The one-element array lets the probe thread hand its result back. join blocks the
		// calling thread until the probe finishes.
		Thread probe = new Thread() {
			public void run() {
				answered[0] = checkInternetConnection(download_uri, "utf-8");
			}
		};
		probe.start();
		try {
			probe.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (answered[0]) {
			// SD is Writeable ---START
			if (checkSDWritable()) {
				//download notify set.
				String downloadString = getResources().getString(R.string.message_download);
				// Uses full_file_name as set by the calling listener, so this message names the
				// file that will be written.
				String saveString = getResources().getString(R.string.message_download_finish) + full_file_name;
				// An indeterminate dialog is shown before the worker starts; the worker's finally
				// block dismisses it.
				dialog_pro = ProgressDialog.show(Message.this, downloadString,
						saveString, true);
				//[sd card part]
				myFilePath = new File(SD_PATH + FILE_PATH);
				if (!myFilePath.exists()) {
					myFilePath.mkdirs();
				}

				// The worker copies the response body into download/full_file_name in 1024-byte
				// chunks.
				new Thread() {
					public void run() {
						try {
							// [SD Card part]
							File dir = new File(myFilePath + "/");
				
							FileOutputStream f = null;
				
							// Connect to url and get input stream
							URL u = null;
							try {
								u = new URL(download_uri);
							} catch (MalformedURLException e1) {
								e1.printStackTrace();
							}
				
							HttpURLConnection c = null;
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
				
							try {
								// If the output file cannot be opened, the thread returns at once;
								// the finally block still dismisses the dialog.
								f = new FileOutputStream(new File(dir, full_file_name));
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								return;
							}
				
							InputStream in = null;
							try {
								in = c.getInputStream();
							} catch (IOException e) {
								e.printStackTrace();
							}
				
							byte[] buffer = new byte[1024];
							int len1 = 0;
				
							try {
								// read returns -1 at end of stream, which ends the loop.
								while ((len1 = in.read(buffer)) > 0) {
									f.write(buffer, 0, len1);
								}
								dialog_pro.dismiss();
							} catch (IOException e) {
								e.printStackTrace();
								dialog_pro.dismiss();
							}
				
							try {
								f.close();
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							c.disconnect();
						} finally {
							// Runs on every exit path, including early returns and exceptions, so
							// the progress dialog is always closed.
							dialog_pro.dismiss();
						}
					};
				}.start();
				// SD is Writeable ---END
			} else {
				Toast.makeText(Message.this, R.string.sd_card_not_exist,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(Message.this, R.string.play_no_response,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Item MENU0 finishes the activity and item 1 opens the about dialog.
		menu.add(Menu.NONE, MENU0, Menu.NONE, R.string.menu_exit).setIcon(
				R.drawable.emblem_unreadable);
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_about).setIcon(
				R.drawable.help_browser);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case MENU0:
			finish();
			break;
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(Message.this);
			builder.setTitle(R.string.menu_about_title);
			builder.setIcon(android.R.drawable.ic_menu_info_details);
			builder.setMessage(R.string.menu_about_message);
			builder.setPositiveButton(R.string.menu_about_close, null);
			// The negative button opens this app's store page through a market: URI.
			builder.setNegativeButton(R.string.menu_check_update,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("market://details?id=apk.android.htmlviewer");
	                		Intent it = new Intent(Intent.ACTION_VIEW,uri);
	                		startActivity(it);
	                    }
	                	});
			builder.show();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds today, yesterday and the day before as yyyyMMdd strings and shows a toast for the
	 * first of them found in source_string, checked in that order. GregorianCalendar is lenient by
	 * default, so on 1 March the monthDay - 1 value of 0 rolls back to the last day of February.
	 */
	public void check_date_and_show(String source_string) {
		//Check date
		time.setToNow();
		gc_now = new GregorianCalendar(time.year, time.month, time.monthDay);
		gc_yesterday = new GregorianCalendar(time.year, time.month,
				time.monthDay - 1);
		gc_before_yesterday = new GregorianCalendar(time.year, time.month,
				time.monthDay - 2);

		String date_ymd = sdf_ymd.format(gc_now.getTime());
		String date_ymd_yesterday = sdf_ymd.format(gc_yesterday.getTime());
		String date_ymd_before_yesterday = sdf_ymd.format(gc_before_yesterday
				.getTime());

		int indexOf_date = source_string.indexOf(date_ymd, 0);
		int indexOf_date_yesterday = source_string.indexOf(
				date_ymd_yesterday, 0);
		int indexOf_date_before_yesterday = source_string.indexOf(
				date_ymd_before_yesterday, 0);

		if (indexOf_date != -1) {
			Toast.makeText(Message.this, R.string.today_program,
					Toast.LENGTH_SHORT).show();

		} else if (indexOf_date_yesterday != -1) {
			Toast.makeText(Message.this, R.string.yesterday_program,
					Toast.LENGTH_SHORT).show();

		} else if (indexOf_date_before_yesterday != -1) {
			Toast.makeText(Message.this,
					R.string.before_yesterday_program, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Sends a GET with a 5000 ms connect timeout and returns true only when the response code is
	 * 200; any exception leaves the result false.
	 */
	public boolean checkInternetConnection(String strURL, String strEncoding) {
		// check internet status for device is online
		boolean blnResult = false;
		int intTimeout = 5000; // millisecond
		try {
			URL url = new URL(strURL);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("User-Agent", "apk.android.soapdiy");
			urlConnection.setRequestProperty("Content-type",
					"text/html; charset=" + strEncoding);
			urlConnection.setConnectTimeout(intTimeout);
			urlConnection.connect();
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				blnResult = true;
			}
			urlConnection.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return blnResult;
	}

	/**
	 * Treats storage as writable only if a probe file can be created and then deleted in the DCIM
	 * folder, creating that folder first when it is missing.
	 */
	private static boolean checkSDWritable() {
		boolean mExternalStorageWriteable = false;

		//Write test
		String path = Environment.getExternalStorageDirectory().toString()
				+ "/" + Environment.DIRECTORY_DCIM;
		File directory = new File(path);
		// create directory if it doesn't exist,
		if (directory.isDirectory() || directory.mkdirs()) {
			File file = new File(path, ".probe"); // check to see if we can create file
			try {
				if (file.exists()) {
					// An old probe file is removed first, because createNewFile returns false when
					// the file already exists.
					file.delete(); // delete old file first
				}
				if (file.createNewFile()) {
					file.delete();
					mExternalStorageWriteable = true;
				}
			} catch (IOException e) {
				// will get here if file is read-only, for example
				// if you don't have the permission to WRITE_EXTERNAL_STORAGE
			}
		}

		return mExternalStorageWriteable;
	}
	
	//Back key finishes this activity; the menu key is not consumed
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
	    // Back is reported as handled; keys other than menu and back go on to super.
	    boolean returnval = true;
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	            returnval = false;
	    } else if(keyCode == KeyEvent.KEYCODE_BACK) {
	            // The progress dialog is dismissed before finishing so it is not left attached to
	            // the closing activity.
	            if (dialog_pro != null && dialog_pro.isShowing()) {
	            	dialog_pro.dismiss();
	            }
	            finish();
	    } else {
	            returnval = super.onKeyDown(keyCode, event);
	    }
	    return returnval;
	}
}
