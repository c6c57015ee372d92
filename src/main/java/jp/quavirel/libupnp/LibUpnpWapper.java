/*
 * Wraps a native UPnP library that is loaded when the class initializes, behind one lazily created
 * shared instance whose synchronized methods forward to native calls. startSearch stores the
 * Handler that results are posted to. callBackGetLiveStreamingInfo turns each reported device into
 * a LiveStreamInfo and posts it as a Message. finish clears the Handler, so later reports are
 * built but never posted.
 */
package jp.quavirel.libupnp;

import android.os.Handler;
import android.os.Message;

/**
 * C言語のライブラリをラップするクラスです。<br />
 * TCPServerとUPnPとの通信を行います。
 *
 */
public class LibUpnpWapper {
	
	/**
	 * Volatile because the callback reads it without the lock, so it must see the latest value set
	 * by startSearch or cleared by finish; null means results are dropped.
	 */
	volatile Handler handler = null;
	
	static LibUpnpWapper instance = null;
	
	/**
	 * コンストラクタです。
	 */
	private LibUpnpWapper() {
		
	}
	
	/**
	 * Singletonパターン
	 * @return Singletonインスタンス
	 */
	public synchronized static LibUpnpWapper getInstance() {
		// Runs under the class lock, so concurrent first calls share one instance.
		if (instance == null) {
			instance = new LibUpnpWapper();
		}
		
		return instance;
	}
	
	/**
	 * Singletonインスタンスを開放します。
	 */
	public synchronized static void releaseInstance() {
		if (instance != null) {
			// Only the static reference is dropped, so the next getInstance builds a fresh
			// instance while existing holders keep the old one.
			instance = null;
		}
	}
	
	/**
	 * UPnPの初期化をします。
	 * @param iona IONAネットワークを指定します。
	 * @param ionb IONBネットワークを指定します。
	 * @param ionc IONCネットワークを指定します。
	 * @param iond IONDネットワークを指定します。
	 * @return ネイティブ側の結果
	 */
	public final synchronized int init(byte iona, byte ionb, byte ionc, byte iond) {
		return UpnpInitJNI(iona, ionb, ionc, iond);
	}
	native int UpnpInitJNI(byte iona, byte ionb, byte ionc, byte iond);
	
	/**
	 * デバイス探索を開始します。<br />
	 * 引数のHandlerに結果をMessageで通知します。<br />
	 * LiveStreamInfoオブジェクトの格納されたMessageが結果です。<br />
	 * what == 1: デバイス情報あり<br />
	 * what == 2: 番組無し(タイトルとキャッシュ情報のみ)<br />
	 * @param handler 結果の通知先
	 * @return ネイティブ側の結果
	 */
	public final synchronized int startSearch(Handler handler) {
		// Stored before the native search starts, so results reported right away already have a
		// target.
		this.handler = handler;
		return StartSearchAsyncJNI();
	}
	native int StartSearchAsyncJNI();
	
	/**
	 * 指定したudnのデバイスを削除します。
	 * @param udn
	 */
	public final synchronized void removeDevice(String udn) {
		RemoveDeviceJNI(udn);
	}
	native void RemoveDeviceJNI(String udn);
	
	/**
	 * UPnPの利用をやめます。UpnpInitで初期化しない限り、以降UPnPは使えません。
	 */
	public final synchronized void finish() {
		// Cleared before native shutdown, so reports arriving during shutdown are not posted.
		handler = null;
		UpnpFinishJNI();
	}
	native void UpnpFinishJNI();
	
	/**
	 * デバイスを見つけた時のコールバック関数です。
	 * @param mediaServerInfoURL
	 * @param mediaServerInfoTitle
	 * @param mediaServerInfoUdn
	 * @param mediaServerInfoDescription
	 * @param mediaServerInfoIcon
	 * @param mediaServerInfoExplorerVerison
	 * @param mediaServerInfoHasVideo
	 * @param mediaServerInfoCacheControl
	 */
	void callBackGetLiveStreamingInfo(
			String mediaServerInfoURL,
			String mediaServerInfoTitle,
			String mediaServerInfoUdn,
			String mediaServerInfoDescription,
			String mediaServerInfoIcon,
			String mediaServerInfoExplorerVerison,
			boolean mediaServerInfoHasVideo,
			int mediaServerInfoCacheControl) {
		// Read once, so that a finish on another thread between the check and the send is safe.
		final Handler handler = this.handler;

		// 番組無しとして通知
		if (!mediaServerInfoHasVideo && mediaServerInfoURL == null) {
			// This branch is taken only when there is no video and no URL; what 2 carries just the
			// title and cache timing, e.g. a cache value of 1800 becomes 1800000 ms.
			if (handler != null) {
				LiveStreamInfo livestreamInfo = new LiveStreamInfo();
				Message message = new Message();
				message.what = 2;
				livestreamInfo.title = mediaServerInfoTitle;
				livestreamInfo.timeoutMillis = mediaServerInfoCacheControl * 1000;
				livestreamInfo.receivedAt  = System.currentTimeMillis();
				message.obj = livestreamInfo;
				handler.sendMessage(message);
			}
		} else {
			LiveStreamInfo livestreamInfo = new LiveStreamInfo();
			livestreamInfo.url = mediaServerInfoURL;
			livestreamInfo.title = mediaServerInfoTitle;
			livestreamInfo.description = mediaServerInfoDescription;
			livestreamInfo.imageUrl = mediaServerInfoIcon;
			livestreamInfo.live = mediaServerInfoHasVideo;
			livestreamInfo.streamId = mediaServerInfoExplorerVerison;
			livestreamInfo.timeoutMillis = mediaServerInfoCacheControl * 1000; // ms変換
			livestreamInfo.receivedAt  = System.currentTimeMillis();
			livestreamInfo.timer = null;
			livestreamInfo.timerTask = null;
			// For example, a udn of "uuid:00000000-0000-0000-0002-abc" gives 86, any other
			// non-null udn gives 56, and null gives -1.
			if (null == mediaServerInfoUdn) {
				livestreamInfo.deviceType = -1;
			} else if (mediaServerInfoUdn.startsWith("uuid:00000000-0000-0000-0002-")) {
				livestreamInfo.deviceType = 86;
			} else {
				livestreamInfo.deviceType = 56;
			}

			if (handler != null) {
				Message message = new Message();
				message.what = 1;
				message.obj = livestreamInfo;
				handler.sendMessage(message);
			}
		}
	}

	
    static {
        // Loading in the static initializer binds the native methods before any instance exists;
        // if the library is missing, the class fails to initialize.
        System.loadLibrary("upnp_jni");
    }
}
