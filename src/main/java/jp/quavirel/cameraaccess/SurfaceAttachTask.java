/*
 * Hands the view's current surface to LiveStreamingRemoteControl.initVideoView. LivePreviewView
 * starts it on a new thread when its surface is created.
 */
package jp.quavirel.cameraaccess;

final class SurfaceAttachTask implements Runnable {
	
	final LivePreviewView view;
	

	SurfaceAttachTask(LivePreviewView view)
	{
		super();
		
		this.view = view;
	}


	@Override
	public final void run()
	{
		LiveStreamingRemoteControl.getInstance().initVideoView(this.view.surfaceHolder.getSurface());
	}
}
