/*
 * Shows Snackbar messages from string resources or text on a given view, with short, long or
 * indefinite duration. Argument order differs: showShort takes the string id first, and the others
 * take the view first.
 */
package com.elrifen.jni.util;

import android.graphics.Color;
import android.view.View;

import com.elrifen.home.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * 消息框工具类.
 *
 */
public final class SnackbarUtils {

		public static void showShort(int strId, View attachView) {
				showMessage(attachView, AppUtils.getString(strId), Snackbar.LENGTH_SHORT); // 持续时间短.
		}

		public static void showIndefinite(int strId, View attachView) {
				Snackbar.make(attachView, AppUtils.getString(strId), Snackbar.LENGTH_INDEFINITE).show();
		}

		public static void showMessage(View view, CharSequence message, int length) {
				Snackbar.make(view, message, length)
						.show(); // 消息框.
		}

		public static void showLong(View view, int strId) {
				showMessage(view, AppUtils.getString(strId), Snackbar.LENGTH_LONG); // 持续时间长.
		}

		/**
		 * Long duration with an OK action in yellow text that calls the given listener.
		 */
		public static void showWithAction(View view, int formatId, View.OnClickListener listener) {
				Snackbar.make(view, AppUtils.getString(formatId), Snackbar.LENGTH_LONG)
						.setAction(AppUtils.getString(R.string.common_ok), listener) // 设置事件监听.
						.setActionTextColor(Color.YELLOW) // 设置颜色.
						.show(); // 消息框.
		}
}
