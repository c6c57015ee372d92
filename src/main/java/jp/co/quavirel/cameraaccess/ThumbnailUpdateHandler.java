/*
 * Shows each new preview frame in the shared snapshot view. The bitmap and rotation arrive in the
 * message bundle, and if no view exists the bitmap is recycled at once. Otherwise the previous
 * bitmap is detached and recycled. A rotation matrix is built once for portrait frames, and the
 * new bitmap is shown.
 */
package jp.co.quavirel.cameraaccess;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import jp.quavirel.cameraaccess.LiveStreamingRemoteControl;

final class ThumbnailUpdateHandler extends Handler{
    final MainActivity activity;

    public void handleMessage(Message msg){
        Bitmap bitmap = null;
        int angle = 0;
        Bundle data = msg.getData();
        if(data != null) {
            bitmap = (Bitmap)data.getParcelable("UPDATE_TUMB_PLAYER");
            angle = data.getInt(LiveStreamingRemoteControl.thumbnailRotationKey);
        }
        // With no view to hold it, the bitmap is recycled to free its memory.
        if(MainActivity.snapshotView == null){
            if(bitmap != null)
                bitmap.recycle();
        } else {
            if(bitmap != null) {
                Drawable oldBitmapDrawable = MainActivity.snapshotView.getDrawable();
                if(oldBitmapDrawable != null && (oldBitmapDrawable instanceof BitmapDrawable)) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable)oldBitmapDrawable;
                    Bitmap oldBitmap = bitmapDrawable.getBitmap();
                    // The old bitmap is detached from the view before it is recycled, since the
                    // view must not draw a recycled bitmap. When the same bitmap arrives again it
                    // is left alone.
                    if(oldBitmap != null && !oldBitmap.equals(bitmap)) {
                        MainActivity.snapshotView.setImageDrawable(null);
                        if(!oldBitmap.isRecycled())
                            oldBitmap.recycle();
                    }
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // For camera model 56 the rotation from the bundle is ignored.
                if(activity.cameraModel == 56)
                    angle = 0;
                // Portrait frames are rotated to fit the thumbnail canvas.
                if(activity.videoMatrix == null && angle != 0 &&
                width < height) {
                    // The matrix is built only once and then reused. Example: a 480x640 frame with
                    // videoWidth 1280 gives scale 2. The frame is centred on the origin and scaled
                    // to 960x1280. It is rotated 90 degrees for angle -1, or 270 otherwise. It is
                    // then moved so its rotated 1280x960 box starts at the origin.
                    float scale = (float)activity.videoWidth / (float)height;
                    float degree = 0.0F;
                    if(angle == -1)
                        degree = 90F;
                    else
                        degree = 270F;
                    activity.videoMatrix = new Matrix();
                    activity.videoMatrix.preTranslate(-width / 2, -height / 2);
                    activity.videoMatrix.postScale(scale, scale);
                    activity.videoMatrix.postRotate(degree);
                    activity.videoMatrix.postTranslate(((float)height * scale) / 2.0F, (scale * (float)width) / 2.0F);
                }
                // The MATRIX scale type is required; otherwise ImageView ignores setImageMatrix.
                if(activity.videoMatrix != null) {
                    MainActivity.snapshotView.setScaleType(android.widget.ImageView.ScaleType.MATRIX);
                    MainActivity.snapshotView.setImageMatrix(activity.videoMatrix);
                }
                MainActivity.snapshotView.setImageBitmap(bitmap);
                MainActivity.snapshotView.invalidate();
            }
        }
    }

    ThumbnailUpdateHandler(MainActivity mainActivity){
        this.activity = mainActivity;
    }
}
