package util;

/**
 * The list screen's name for {@link toast.ToastUtil}.
 */
public class ToastUtil {
    public static void show(String text) {
        toast.ToastUtil.show(text);
    }
}
