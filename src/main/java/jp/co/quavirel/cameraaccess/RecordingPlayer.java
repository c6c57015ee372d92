/*
 * A MediaPlayer that also carries the file path of a recording, so a prepared listener can read it
 * back through getPath.
 */
package jp.co.quavirel.cameraaccess;

import android.media.MediaPlayer;

final class RecordingPlayer extends MediaPlayer {
    final MainActivity activity;
    String path;

    RecordingPlayer(MainActivity mainActivity) {
        super();
        activity = mainActivity;
    }

    final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }
}
