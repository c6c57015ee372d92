package jp.co.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;

import jp.quavirel.cameraaccess.MediaStateHolder;
import jp.quavirel.cameraaccess.RemoteController;

/**
 * Ends a remote recording when the remote save directory is the flag-label folder joined with the
 * app name.
 */
final class RemoteFolderCheckHandler extends Handler{
    final MainActivity activity;

    public void handleMessage(Message msg){
        boolean recording = false;
        String mediaPath = null;
        RemoteController remoteCtrl = RemoteController.getInstance();
        if(remoteCtrl != null) {
            MediaStateHolder mediaStateHolder = MediaStateHolder.getInstance();
            mediaPath = mediaStateHolder.getMediaPath();
            String remoteSaveDir = remoteCtrl.getSaveDirectory();
            String appName = activity.getResources().getString(R.string.app_name);

            // The null and isEjected checks run first. Past them, mediaPath must be non-null and
            // non-empty, or charAt throws. A trailing slash is not doubled: "/a/" and "/a" both
            // give "/a/" plus the app name.
            if(remoteSaveDir != null && MediaStateHolder.getInstance().isEjected() &&
               remoteSaveDir.compareTo(mediaPath.charAt(mediaPath.length()-1) == '/' ?
                                        mediaPath + appName :
            		mediaPath + "/" + appName) == 0) {
                // Nothing happens unless recording. The device session is stopped before the
                // remote recording is ended and the stream error reported.
                recording = remoteCtrl.isRecording();
                if(recording){
                    MainActivity.setPlayingSound(activity);
                    remoteCtrl.endRecording();
                    remoteCtrl.reportStreamError();
                }
            }
        }
    }

    RemoteFolderCheckHandler(MainActivity mainActivity){
        this.activity = mainActivity;
    }
}
