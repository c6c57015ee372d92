/*
 * Turns touch AE on: marks it enabled, hides the tapped button, clears the touch point and
 * timestamp, resets the remote camera's AE value and point when it is ready, and refreshes the
 * touch AE controls.
 */
package jp.co.quavirel.cameraaccess;

import android.view.View;

import jp.quavirel.cameraaccess.RemoteController;

/**
 * メイン画面のタッチAEの「ポイント初期化リスナーボタン」が押下された後の処理.
 */
final class MainTouchAeEnableClickListener implements View.OnClickListener
{
	/** メイン画面. */
	final MainActivity activity;

	/**
	 * コンストラクタ.
	 */
	MainTouchAeEnableClickListener(final MainActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * {@inheritDoc} .
	 */
	@Override
	public final void onClick(final View view)
	{
		// タッチAEを有効にする.
		this.activity.touchAeEnabled = true;
		// The touch AE off button hides itself once pressed, and touch AE stays enabled.
		view.setVisibility(View.GONE);

		// Timestamp 0 clears the time that the up and down listeners record on each change.
		this.activity.touchTimestamp = 0;
		// -1,-1 means no point is chosen. The controller receives the same point with an AE
		// value of 0.
		this.activity.touchPoint.set(-1, -1);

		RemoteController controller = RemoteController.getInstance();
		if (controller != null && controller.isInitialized())
		{
			controller.setAeValue(0);
			controller.setTouchPosition(
					this.activity.touchPoint.x,
					this.activity.touchPoint.y);
		}

		// Visibility and text are refreshed even when no controller is ready, so the screen shows
		// touch AE as enabled regardless.
		this.activity.updateTouchAeVisibility();
		this.activity.updateTouchAeText();
	}
}
