/*
 * Turns touch AE off: clears the activity's touch state, hides the focus marker, sends an AE value
 * and an unset point to the remote camera when it is ready, and refreshes the touch AE controls.
 */
package jp.co.quavirel.cameraaccess;

import android.view.View;

import jp.quavirel.cameraaccess.RemoteController;

/**
 * メイン画面のタッチAEの「ポイント初期化リスナーボタン」が押下された後の処理.
 */
final class MainTouchAeDisableClickListener implements View.OnClickListener
{
	/** メイン画面. */
	final MainActivity activity;

	/**
	 * コンストラクタ.
	 */
	MainTouchAeDisableClickListener(final MainActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * {@inheritDoc} .
	 */
	@Override
	public final void onClick(final View view)
	{
		// タッチAEを無効にする.
		this.activity.touchAeEnabled = false;
		// touchTimestamp and touchPoint are reset even when no controller is available, so the
		// screen state changes regardless of the camera.
		this.activity.touchTimestamp = 0;
		this.activity.touchPoint.set(-1, -1);
		// touchFocusView may be absent, so it is cleared only when set.
		if (this.activity.touchFocusView != null)
		{
			this.activity.touchFocusView.hide();
		}
		RemoteController controller = RemoteController.getInstance();
		if (controller != null && controller.isInitialized())
		{
			// Unlike enabling, which sends 0, disabling sends -100 together with point -1,-1 while touch
			// AE is off.
			controller.setAeValue(-100);
			controller.setTouchPosition(-1, -1);
		}
		// Visibility is refreshed last, after touchAeEnabled is false, so it reflects the disabled
		// state.
		this.activity.updateTouchAeVisibility();
	}
}
