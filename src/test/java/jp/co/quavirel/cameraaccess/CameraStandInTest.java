package jp.co.quavirel.cameraaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import jp.quavirel.libupnp.LiveStreamInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Camcorder;
import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class CameraStandInTest {
	Camcorder camera;
	Host host;

	@After
	public void tearDown() {
		if (host != null) host.close();
		if (camera != null) camera.stop();
	}

	@Test
	public void agreedLicenceListsTheCameraAndChoosingItShowsItsStatus() throws Exception {
		camera = new Camcorder(Map.of("name", "Garden", "model", "56", "batt", "3", "artime", "135")).start();
		System.setProperty("standin.ssdp", "127.0.0.1:" + camera.ssdpPort());
		host = new Host(RuntimeEnvironment.getApplication());
		host.start(MainActivity.class);

		Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		DeviceListActivity list = (DeviceListActivity) host.front();
		ListView devices = list.findViewById(R.id.devicelist);
		assertTrue(host.pumpUntil(() -> devices.getAdapter().getCount() == 1, 10000));
		assertEquals("Garden", ((LiveStreamInfo) devices.getAdapter().getItem(0)).title);

		shadowOf(devices).performItemClick(0);
		host.pump();
		MainActivity main = (MainActivity) host.front();
		assertEquals("Garden", main.getTitle().toString());
		ImageView battery = main.findViewById(R.id.buttery_icon);
		assertTrue(host.pumpUntil(() -> battery.getDrawable() != null, 10000));
		assertEquals(R.drawable.battery_3_4, shadowOf(battery.getDrawable()).getCreatedFromResId());
		assertEquals(" 2h15m", ((TextView) main.findViewById(R.id.camerainfo_time)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rec_cam_btn).getVisibility());
		System.out.println(host.describe());
	}
}
