/*
 * Opens the sound settings page. On click it starts PreferenceActivity again with ACTION_VIEW and
 * a custom data URI. The current recording state, start time, alert flag and camera model go along
 * as extras.
 */
package jp.co.quavirel.cameraaccess;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

final class SoundPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final PreferenceActivity activity;

    SoundPreferenceClickListener(PreferenceActivity preferenceactivity) {
        activity = preferenceactivity;
    }

    public final boolean onPreferenceClick(Preference preference) {
        PreferenceActivity.setSuppressDialog(activity);
        Intent intent = new Intent(activity, jp.co.quavirel.cameraaccess.PreferenceActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("EXTRAS_CURRENT_REC_STATE_ON_CAM",
                        activity.currentRecState);
        intent.putExtra("EXTRAS_STARTING_TIME",
                        activity.startingTime);
        intent.putExtra("EXTRAS_ERROR_STREAMING",
                        PreferenceActivity.alertShown);
        intent.putExtra("EXTRAS_CAMERA_MODEL",
                        activity.cameraModel);
        intent.setData(Uri.parse("preference://soundpreference"));
        activity.startActivity(intent);
        // Returning false reports the click as not consumed by this listener.
        return false;
    }
}
