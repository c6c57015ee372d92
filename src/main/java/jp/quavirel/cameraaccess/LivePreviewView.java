/*
 * A SurfaceView whose surface is handed to LiveStreamingRemoteControl for video output. When the
 * surface is created, a SurfaceAttachTask on a new thread passes it to initVideoView. Size changes
 * reach resizeVideoView only in OMX codec mode. Destroying the surface clears thread and calls
 * terminateVideoView, and run() also calls it once its loop ends because thread became null.
 */
package jp.quavirel.cameraaccess;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Process;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class LivePreviewView extends SurfaceView
		implements
			SurfaceHolder.Callback, Runnable {

	private static final String TAG = LivePreviewView.class.getSimpleName();

	SurfaceHolder surfaceHolder = null;
	private Thread thread = null;
	private int frameCount = 0;
	private Boolean running = false;

	private final boolean enabledFlag = false;
	private final int scaleX = 1;
	private final int scaleY = 1;

	// コンストラクタ
	public LivePreviewView(Context context) {
		super(context);

		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setFormat(PixelFormat.YCbCr_420_SP);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	@Override
	public void run() {
		Process.myTid();
		while (thread != null) {
			running.booleanValue();
		}
		LiveStreamingRemoteControl.getInstance().terminateVideoView();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Takes the view's position in its window together with the new width and height, so the
		// video view is placed over this view's area.
		int[] locate = new int[2];
		this.getLocationInWindow(locate);
		int x = locate[0];
		int y = locate[1];

		if (LiveStreamingRemoteControl.getInstance().IsOMXCodecMode())
		{
			LiveStreamingRemoteControl.getInstance().resizeVideoView(x,y,width,height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// サーフェスを渡すスレッドを生成・スタート
		new Thread(new SurfaceAttachTask(this)).start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 描画スレッドを破棄
		Thread moribund = thread;
		thread = null;			
		LiveStreamingRemoteControl.getInstance().terminateVideoView();
	}
}
