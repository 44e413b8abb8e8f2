package widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A title, a message and two buttons. It has the room's method names (setTitle, setMessage,
 * setPositiveButton, setNegativeButton) and the adapter's (setTitleText, setMessageText,
 * setConfirmButton, setCancelButton), which hand on to the first set.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public void setPositiveButton(String text, final PositiveCallback callback) {
        setButton(BUTTON_POSITIVE, text, (dialog, which) -> callback.onConfirm());
    }

    public void setNegativeButton(String text, final NegativeCallback callback) {
        setButton(BUTTON_NEGATIVE, text, (dialog, which) -> callback.onCancel());
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setMessageText(String message) {
        setMessage(message);
    }

    public void setConfirmButton(String text, OnConfirmListener listener) {
        setPositiveButton(text, listener);
    }

    public void setCancelButton(String text, OnCancelListener listener) {
        setNegativeButton(text, listener);
    }

    public interface PositiveCallback {
        void onConfirm();
    }

    public interface NegativeCallback {
        void onCancel();
    }

    public interface OnConfirmListener extends PositiveCallback {
    }

    public interface OnCancelListener extends NegativeCallback {
    }
}
