/*
 * Stand-in for the phone's system, the host that runs the app under Robolectric. It does the
 * host's part and no more: it starts activities that the app asks for (and hands their results
 * back), gives the front one the window focus, pumps the main looper, and stands in for the phone's Wi-Fi adapter by giving Robolectric's
 * Wi-Fi connection info the hardware address of an up, non-loopback IPv4 interface of this machine,
 * and for the phone's storage by giving Robolectric's StatFs this machine's figures; it puts the
 * media store stand-in in place.
 * describe() prints what the screen shows.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

public final class Host {
	/** The started activities, the one in front first, with the intent and request code each was started with. */
	final Deque<Entry> stack = new ArrayDeque<>();

	static final class Entry {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode = -1;
	}

	/** The phone's media store. */
	public final MediaStore mediaStore = new MediaStore();

	public Host(Context context) {
		wifi(context);
		storage();
		mediaStore.attachInfo(context, null);
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, mediaStore);
	}

	/** Gives the phone's storage this machine's figures for the folder that stands in for it. */
	static void storage() {
		java.io.File dir = android.os.Environment.getExternalStorageDirectory();
		dir.mkdirs();
		int block = ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(dir, (int) Math.min(Integer.MAX_VALUE, dir.getTotalSpace() / block),
				(int) Math.min(Integer.MAX_VALUE, dir.getFreeSpace() / block), (int) Math.min(Integer.MAX_VALUE, dir.getUsableSpace() / block));
	}

	/** Gives Wi-Fi the hardware address of an up, non-loopback interface that has an IPv4 address. */
	static void wifi(Context context) {
		try {
			for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = nic.getHardwareAddress();
				if (!nic.isUp() || nic.isLoopback() || mac == null || mac.length != 6) continue;
				for (InetAddress a : Collections.list(nic.getInetAddresses())) {
					if (a instanceof Inet4Address) {
						StringBuilder s = new StringBuilder();
						for (byte b : mac) s.append(s.length() == 0 ? "" : ":").append(String.format("%02x", b));
						WifiInfo info = ShadowWifiInfo.newInstance();
						shadowOf(info).setMacAddress(s.toString());
						shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
						return;
					}
				}
			}
		} catch (java.net.SocketException e) {
			throw new IllegalStateException(e);
		}
	}

	public <T extends Activity> T start(Class<T> activity) {
		Entry e = new Entry();
		e.intent = new Intent();
		e.controller = Robolectric.buildActivity(activity).setup().windowFocusChanged(true);
		stack.push(e);
		pump();
		return activity.cast(e.controller.get());
	}

	/** Ends every activity still running, the one in front first. */
	public void close() {
		boolean front = true;
		while (!stack.isEmpty()) {
			ActivityController<? extends Activity> c = stack.pop().controller;
			if (front) c.pause().stop();
			c.destroy();
			front = false;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's Home key: the front activity goes to the background. */
	public void background() {
		stack.peek().controller.pause().stop();
		pump();
	}

	/** The app is brought back from the background. */
	public void foreground() {
		stack.peek().controller.restart().resume().windowFocusChanged(true);
		pump();
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.peek().controller.get();
	}

	/** Runs the main looper and the activity changes that the app asked for until nothing is left to do. */
	public void pump() {
		boolean changed = true;
		while (changed && !stack.isEmpty()) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			Entry top = stack.peek();
			ShadowActivity shadow = shadowOf(top.controller.get());
			ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
			Intent next = shadow.getNextStartedActivity();
			if (next != null) {
				Entry e = new Entry();
				e.intent = next;
				if (forResult != null && forResult.intent == next) {
					shadow.getNextStartedActivityForResult();
					e.requestCode = forResult.requestCode;
				}
				try {
					Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					top.controller.pause();
					e.controller = Robolectric.buildActivity(cls, next).setup().windowFocusChanged(true);
					top.controller.stop();
				} catch (ClassNotFoundException ex) {
					throw new IllegalStateException(ex);
				}
				stack.push(e);
				changed = true;
			} else if (top.controller.get().isFinishing()) {
				stack.pop();
				// On Android, the finishing activity is paused, its caller restarts and resumes,
				// and only then is the finished one stopped and destroyed; this host stops and
				// destroys it before the caller restarts, so its onStop and onDestroy run earlier
				// than on a phone.
				top.controller.pause().stop().destroy();
				Entry caller = stack.peek();
				if (caller != null) {
					caller.controller.restart();
					if (top.requestCode >= 0) {
						shadowOf(caller.controller.get()).receiveResult(top.intent, shadow.getResultCode(), shadow.getResultIntent());
					}
					caller.controller.resume().windowFocusChanged(true);
				}
				changed = true;
			}
		}
	}

	/** Pumps for a while, so that the app's threads and timers can report back. */
	public void pumpFor(long millis) {
		pumpUntil(() -> false, millis);
	}

	/** Pumps until the check passes or the time runs out; tells whether it passed. */
	public boolean pumpUntil(java.util.function.BooleanSupplier check, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			pump();
			if (check.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** The popup window that the app shows, or null. */
	public static PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	public static AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	/** What the front screen shows: its title, visible texts and images, lists, any popup window and any dialog. */
	public String describe() {
		Activity a = front();
		if (a == null) return "(the app has ended)\n";
		StringBuilder s = new StringBuilder("== " + a.getClass().getSimpleName() + ": " + a.getTitle() + "\n");
		describe(a.getWindow().getDecorView(), s, "  ");
		PopupWindow p = popup();
		if (p != null) {
			s.append("  [popup]\n");
			describe(p.getContentView(), s, "    ");
		}
		AlertDialog d = dialog();
		if (d != null) {
			s.append("  [dialog] ").append(shadowOf(d).getMessage()).append("\n");
			if (d.getListView() != null) describe(d.getListView(), s, "    ");
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				Button b = d.getButton(which);
				if (b != null && b.getVisibility() == View.VISIBLE) s.append("    [").append(b.getText()).append("]\n");
			}
		}
		return s.toString();
	}

	static void describe(View v, StringBuilder s, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = v.getId() > 0 && v.getResources() != null ? name(v) : null;
		String on = v instanceof Checkable ? (((Checkable) v).isChecked() ? " on" : " off") : "";
		if (v instanceof TextView && !(v instanceof Button) && ((TextView) v).getText().length() > 0) {
			s.append(indent).append(id == null ? "" : id + ": ").append(((TextView) v).getText()).append(on.isEmpty() ? "" : " [" + on.trim() + "]").append("\n");
		} else if ((v instanceof ImageView || v instanceof Button || v instanceof ProgressBar) && id != null) {
			String position = v instanceof AbsSeekBar ? " " + ((AbsSeekBar) v).getProgress() + "/" + ((AbsSeekBar) v).getMax() : "";
			s.append(indent).append("[").append(id).append(position).append(on).append(v.isEnabled() ? "" : " (disabled)").append("]\n");
		}
		if (v instanceof ListView) {
			// The rows that the list shows, numbered by their position in the list.
			ListView list = (ListView) v;
			for (int i = 0; i < list.getChildCount(); i++) {
				StringBuilder r = new StringBuilder();
				describe(list.getChildAt(i), r, "");
				s.append(indent).append(list.getFirstVisiblePosition() + i).append(") ").append(r.toString().trim().replace("\n", " ")).append("\n");
			}
			return;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), s, indent);
		}
	}

	static String name(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
