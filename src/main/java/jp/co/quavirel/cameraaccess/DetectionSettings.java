/*
 * Sound detection thresholds and timings, plus live detection state that SoundDetectListener
 * updates.
 */
package jp.co.quavirel.cameraaccess;

/**
 * 音検知に関する条件を含むクラス
 *
 */
public final class DetectionSettings {
	//サンプリング間隔(ms)
	public int intervalMs = 500;

	/** 感度 db */
	public int level = defaultLevel;
	/** デフォルト閾値 */
	public static int defaultLevel = -5;
	/** 検知回数の上限 */
	public int count = 3;
	/** 音量判定の集計期間(ms) */
	public int windowMs = 1000;
	/** 連続稼働判定時間(ms) */
	public int minDurationMs = 150;
	/** 連続稼働期間(ms) */
	public int maxDurationMs = 1000;

	/**
	 * True while the volume stays at or above level.
	 */
	public boolean detected = false;
	public int detectCount = 0;

	public long startTime = 0;

	/**
	 * Clears only the live state; the thresholds keep their values.
	 */
	public final void reset() {
		detected = false;
		detectCount = 0;
		startTime = 0;
	}
}
