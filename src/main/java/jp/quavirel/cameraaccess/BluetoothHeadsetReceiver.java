/*
 * A2DP connection-state and playing-state broadcasts fire HeadsetEventHub's disconnected or
 * connected observers, but only while CaptureModeChecker.checkModes() passes. Both actions share
 * one switch on EXTRA_STATE, so a playing-state broadcast is handled only if its state value
 * equals STATE_DISCONNECTED or STATE_CONNECTED. Any other state, or a missing one read as -1, is
 * ignored.
 */
package jp.quavirel.cameraaccess;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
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
                BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                || intent
                .getAction()
                .equals(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED)) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);

            switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                // Disconnects notify on every such broadcast, with no check of the previous state.
                HeadsetEventHub.getInstance().disconnectedEvents.notifyObservers();
                break;

            case BluetoothProfile.STATE_CONNECTED:
                // A missing previous state reads as -1 and so counts as a fresh connection.
                int preState = intent.getIntExtra(
                        BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);

                // State 2 reports connected only when the previous state is neither 2 nor 10, so
                // repeats are ignored.
                if (preState != BluetoothProfile.STATE_CONNECTED
                        && preState != BluetoothA2dp.STATE_PLAYING) {
                    HeadsetEventHub.getInstance().connectedEvents.notifyObservers();
                }
                break;
            }
        }
    }
}
