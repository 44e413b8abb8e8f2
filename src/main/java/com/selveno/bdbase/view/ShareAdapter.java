/*
 * Binds share items to TextViews built in code. onCreateViewHolder makes a centered, padded
 * TextView. onBindViewHolder sets the label, puts the icon above it and attaches a click handler.
 * The handler reads the listener field at tap time, so a listener set after binding still gets
 * taps.
 */
package com.selveno.bdbase.view;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdbase.entity.ShareItem;

import java.util.List;

/**
 * Shows share items as icons with their labels below; a tap reports the item's value.
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ItemHolder> {
    /**
     * Kept as the caller's own list, not a copy; later changes to it show only after the adapter
     * is notified.
     */
    private final List<ShareItem> items;
    private OnItemClickListener listener;

    public ShareAdapter(List<ShareItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        // 16dp in pixels, truncated by the cast: density 2.0 gives 32px, and 1.33 gives 21px
        // rather than 21.28.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        final ShareItem item = items.get(position);
        holder.view.setText(item.getLabel());
        // The arguments are left, top, right, bottom, so the icon sits above the label; 0 means no
        // drawable on that side.
        holder.view.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
        holder.view.setOnClickListener(v -> {
            // With no listener set, a tap does nothing.
            if (listener != null) {
                listener.onClick(item.getValue());
            }
        });
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView view;

        ItemHolder(TextView view) {
            super(view);
            this.view = view;
        }
    }

    public interface OnItemClickListener {
        /** The tapped item's value. */
        void onClick(int position);
    }
}
