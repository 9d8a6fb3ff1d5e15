package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the Toasty library: plain platform toasts with the given text, without the icon. */
public class Toasty {

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
