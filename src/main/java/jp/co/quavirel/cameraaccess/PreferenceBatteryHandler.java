package jp.co.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;

import jp.quavirel.cameraaccess.BatteryStatusHolder;

/**
 * Same low-battery rule as the main screen: level under 5 with no charger (-1), and only
 * while no error is shown.
 */
final class PreferenceBatteryHandler extends Handler{
    final PreferenceActivity activity;

    public void handleMessage(Message msg){
        int level = BatteryStatusHolder.getInstance().getLevel();
        int plugged = BatteryStatusHolder.getInstance().getPlugged();
        if(plugged == -1 && level < 5 && !activity.disconnectNotified){
            PreferenceActivity.setDisconnectNotified(activity);
            activity.showStatusDialog(R.string.MSG_MOBLE_LITTLE_BATTERY);
        }
    }

    PreferenceBatteryHandler(PreferenceActivity preferenceActivity){
        this.activity = preferenceActivity;
    }
}
