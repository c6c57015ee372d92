/*
 * Touch listener that calls MainActivity.showVoiceGuide whenever its view is touched.
 */
package jp.co.quavirel.cameraaccess;

import android.view.MotionEvent;
import android.view.View;

/**
 * メイン画面をタッチした時のイベントの処理.
 */
final class MainSoundOperation2TouchListener implements View.OnTouchListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainSoundOperation2TouchListener(final MainActivity activity)
    {
        this.activity = activity;
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // No action filter is applied, so one tap can call showVoiceGuide several times: for the
        // press, for any moves and for the release.
        this.activity.showVoiceGuide();
        // Returning false leaves the touch unconsumed, so the view's own handling, such as clicks,
        // still runs.
        return false;
    }
	
}
