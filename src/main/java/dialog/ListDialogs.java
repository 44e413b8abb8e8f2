package dialog;

/**
 * The list screen's name for {@link dialogs.ListDialogs}.
 */
public class ListDialogs {
    public interface OnItemClickListener extends dialogs.ListDialogs.OnItemClickListener {
    }
}
