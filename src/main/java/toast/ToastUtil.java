package toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts with the application context that {@link #init} was given (BaseActivity
 * gives it in onCreate). Call it on the main thread.
 */
public class ToastUtil {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void show(String text) {
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
    }
}
