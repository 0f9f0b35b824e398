/*
 * Renders a horizontal row of music tags from a raw list whose elements must be MusicTag. The
 * first position gets its own background and the bare name; the others get a second background and
 * a '#' prefix, so tags [All, Rock] show 'All' and '#Rock'. Each bind stores the holder on the
 * item view and the tag on the container, which lets a click receiver get from the clicked view
 * back to its MusicTag. Clicks report the layout position through OnTagClickCallback.
 */
package com.obsavel.videoeditor.mvvm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsavel.videoeditor.mvvm.model.bean.MusicTag;

import java.util.List;

import app.resid.DrawableRes;
import app.resid.IdRes;
import app.resid.LayoutIds;

public class MusicTagHeaderAdapter extends RecyclerView.Adapter<MusicTagHeaderAdapter.MyViewHolder> {

  private final LayoutInflater inflater;
  private OnTagClickCallback listener;
  private List tags;

  public MusicTagHeaderAdapter(Context context) {
    this.inflater = LayoutInflater.from(context);
  }


  private void dispatchItemClick(MyViewHolder vh, View view) {
    int position = vh.getLayoutPosition();
    listener.onTagClick(vh.itemView, position);
  }

  @Override
  public void onBindViewHolder(MyViewHolder holder, int position) {
    // The callback receives itemView, so a receiver can cast its tag to MyViewHolder and then read
    // the MusicTag set on container below.
    holder.itemView.setTag(holder);
    MusicTag tag = (MusicTag) tags.get(position);
    if (position == 0) {
      holder.container.setBackgroundResource(DrawableRes.tagHeaderFirst);
      holder.title.setText(tag.getName());
    } else {
      holder.container.setBackgroundResource(DrawableRes.tagHeaderOther);
      holder.title.setText("#" + tag.getName());
    }

    holder.container.setTag(tag);
    bindClickListener(holder);
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(LayoutIds.tagHeaderItem, parent, false);
    MyViewHolder holder = new MyViewHolder(view);
    view.setTag(holder);
    return holder;
  }

  public void setTags(List data) {
    this.tags = data;
    notifyDataSetChanged();
  }

  public void setOnItemClickListener(OnTagClickCallback listener) {
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return tags == null ? 0 : tags.size();
  }

  protected void bindClickListener(MyViewHolder viewHolder) {
    // Only rows bound after setOnItemClickListener get a click handler; earlier rows stay inert
    // until they are rebound.
    if (listener != null) {
      viewHolder.itemView.setOnClickListener(v -> dispatchItemClick(viewHolder, v));
    }
  }

  @Override
  public long getItemId(int position) {
    return position;
  }


  public interface OnTagClickCallback {

    void onTagClick(View view, int position);
  }

  public static class MyViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout container;
    public TextView title;

    public MyViewHolder(View view) {
      super(view);
      this.container = view.findViewById(IdRes.tagContainer);
      this.title = view.findViewById(IdRes.tagTitle);
    }
  }
}
