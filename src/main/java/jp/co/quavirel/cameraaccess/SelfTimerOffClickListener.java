/*
 * Turns the self-timer off. It resets the timer button icon, hides the count text and icon if
 * present, sets selfTimerSetting to 0 and closes the popup.
 */
package jp.co.quavirel.cameraaccess;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class SelfTimerOffClickListener implements View.OnClickListener {
    final MainActivity activity;

    SelfTimerOffClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public final void onClick(View v) {
        activity.setTimerButtonIcon(R.drawable.timer_btn_0);
        TextView textview = activity.rootView.findViewById(R.id.self_timer_count);
        ImageView imageview = activity.rootView.findViewById(R.id.self_timer_icon);
        // INVISIBLE rather than GONE keeps the hidden views' layout space, so the surrounding
        // layout does not shift.
        if(textview != null)
            textview.setVisibility(View.INVISIBLE);
        if(imageview != null)
            imageview.setVisibility(View.INVISIBLE);
        activity.selfTimerSetting = 0;
        activity.selfTimerPopup.dismiss();
    }
}
