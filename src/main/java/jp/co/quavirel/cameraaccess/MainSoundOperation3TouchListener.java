/*
 * Touch listener that calls MainActivity.showVoiceGuide on every touch event its view receives.
 */
package jp.co.quavirel.cameraaccess;

import android.view.MotionEvent;
import android.view.View;

/**
 * メイン画面をタッチした時のイベントの処理.
 */
final class MainSoundOperation3TouchListener implements View.OnTouchListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainSoundOperation3TouchListener(final MainActivity activity)
    {
        this.activity = activity;
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // Every action counts, so a single tap with press, moves and release calls showVoiceGuide
        // more than once.
        this.activity.showVoiceGuide();
        // The touch is reported, then false is returned so the event keeps going to the view's
        // normal handling.
        return false;
    }
	
}
