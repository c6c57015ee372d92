/*
 * Runs one step of the blink that ends a sound-operation display for item 2 or 3, chosen by arg1,
 * with arg2 counting the steps. Steps 0 to 4 swap the item's two labels and its icon between
 * dimmed (even step) and normal (odd step). From step 5 the target is cleared, and
 * MainActivity.applySoundOperationStyle restyles the item using the Boolean kept in its layout's
 * tag.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 録音UI表示・非表示切り替えのハンドラ.
 */
final class MainSoundOperationHandler implements Handler.Callback
{
	/**メイン画面.*/
	final MainActivity activity;
	
    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
	MainSoundOperationHandler(MainActivity activity)
	{
		this.activity = activity;
	}
    
	/**
	 * {@inheritDoc}.
	 */
	@Override
	public final boolean handleMessage(final Message msg)
	{
		Boolean isBlink = false;
		// 点滅動作フラグ
		int count = msg.arg2;				// 変化回数(5以上でUIを隠す)
		int selectop = msg.arg1; 		// アクティブな品目

		// Any arg1 other than 2 or 3 leaves op at 0 and finds no views, so a blink step changes
		// nothing.
		int op = 0;
		// 点滅(表示切替)
		if (count < 5)
		{
			// 品目を表す数値
			if (selectop == 2)
			{
				op = this.activity.soundOperation2;
			}
			else if (selectop == 3)
			{
				op = this.activity.soundOperation3;
			}

			// 品目を表すテキストデータ
			TextView text = null;
			if (selectop == 2)
			{
				text = this.activity.rootView.findViewById(R.id.sound_operation_contents_2);
			}
			else if (selectop == 3)
			{
				text = this.activity.rootView.findViewById(R.id.sound_operation_contents_3);
			}
			if (text != null)
			{
				// Steps 0, 2 and 4 dim the item and steps 1 and 3 restore it, so the item is
				// dimmed when step 5 arrives.
				if (count % 2 == 0)
				{
					text.setTextColor(this.activity.getResources().getColor(R.color.text_color_grey_dis));
				}
				else
				{
					text.setTextColor(this.activity.getResources().getColor(R.color.text_color_grey));
				}
			}

			text = null;
			if (selectop == 2)
			{
				text = this.activity.rootView.findViewById(R.id.sound_operation_2);
			}
			else if (selectop == 3)
			{
				text = this.activity.rootView.findViewById(R.id.sound_operation_3);
			}

			if (text != null)
			{
				if (count % 2 == 0)
				{
					text.setTextColor(this.activity.getResources().getColor(R.color.text_color_grey_dis));
				}
				else
				{
					text.setTextColor(this.activity.getResources().getColor(R.color.text_color_grey));
				}
			}

			// 品目に対応する画像
			ImageView image = null;
			if (selectop == 2)
			{
				image = this.activity.rootView.findViewById(R.id.sound_operation_icon_2);
			}
			else if (selectop == 3)
			{
				image = this.activity.rootView.findViewById(R.id.sound_operation_icon_3);
			}
			if (image != null)
			{
				if (count % 2 == 0)
				{
					image.setImageResource(MainActivity.getDisabledSoundIconRes(op));
				}
				else
				{
					image.setImageResource(MainActivity.getSoundIconRes(op));
				}
			}
		}
		// 点滅完了(非表示に設定)
		else
		{
			View soundLayout = null;
			if (selectop == 2)
			{
				soundLayout = this.activity.rootView.findViewById(R.id.sound_operation_linearlayout_2);
			}
			else if (selectop == 3)
			{
				soundLayout = this.activity.rootView.findViewById(R.id.sound_operation_linearlayout_3);
			}
			// The target is cleared even when arg1 names no known item.
			MainActivity.clearSoundOperationTarget(this.activity);
			if (soundLayout != null)
			{
				// A missing layout leaves isBlink false. A layout with no tag yields null here.
				isBlink = (Boolean)soundLayout.getTag();
			}
			MainActivity.applySoundOperationStyle(this.activity, isBlink, msg.arg1);
		}
		// Returning false lets the Handler run its own handleMessage afterwards.
		return false;
	}
}
