/*
 * Keeps MainActivity's soundOperationState.level in step with the sound level seek bar. Only
 * progress changes are acted on.
 */
package jp.co.quavirel.cameraaccess;

import android.widget.SeekBar;

/**
 * シークバー変更リスナー.
 */
final class MainSoundLevelSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainSoundLevelSeekBarListener(final MainActivity activity)
    {
        // soundOperationState must be non-null whenever progress changes, since each change writes
        // into it. Level runs from -soundLevelMax at progress 0 up to the bar's max minus
        // soundLevelMax.
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onProgressChanged(final SeekBar seekbar,
        final int progress,
        final boolean fromUser)
    {
        // The bar's progress is shifted down by soundLevelMax. With soundLevelMax 10: progress 0
        // gives -10, 10 gives 0, 20 gives 10. Programmatic changes apply too, since fromUser is
        // not checked.
        this.activity.soundOperationState.level = progress - MainActivity.soundLevelMax;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onStartTrackingTouch(final SeekBar seekbar)
    {
        // Nothing to do.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onStopTrackingTouch(final SeekBar seekbar)
    {
        // Nothing to do.
    }

}
