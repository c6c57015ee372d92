/*
 * Selects the 5-second self-timer. It shows "5" and the matching icon when those views exist,
 * stores 5 in selfTimerSetting and dismisses the timer popup.
 */
package jp.co.quavirel.cameraaccess;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class SelfTimer5ClickListener implements View.OnClickListener {
    final MainActivity activity;

    SelfTimer5ClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public final void onClick(View v) {
        // If either view is absent it is simply left out; the stored setting does not depend on
        // the views.
        TextView textview = activity.rootView.findViewById(R.id.self_timer_count);
        ImageView imageview = activity.rootView.findViewById(R.id.self_timer_icon);
        if(textview != null) {
            textview.setText("5");
            textview.setVisibility(View.VISIBLE);
        }
        if(imageview != null) {
            imageview.setImageResource(R.drawable.timer_icon_5);
            imageview.setVisibility(View.VISIBLE);
        }
        activity.selfTimerSetting = 5;
        activity.selfTimerPopup.dismiss();
    }
}
