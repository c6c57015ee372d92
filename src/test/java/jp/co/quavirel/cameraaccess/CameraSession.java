/*
 * Base for the camera tests. camera() starts Camcorder instances and lists all their SSDP ports in
 * the standin.ssdp system property. open() launches MainActivity through Host, accepts the first
 * dialog, picks the first device and waits for the battery icon. closeSession() closes Host and
 * stops every Camcorder after each test. await, click and back use the host and main fields, so
 * open(), or openList() for host alone, must run first.
 */
package jp.co.quavirel.cameraaccess;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import standin.Camcorder;
import standin.Host;

/** A camera stand-in chosen from the device list, as a user does it, for the tests of the camera jobs. */
public abstract class CameraSession {
	/**
	 * Every started Camcorder, kept so the property lists them all and teardown stops each one.
	 */
	final List<Camcorder> cameras = new ArrayList<>();
	Camcorder camera;
	Host host;
	MainActivity main;

	@After
	public void closeSession() {
		if (host != null) host.close();
		for (Camcorder c : cameras) c.stop();
	}

	/** Starts a camera stand-in with these options ("name", "model", ...) that the search will find. */
	Camcorder camera(String... options) throws Exception {
		Map<String, String> o = new HashMap<>();
		o.put("name", "Camera");
		// Options are read as key/value pairs. An odd last entry is ignored, a repeated key keeps
		// the later value, and "name" defaults to Camera.
		for (int i = 0; i + 1 < options.length; i += 2) o.put(options[i], options[i + 1]);
		Camcorder c = new Camcorder(o).start();
		cameras.add(c);
		StringBuilder targets = new StringBuilder();
		for (Camcorder each : cameras) targets.append(targets.length() == 0 ? "" : ",").append("127.0.0.1:").append(each.ssdpPort());
		System.setProperty("standin.ssdp", targets.toString());
		return c;
	}

	/** Launches the app and agrees to the licence; the device list is in front. */
	DeviceListActivity openList() {
		host = new Host(RuntimeEnvironment.getApplication());
		host.start(MainActivity.class);
		Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return (DeviceListActivity) host.front();
	}

	/** Starts a camera with these options, agrees to the licence and chooses the camera. */
	MainActivity open(String... options) throws Exception {
		camera = camera(options);
		ListView devices = openList().findViewById(R.id.devicelist);
		// Only the first row is clicked, so with several cameras whichever is listed first is
		// chosen.
		await(() -> devices.getAdapter().getCount() > 0);
		shadowOf(devices).performItemClick(0);
		host.pump();
		main = (MainActivity) host.front();
		ImageView battery = main.findViewById(R.id.buttery_icon);
		// Returns only once the battery icon has a drawable.
		await(() -> battery.getDrawable() != null);
		return main;
	}

	void await(BooleanSupplier check) {
		// Fails the test if the check is still false when the 10000 limit of pumping runs out.
		assertTrue(host.pumpUntil(check, 10000));
	}

	void click(int id) {
		assertTrue(main.findViewById(id).performClick());
		host.pump();
	}

	/** The Back key on the main screen; tells whether the screen took it. */
	boolean back() {
		return main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	static int resId(Drawable d) {
		// 0 stands for no drawable, so icon() gives 0 for an empty ImageView.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	int icon(int id) {
		return resId(((ImageView) main.findViewById(id)).getDrawable());
	}
}
