/*
 * Draws a cursor bitmap centred on a touch point and, when asked, hides it again after five
 * seconds. show stores the point, loads the bitmap lazily and, with autohide, restarts a Timer.
 * That Timer's HideCursorTask posts to handler, so CursorHideCallback calls hide on the handler's
 * thread instead of the timer thread. hide cancels the timer, recycles the bitmap and redraws.
 * onDraw paints only while both a point and a bitmap are present.
 */
package jp.co.quavirel.cameraaccess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * タッチカーソル
 *
 */
public final class CursorView extends View {
	/** X座標 */
	private int touchX = -1;
	/** Y座標 */
	private int touchY = -1;
	/** カーソルビットマップ */
	private Bitmap cursorBitmap = null;
	/** ビットマップ幅 1/2 */
	private int halfWidth = 0;
	/** ビットマップ高さ 1/2 */
	private int halfHeight = 0;
	/** 表示状態 */
	boolean visible = false;
	/** カーソル非表示タイマー */
	private Timer hideTimer = null;
	/** カーソル非表示タスク */
	private TimerTask hideTask = null;

	/** コンストラクタ */
	public CursorView(Context context) {
		super(context);
	}

	/** ハンドラ */
	Handler handler = new Handler(new CursorHideCallback(this));

	/**
	 * カーソルを非表示にする
	 *
	 */
	public final void hide() {
		// With visible already false, this only resets the coordinates; with visible true, it also
		// drops the bitmap. Either way the cursor is hidden afterwards.
		show(-1, -1, false);
		this.visible = false;

		if (this.hideTask != null) {
			this.hideTask.cancel();
		}
		if (this.hideTimer != null) {
			this.hideTimer.cancel();
		}
		this.hideTimer = null;
		this.hideTask = null;

		if (this.cursorBitmap != null) {
			this.cursorBitmap.recycle();
		}
		this.cursorBitmap = null;
		this.invalidate();
	}

	/**
	 * カーソルを表示する．
	 * 表示状態の場合，画像の更新を行う．自動的に実行する場合，自動で非表示にする．
	 *
	 * @param x x座標
	 * @param y y座標
	 * @param autohide 一定時間後に自動で非表示にするときにtrue
	 */
	public final void show(int x, int y, boolean autohide) {
		this.touchX = x;
		this.touchY = y;
		// Without autohide, a hidden cursor only has its point updated, while a visible one is
		// redrawn at the new point.
		if (!autohide && !this.visible) {
			return;
		}
		this.visible = true;
		// A -1 coordinate means there is no point, so the bitmap is released and reloaded on the
		// next real point.
		if (x == -1 || y == -1) {
			if(this.cursorBitmap != null) {
				this.cursorBitmap.recycle();
			}
			this.cursorBitmap = null;
		} else if (this.cursorBitmap == null) {
			this.cursorBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.touch_ae_cursor);
			if (this.cursorBitmap != null) {
					// The half sizes let onDraw centre the bitmap: a 64x48 image touched at
					// (200,100) is drawn from (168,76).
					this.halfWidth = this.cursorBitmap.getWidth() / 2;
					this.halfHeight = this.cursorBitmap.getHeight() / 2;
			}
		}
		this.invalidate();

		if (autohide) {
			if (this.hideTask != null) {
				this.hideTask.cancel();
			}
			if (this.hideTimer != null) {
				this.hideTimer.cancel();
			}
			// A fresh Timer is needed because a cancelled Timer cannot schedule again; each new
			// touch pushes the hide 5000 ms further out.
			this.hideTimer = new Timer();
			this.hideTask = new HideCursorTask(this);
			this.hideTimer.schedule(this.hideTask, 5000);
		}
	}

	/**
	 * 描画処理
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// Skips drawing until the canvas has a size.
		if (width == 0 || height == 0) {
			return;
		}
		if (this.touchX != -1 && this.touchY != -1 && this.cursorBitmap != null) {
			canvas.drawBitmap(
					this.cursorBitmap,
					this.touchX - this.halfWidth,
					this.touchY - this.halfHeight, null);
		}
	}
}
