package jp.co.quavirel.cameraaccess;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import standin.Camcorder;
import standin.Host;

/** A camera stand-in chosen from the device list, as a user does it, for the tests of the camera jobs. */
public abstract class CameraSession {
	Camcorder camera;
	Host host;
	MainActivity main;

	@After
	public void closeSession() {
		if (host != null) host.close();
		if (camera != null) camera.stop();
	}

	/** Starts a camera with these options ("name", "model", ...), agrees to the licence and chooses it. */
	MainActivity open(String... options) throws Exception {
		Map<String, String> o = new HashMap<>();
		o.put("name", "Camera");
		for (int i = 0; i + 1 < options.length; i += 2) o.put(options[i], options[i + 1]);
		camera = new Camcorder(o).start();
		System.setProperty("standin.ssdp", "127.0.0.1:" + camera.ssdpPort());
		host = new Host(RuntimeEnvironment.getApplication());
		host.start(MainActivity.class);
		Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView devices = host.front().findViewById(R.id.devicelist);
		await(() -> devices.getAdapter().getCount() > 0);
		shadowOf(devices).performItemClick(0);
		host.pump();
		main = (MainActivity) host.front();
		ImageView battery = main.findViewById(R.id.buttery_icon);
		await(() -> battery.getDrawable() != null);
		return main;
	}

	void await(BooleanSupplier check) {
		assertTrue(host.pumpUntil(check, 10000));
	}

	void click(int id) {
		assertTrue(main.findViewById(id).performClick());
		host.pump();
	}

	static int resId(Drawable d) {
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	int icon(int id) {
		return resId(((ImageView) main.findViewById(id)).getDrawable());
	}
}
