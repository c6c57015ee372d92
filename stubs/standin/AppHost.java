/*
 * The start: runs the app in its host here, Robolectric, launching MainActivity as the phone's
 * launcher does. It prints what each screen shows and takes the user's actions, one a line, from
 * standard input:
 *   button TEXT   press a dialog button       item N     choose row N of the list
 *   click NAME    press the view with id NAME  menu NAME  choose the menu item with id NAME
 *   back          the Back key                 wait S     let S seconds pass
 *   screen        print the screen again       quit       leave
 */
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import jp.co.quavirel.cameraaccess.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppHost.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Host host = new Host(RuntimeEnvironment.getApplication());
		host.start(MainActivity.class);
		host.pumpFor(500);
		System.out.print(host.describe());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while (host.front() != null && (line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+", 2);
			String arg = w.length > 1 ? w[1] : "";
			Activity a = host.front();
			switch (w[0]) {
			case "button":
				AlertDialog d = Host.dialog();
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
					Button b = d == null ? null : d.getButton(which);
					if (b != null && b.getText().toString().equals(arg)) b.performClick();
				}
				break;
			case "item":
				ListView list = find(a.getWindow().getDecorView(), ListView.class);
				if (list != null) Shadows.shadowOf(list).performItemClick(Integer.parseInt(arg));
				break;
			case "click":
				View v = a.getWindow().getDecorView().findViewById(id(a, arg, "id"));
				if (v != null) v.performClick();
				break;
			case "menu":
				Shadows.shadowOf(a).clickMenuItem(id(a, arg, "id"));
				break;
			case "back":
				// The key itself, as the phone delivers it: the screens act on Back in dispatchKeyEvent.
				a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				break;
			case "wait":
				host.pumpFor((long) (Double.parseDouble(arg) * 1000));
				break;
			case "quit":
				host.close();
				return;
			default:
				break;
			}
			host.pumpFor(500);
			System.out.print(host.describe());
		}
		host.close();
	}

	static int id(Activity a, String name, String type) {
		return a.getResources().getIdentifier(name, type, a.getPackageName());
	}

	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}
}
