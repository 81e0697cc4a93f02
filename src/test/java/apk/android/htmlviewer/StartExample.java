/*
 * Builds the activity that the launcher intent names and prints its title, network text, address
 * and visible buttons to standard output, asserting nothing.
 */
package apk.android.htmlviewer;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's part: starts the app's launcher activity and prints what its main screen shows.
 *  Kept out of the plain test run; run it with mvn test -Dtest=StartExample. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("apk.android.htmlviewer");
		// asSubclass throws ClassCastException if the launcher names a class that is not
		// HtmlViewer or a subclass of it.
		HtmlViewer main = (HtmlViewer) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(HtmlViewer.class), launch)
				.setup().get();
		System.out.println("Screen:    " + main.getTitle());
		System.out.println("Network:   " + ((TextView) main.findViewById(R.id.textView2)).getText());
		System.out.println("Address:   " + ((EditText) main.findViewById(R.id.web_address)).getText());
		// Buttons hidden for lack of network are left out.
		for (int id : new int[] { R.id.view_btn, R.id.main_play_btn, R.id.main_download_btn }) {
			Button button = main.findViewById(id);
			if (button.getVisibility() == View.VISIBLE) System.out.println("Button:    " + button.getText());
		}
	}
}
