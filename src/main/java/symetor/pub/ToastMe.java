/*
 * Shows a toast at once, from a string resource or plain text; duration takes Toast.LENGTH_SHORT
 * or LENGTH_LONG.
 */
package symetor.pub;

import android.content.Context;
import android.widget.Toast;

public class ToastMe {
	public static void showToast(Context ctx, int resId, int duration) {
		Toast.makeText(ctx, resId, duration).show();
	}

	public static void showToast(Context ctx, String text, int duration) {
		Toast.makeText(ctx, text, duration).show();
	}
}
