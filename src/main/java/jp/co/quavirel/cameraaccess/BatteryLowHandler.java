package jp.co.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;

import jp.quavirel.cameraaccess.BatteryStatusHolder;

/**
 * Stops playback and shows the low-battery dialog when the level is under 5 and no charger
 * is reported (-1).
 */
final class BatteryLowHandler extends Handler {

    BatteryLowHandler(MainActivity mainActivity){
        this.activity = mainActivity;
    }

    public void handleMessage(Message msg){
        int level = BatteryStatusHolder.getInstance().getLevel();
        int plugged = BatteryStatusHolder.getInstance().getPlugged();
        if(plugged == -1 && level < 5){
            // Skipped while an error dialog is already shown.
            if(!activity.errorShown){
                MainActivity.setErrorShown(activity);
                activity.showErrorDialog(R.string.MSG_MOBLE_LITTLE_BATTERY);
            }
        }
    }

    final MainActivity activity;
}
