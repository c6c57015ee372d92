/*
 * Background thread that downloads one thumbnail over HTTP, decodes it and posts it to a handler
 * as a what 100 message holding the cache key and the bitmap. A URL or I/O failure, or an image
 * that cannot be decoded, produces no message.
 */
package jp.co.quavirel.cameraaccess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * サムネイル画像の取得<br>
 * 
 */
final class ThumbnailLoader extends Thread {
	String cacheKey;
	Uri uri;
	Handler handler;
	final DeviceListActivity activity;

	public ThumbnailLoader(DeviceListActivity activity, Handler handler, Uri thumbnailUri, String streamInfoUrl) {
		super();
		this.activity = activity;
		this.handler = handler;
		this.uri = thumbnailUri;
		this.cacheKey = streamInfoUrl;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		Bitmap bitmap = null;

		try {
			// Goes through java.net.URL, so the Uri must be an absolute URL; a malformed one ends
			// in the catch.
			URL url = new URL(this.uri.toString());
			HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
			if (null != httpcon) {
				httpcon.connect();
				InputStream is = httpcon.getInputStream();
				if (null != is) {
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				}
				httpcon.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			bitmap = null;
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}

		if (null != bitmap) {
			// The key travels with the bitmap so the receiver can tell which stream it belongs to.
			Object obj[] = { this.cacheKey, bitmap};
			if (null != this.handler) {
				Message msg = new Message();
				msg.what = 100;
				msg.obj = obj;
				this.handler.sendMessage(msg);
			} else {
				// With no handler to take ownership, the bitmap is recycled.
				bitmap.recycle();
			}
		}
	}
}
