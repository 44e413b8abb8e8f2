/*
 * Wraps an AlertDialog so callers attach a confirm or cancel action to its positive or negative
 * button through two one-method callbacks instead of the platform click listener.
 */
package widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A title, a message and two buttons: setTitle, setMessage, setPositiveButton, setNegativeButton.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public void setPositiveButton(String text, final PositiveCallback callback) {
        // The dialog and button arguments the listener receives are dropped; only the callback
        // runs.
        setButton(BUTTON_POSITIVE, text, (dialog, which) -> callback.onConfirm());
    }

    public void setNegativeButton(String text, final NegativeCallback callback) {
        setButton(BUTTON_NEGATIVE, text, (dialog, which) -> callback.onCancel());
    }

    public interface PositiveCallback {
        void onConfirm();
    }

    public interface NegativeCallback {
        void onCancel();
    }
}
