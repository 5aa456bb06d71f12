/*
 * Stand-in for the Toasty library (es.dmoral.toasty), which no registry serves: each call builds a
 * plain Toast with the given text and length; the icon flag is taken and not drawn.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Unlike the real Toasty, which tints info, success and error toasts in distinct colours, all
 * three here look identical.
 */
public class Toasty {

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
