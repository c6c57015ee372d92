/*
 * Each battery-changed broadcast becomes a percentage and a reduced charger code, which are stored
 * in the shared BatteryStatusHolder before its observers are notified. Broadcasts that arrive
 * while CaptureModeChecker.checkModes() fails are dropped and leave the holder unchanged.
 */
package jp.quavirel.cameraaccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Forwards battery level and charger type to BatteryStatusHolder, and only while
 * CaptureModeChecker.checkModes() passes.
 */
public class BatteryInfoReceiver extends BroadcastReceiver {
    private static final String TAG = BatteryInfoReceiver.class
            .getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // キャプチャリング状態をチェックします。
        if (!CaptureModeChecker.checkModes()) {
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int iconSmall = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            int percentage = -1;

            // Only AC and USB keep their code; every other value, including 0 on battery, is
            // stored as -1.
            switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
            case BatteryManager.BATTERY_PLUGGED_USB:
                break;

            default:
                plugged = -1;
            }

            // Integer arithmetic: a level of 45 on a scale of 200 gives 45 * 100 / 200 = 22. With
            // no scale the raw level passes through, so a missing level stays -1.
            if (0 != scale) {
                percentage = level * 100 / scale;
            } else {
                percentage = level;
            }

            // Both values are set before notifyObservers, so observers read the level and charger
            // code from the same broadcast.
            BatteryStatusHolder.getInstance().setLevel(percentage);
            BatteryStatusHolder.getInstance().setPlugged(plugged);
            BatteryStatusHolder.getInstance().notifier.notifyObservers();
        }
    }
}
