package jp.quavirel.libupnp;

import android.graphics.Bitmap;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ライブストリーミングの情報を表現する為のクラス。
 *
 */
public final class LiveStreamInfo {
	
	/**
	 * The discovery callback never sets this, so it stays null there.
	 */
	public Bitmap thumbnail;		// サムネイル
	
	/** UPnPアドレス */
	public String url;
	/** デバイス名 */
	public String title;
	/** 説明 */
	public String description;
	/** アイコンURL */
	public String imageUrl;
	/**
	 *  ライブストリーミング有り:true 
	 *  ライブストリーミング無し:false 
	 */
	public boolean live;
	/**
	 * Filled from the explorer version string passed to the discovery callback.
	 */
	public String streamId;
	/** 
	 * 機種の種類<br>
	 * udnが"uuid:00000000-0000-0000-0002-"で始まる場合:86<br>
	 * それ以外:56<br>
	 * udn無し:-1<br>
	 */
	public int deviceType;
	/** タイムアウト時間(ms) */
	public long timeoutMillis;
	/** Msgを受け取った時間(ms) */
	public long receivedAt;
	/** Timer */
	public Timer timer;
	/** TimerTask */
	public TimerTask timerTask;
	

}
