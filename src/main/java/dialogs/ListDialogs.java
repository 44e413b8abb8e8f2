package dialogs;

/**
 * Holds the item listener of the list dialogs, such as BottomSelectDialogButtonStyle.
 */
public class ListDialogs {
    public interface OnItemClickListener {
        /** The tapped item's position, from 0. */
        void onClick(int position);
    }
}
