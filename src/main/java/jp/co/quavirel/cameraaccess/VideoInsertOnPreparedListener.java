/*
 * Registers a finished recording in the media store once a RecordingPlayer has prepared it. The
 * name, title, modification time, size and path come from the file, and the duration and
 * resolution come from the player. The row is inserted into external video media, and then the
 * player is released.
 */
package jp.co.quavirel.cameraaccess;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaPlayer;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

final class VideoInsertOnPreparedListener implements MediaPlayer.OnPreparedListener {
    final MainActivity activity;

    VideoInsertOnPreparedListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public final void onPrepared(MediaPlayer mp) {
        RecordingPlayer player = (RecordingPlayer)mp;
        ContentResolver resolver = activity.getContentResolver();
        ContentValues content = new ContentValues(5);
        File file = new File(player.getPath());
        String s = file.getName();
        // The name must contain a dot; otherwise lastIndexOf returns -1 and substring throws. For
        // clip.mp4 the title is clip.
        int pos = s.lastIndexOf('.');
        content.put("_display_name", s);
        content.put("title", s.substring(0, pos));
        content.put("datetaken", Long.valueOf(file.lastModified()));
        content.put("mime_type", "video/mp4");
        content.put("_data", file.getPath());
        content.put("_size", Long.valueOf(file.length()));
        content.put("duration", Integer.valueOf(mp.getDuration()));
        // A null locale applies no localisation, so 1920 by 1080 gives 1920x1080 with plain
        // digits.
        s = String.format((Locale)null, "%dx%d", new Object[] {
            Integer.valueOf(mp.getVideoWidth()), Integer.valueOf(mp.getVideoHeight())
        });
        content.put("resolution", s);
        resolver.insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
        // The player is released here, so it cannot be used again after this callback.
        mp.release();
    }
}
