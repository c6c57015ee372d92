package jp.quavirel.cameraaccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Tracks removable media state in MediaStateHolder while capture modes pass.
 */
public class MediaEjectReceiver extends BroadcastReceiver {
    private static final String TAG = MediaEjectReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // キャプチャリング状態をチェックします。
        if (!CaptureModeChecker.checkModes()) {
            return;
        }

        // 外部ストレージ (SDカードなど) が取り外されたことを検知します。
        if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
            // Eject turns the flag on and unmounted turns it off; any other action leaves it
            // unchanged.
            MediaStateHolder.getInstance().setEjected(true);
        }

        if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
            Log.v(TAG, "ACTION_MEDIA_UNMOUNTED");
            MediaStateHolder.getInstance().setEjected(false);
        }

        // The label is updated and observers are notified for every broadcast, with null when the
        // intent has no data URI.
        String mediaPath = null;
        Uri uri = intent.getData();
        if (null != uri) {
            mediaPath = uri.getPath();
        }

        MediaStateHolder.getInstance().setMediaPath(mediaPath);
        MediaStateHolder.getInstance().notifier.notifyObservers();

        Log.v(TAG, "onReceive() end");
    }
}
