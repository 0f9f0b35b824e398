/*
 * Feeds a RecyclerView of font rows: each row's icon takes its background from backgroundResIds at
 * the same index, and the row at selectedPosition is marked selected. The row count comes from
 * items, so the resource array must be at least as long as that list. Clicks reach
 * OnItemClickCallback with the row's layout position, but only for rows bound after a listener is
 * set.
 */
package com.obsavel.videoeditor.mvvm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.resid.IdRes;
import app.resid.LayoutIds;

public class DefaultFontAdapter extends RecyclerView.Adapter<DefaultFontAdapter.MyViewHolder> {

  private final LayoutInflater inflater;
  private OnItemClickCallback listener;
  private List items;
  private int[] backgroundResIds;
  /**
   * Row 0 is selected until setSelectedPosition is called; each change rebinds every row.
   */
  private int selectedPosition = 0;

  public DefaultFontAdapter(Context context) {
    this.inflater = LayoutInflater.from(context);
  }


  private void dispatchItemClick(MyViewHolder vh, View view) {
    // The position is read at click time rather than captured at bind, so it follows later inserts
    // or moves.
    int position = vh.getLayoutPosition();
    listener.onItemClick(vh.itemView, position);
  }

  @Override
  public void onBindViewHolder(MyViewHolder holder, int position) {

    // The index comes straight from the position, so an array shorter than items throws here.
    holder.icon.setBackgroundResource(backgroundResIds[position]);
    holder.container.setSelected(selectedPosition == position);

    bindClickListener(holder);
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(LayoutIds.fontItem, parent, false);
    MyViewHolder holder = new MyViewHolder(view);
    view.setTag(holder);
    return holder;
  }

  public void setSelectedPosition(int selectedPosition) {
    this.selectedPosition = selectedPosition;
    notifyDataSetChanged();
  }

  public void setData(List items, int[] backgroundResIds) {
    this.items = items;
    this.backgroundResIds = backgroundResIds;
    notifyDataSetChanged();
  }

  public void setOnItemClickListener(OnItemClickCallback listener) {
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    // A null items list before setData yields zero rows, so onBindViewHolder never reads an unset
    // backgroundResIds.
    return items == null ? 0 : items.size();
  }

  protected void bindClickListener(MyViewHolder viewHolder) {
    if (listener != null) {
      viewHolder.itemView.setOnClickListener(v -> dispatchItemClick(viewHolder, v));
    }
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  public interface OnItemClickCallback {

    void onItemClick(View view, int position);
  }

  public static class MyViewHolder extends RecyclerView.ViewHolder {

    public FrameLayout container;
    public TextView title;
    public ImageView icon;

    public MyViewHolder(View view) {
      super(view);
      this.container = view.findViewById(IdRes.fontItemContainer);
      this.title = view.findViewById(IdRes.fontItemTitle);
      this.icon = view.findViewById(IdRes.fontItemIcon);
    }
  }
}
