/*
 * Raises the remote camera's AE value by one step per tap, bounded above by
 * MainActivity.maxAeParam.
 */
package jp.co.quavirel.cameraaccess;

import android.view.View;

import jp.quavirel.cameraaccess.RemoteController;

/**
 * メイン画面のタッチAE値を上げるボタンがクリックされた後の処理.リスナー
 */
final class MainTouchAeUpClickListener implements View.OnClickListener
{
	/** メイン画面. */
	final MainActivity activity;

	/**
	 * コンストラクタ.
	 */
	MainTouchAeUpClickListener(final MainActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * {@inheritDoc} .
	 */
	@Override
	public final void onClick(final View view)
	{
		RemoteController controller = RemoteController.getInstance();
		int focus = 0;

		if (controller != null &&
				controller.isInitialized())
		{
			// The value is read from the controller on each tap. For example, with value 1 and
			// maxAeParam 3, taps send 2 and then 3, and a further tap sends nothing.
			focus = controller.getAeValue();
			// Each tap raises the value by one, up to maxAeParam. touchTimestamp and the text
			// update only when the value actually changes.
			if (focus < this.activity.maxAeParam)
			{
				this.activity.touchTimestamp = System.currentTimeMillis();
				focus++;
				controller.setAeValue(focus);
				this.activity.updateTouchAeText();
			}
		}
	}

}
