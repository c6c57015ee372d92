package jp.quavirel.cameraaccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns A2DP connection and playing-state broadcasts into HeadsetEventHub calls while capture modes
 * pass.
 */
public class BluetoothHeadsetReceiver extends BroadcastReceiver {
    private static final String TAG = BluetoothHeadsetReceiver.class
            .getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // キャプチャリング状態をチェックします。
        if (!CaptureModeChecker.checkModes()) {
            return;
        }

        if (intent.getAction().equals(
                "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
                || intent
                .getAction()
                .equals("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED")) {
            // A missing extra yields -1, which matches no case and fires nothing.
            int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);

            switch (state) {
            case 0:
                HeadsetEventHub.getInstance().disconnectedEvents.notifyObservers();
                break;

            case 2:
                int preState = intent.getIntExtra(
                        "android.bluetooth.profile.extra.PREVIOUS_STATE", -1);

                // State 2 reports connected only when the previous state is neither 2 nor 10, so
                // repeats are ignored.
                if (preState != 2 && preState != 10) {
                    HeadsetEventHub.getInstance().connectedEvents.notifyObservers();
                }
                break;
            }
        }
    }
}
