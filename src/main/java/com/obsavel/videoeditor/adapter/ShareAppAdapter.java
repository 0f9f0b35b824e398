/*
 * Binds a list of ShareItem entries to cells with an icon and a name. Taps and long presses go to
 * one listener, along with the item, the view and its current adapter position.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.tool.ShareItem;

import java.util.List;

/** The result page's grid of apps to share the video to. */
public class ShareAppAdapter extends RecyclerView.Adapter<ShareAppAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(ShareItem item, View view, int position);

        void onItemLongClick(ShareItem item, View view, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_share_app_icon);
            name = view.findViewById(R.id.tv_share_app_name);
        }
    }

    private final Context context;
    private final List<ShareItem> items;
    /**
     * Null until set; taps and long presses then do nothing.
     */
    private OnItemClickListener listener;

    public ShareAppAdapter(Context context, List<ShareItem> items) {
        this.context = context;
        // Keeps the caller's list itself, so getItemCount follows its size, though changes still
        // need a notify call to redraw.
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_share_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final ShareItem item = items.get(position);
        // -1 marks an item with no resource id, so its icon drawable is shown instead.
        if (item.iconRes != -1) {
            holder.icon.setImageResource(item.iconRes);
        } else {
            holder.icon.setImageDrawable(item.icon);
        }
        holder.name.setText(item.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time rather than at bind time, since items can
                    // move after binding. It is -1 (NO_POSITION) while the cell is being removed.
                    listener.onItemClick(item, v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(item, v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press even with no listener, so no ordinary
                // click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
