/*
 * The start: runs the app in its host here, Robolectric, launching MainActivity as the phone's
 * launcher does. It prints what each screen shows and takes the user's actions, one a line, from
 * standard input:
 *   button TEXT   press a dialog button       item N     choose row N of the dialog's list, else the screen's
 *   click NAME    press the view with id NAME, on the screen or in its popup
 *   menu NAME     choose the menu item with id NAME
 *   back          the Back key                 wait S     let S seconds pass
 *   screen        print the screen again       quit       leave
 * and the phone's own events:
 *   touch X Y     a touch on the video at X, Y  clap N    N loud bursts at the microphone
 *   battery LEVEL PLUGGED  the battery's state (PLUGGED 0 when not charging)
 *   headset on|off the A2DP headset connects, or disconnects
 *   eject         the phone's storage is ejected  home    the Home key, then back to the app
 */
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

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
				AlertDialog shown = Host.dialog();
				ListView list = shown != null && shown.getListView() != null ? shown.getListView() : find(a.getWindow().getDecorView(), ListView.class);
				if (list == null) break;
				int n = Integer.parseInt(arg);
				View row = list.getChildAt(n - list.getFirstVisiblePosition());
				// A row that the list doesn't show can't be tapped; one with its own click listener
				// takes the tap itself, as on the phone.
				if (row == null) break;
				if (row.hasOnClickListeners()) row.performClick();
				else Shadows.shadowOf(list).performItemClick(n);
				break;
			case "click":
				int viewId = id(a, arg, "id");
				View v = a.getWindow().getDecorView().findViewById(viewId);
				PopupWindow popup = Host.popup();
				if (v == null && popup != null) v = popup.getContentView().findViewById(viewId);
				if (v != null) v.performClick();
				break;
			case "menu":
				Shadows.shadowOf(a).clickMenuItem(id(a, arg, "id"));
				break;
			case "back":
				// The key itself, as the phone delivers it, to the dialog in front or else the screen:
				// the screens act on Back in dispatchKeyEvent.
				AlertDialog front = Host.dialog();
				for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
					KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
					if (front != null) front.dispatchKeyEvent(key);
					else a.dispatchKeyEvent(key);
				}
				break;
			case "touch":
				String[] xy = arg.split("\\s+");
				ViewGroup video = a.findViewById(id(a, "videoframe", "id"));
				long now = SystemClock.uptimeMillis();
				for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
					video.dispatchTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
				}
				break;
			case "clap":
				int[] bursts = new int[Integer.parseInt(arg)];
				Arrays.fill(bursts, 250);
				new Microphone((short) 30000, 400, bursts).install();
				break;
			case "battery":
				String[] lp = arg.split("\\s+");
				// The phone sends this as a sticky system broadcast with more extras, such as
				// status and temperature; here it is an ordinary broadcast with only level, a
				// scale of 100 and plugged.
				a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(lp[0]))
						.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, Integer.parseInt(lp[1])));
				break;
			case "headset":
				// On: the A2DP connection is made (2) after connecting (1); off: it ends (0) after connected (2).
				boolean headsetOn = arg.equals("on");
				// The phone's A2DP broadcast also carries the remote device under
				// BluetoothDevice.EXTRA_DEVICE; this one has only the two states, so a receiver
				// that reads the device gets null.
				a.sendBroadcast(new Intent("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
						.putExtra("android.bluetooth.profile.extra.STATE", headsetOn ? 2 : 0)
						.putExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", headsetOn ? 1 : 2));
				break;
			case "eject":
				a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(Environment.getExternalStorageDirectory())));
				break;
			case "home":
				host.background();
				host.pumpFor(500);
				host.foreground();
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
