/*
 * Shows the clips of an editing timeline as square tiles, sized so four fit across the screen.
 * Each tile has a Glide thumbnail, an index label, a duration for video clips, an optional text
 * badge and a clickable indicator. Built row views are cached per position in viewCache: the
 * overridden notifyDataSetChanged discards the whole cache, while setHighlight drops only two
 * entries. moveItem reorders clips in place, reports the move to the ItemListener and hides the
 * target tile on its next build. Indicator taps go to the plain click listener when one is set,
 * and to the ItemListener otherwise.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;

import app.common.ImageRotator;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.resid.DimenResIds;
import app.resid.DrawableRes;
import app.resid.IdRes;
import app.resid.LayoutIds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.obsavel.libenjoyvideoeditor.util.SystemUtility;
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData;

public class TimelineAdapter extends BaseAdapter {

    public List clips;
    /**
     * Set by moveItem and cleared when getView hides the tile at targetPosition, so the tile is
     * hidden only once per move.
     */
    public boolean justMoved = false;
    public int pinnedPosition = -1;
    private Context context;
    private ItemListener listener;
    private DisplayMetrics metrics;
    private boolean showIndicator = true;
    /**
     * A value of -1 means no tile is highlighted. It is compared with each position only while
     * selectionMode is on.
     */
    private int highlightedPosition = -1;
    private FrameLayout.LayoutParams itemParams;
    private RelativeLayout.LayoutParams imageParams;
    private RelativeLayout.LayoutParams badgeParams;
    /**
     * A value of -1 means the selection overlay keeps the layout's own background.
     */
    private int backgroundRes = -1;
    private View.OnClickListener clickListener;
    private boolean selectionMode;
    /**
     * Stores the position of the last indicator tap handed to clickListener.
     */
    private int clickedPosition = -1;
    private int targetPosition;
    private boolean showTextBadge = false;
    // Row views are kept per position until the next notifyDataSetChanged()
    private Map viewCache = new HashMap();
    private boolean skipReveal = false;
    private final View.OnClickListener badgeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Position 0 is ignored here and is handled only by selectAt. When both are set,
            // clickListener takes precedence over the ItemListener.
            int position = (Integer) view.getTag();

            if (position == 0) {
                return;
            }
            if (clickListener != null) {
                clickedPosition = position;
                clickListener.onClick(view);
            } else if (listener != null) {
                listener.onItemClicked(position);
            }
        }
    };

    public TimelineAdapter(Context context) {
        this.context = context;
        Resources resources = context.getResources();
        metrics = resources.getDisplayMetrics();
        int marginOuter = resources.getDimensionPixelOffset(DimenResIds.clipOuterMargin);
        int quarterMargin = resources.getDimensionPixelOffset(DimenResIds.clipInnerMargin);

        // Four columns share five outer margins. On a 1080px screen with a 12px margin, each tile
        // is (1080 - 60) / 4 = 255px. With an 8px inner margin, the thumbnail is 255 - 16 = 239px.
        // These param objects are shared by every row.
        int width = (metrics.widthPixels - marginOuter * 5) / 4;
        itemParams = new FrameLayout.LayoutParams(width, width);

        int inner = width - quarterMargin * 2;

        imageParams = new RelativeLayout.LayoutParams(inner, inner);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The duration strip spans the thumbnail width, sits at the bottom centre and is raised by
        // one inner margin.
        badgeParams = new RelativeLayout.LayoutParams(inner, resources.getDimensionPixelOffset(DimenResIds.clipDurationHeight));
        badgeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        badgeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        badgeParams.bottomMargin = quarterMargin;
        if(viewCache == null) viewCache = new HashMap();
    }

    public void removeAt(int fromPosition) {
        // An index at or past the end is ignored, but the cache is still cleared and the list
        // redrawn.
        if (clips != null && fromPosition < clips.size()) {
            clips.remove(fromPosition);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Moving backward inserts at the target and removes the original, which is now one place
     * further on. For example, moving from 4 to 1 adds the clip at 1 and removes index 5. The
     * bounds checks run after the insert, so the size already counts the copy.
     */
    public void moveItem(int fromPosition, int toPosition) {
        this.targetPosition = toPosition;
        MediaClip clip = getItem(fromPosition);

        // Moving forward inserts after the target, then removes the original, which is still at
        // fromPosition. A toPosition of -1 inserts at 0, which shifts the original to fromPosition + 1.
        if (toPosition == -1 || fromPosition < toPosition) {
            clips.add(toPosition + 1, clip);
            if (fromPosition > -1 && fromPosition < clips.size()) {
                clips.remove(toPosition == -1 ? fromPosition + 1 : fromPosition);
            }
        } else {
            clips.add(toPosition, clip);
            if (fromPosition > -1 && fromPosition < clips.size()) {
                clips.remove(fromPosition + 1);
            }
        }
        justMoved = true;
        if (listener != null) {
            listener.onItemMoved(this, fromPosition, toPosition);
        }
        this.notifyDataSetChanged();
    }

    public List getItems() {
        return clips;
    }

    @Override
    public MediaClip getItem(int position) {
        // Returns null for a null list, a negative position or a position past the end, instead of
        // throwing.
        return clips != null && position >= 0 && clips.size() > 0 && clips.size() > position ? (MediaClip) clips.get(position) : null;
    }

    @Override
    public int getCount() {
        return clips == null ? 0 : clips.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        ViewHolder holder = null;
        // A cached view is returned as it is, and convertView is ignored. Rows with no clip and
        // the add tile are never stored, so they are built again on every call.
        if (!viewCache.containsKey(position)) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(LayoutIds.clipItem, parent, false);
            holder.container = (RelativeLayout) rowView.findViewById(IdRes.clipContainer);
            holder.thumbnail = (ImageView) rowView.findViewById(IdRes.clipThumbnail);
            holder.selectionOverlay = (ImageView) rowView.findViewById(IdRes.clipSelectionOverlay);
            holder.indexLabel = (TextView) rowView.findViewById(IdRes.clipIndex);
            holder.indicator = (ImageView) rowView.findViewById(IdRes.clipIndicator);
            holder.badge = (ImageView) rowView.findViewById(IdRes.clipTextBadge);
            holder.durationLabel = (TextView) rowView.findViewById(IdRes.clipDuration);
            holder.durationContainer = (RelativeLayout) rowView.findViewById(IdRes.clipDurationContainer);

            holder.container.setLayoutParams(itemParams);
            holder.thumbnail.setLayoutParams(imageParams);
            holder.selectionOverlay.setLayoutParams(imageParams);
            holder.durationContainer.setLayoutParams(badgeParams);

            if (backgroundRes != -1) {
                holder.selectionOverlay.setBackgroundResource(backgroundRes);
            }
            if (showIndicator) {
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.GONE);
            }

            // This is read only when a row is built. A cached row keeps its selected state until
            // its cache entry is dropped.
            if (selectionMode && highlightedPosition == position) {
                holder.selectionOverlay.setSelected(true);
            } else {
                holder.selectionOverlay.setSelected(false);
            }

            holder.badge.setVisibility(View.GONE);

            MediaClip clip = getItem(position);
            if (clip != null) {
                // The badge stays hidden unless showTextBadge is on and the clip has at least one
                // text entry.
                if (showTextBadge) {
                    if (clip.getTextList().size() > 0) {
                        holder.badge.setVisibility(View.VISIBLE);
                    } else {
                        holder.badge.setVisibility(View.GONE);
                    }
                }

                // A clip with addMadiaClip set to 1 is the add tile: it gets a fixed icon, no
                // indicator, no duration and no indicator click handler.
                if(clip.addMadiaClip == 1) {
                    holder.thumbnail.setImageResource(DrawableRes.addClipIcon);
                    holder.indicator.setVisibility(View.GONE);
                    holder.durationLabel.setVisibility(View.GONE);
                } else {
                    String thumb = clip.path;
                    // Images get their stored rotation and no duration strip. Videos show the
                    // duration in minutes and seconds, falling back to 00:00 if formatting throws
                    // NumberFormatException.
                    if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                        ImageRotator.rotateView(clip.video_rotate, holder.thumbnail);
                        holder.durationContainer.setVisibility(View.GONE);
                    } else if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                        try {
                            holder.durationContainer.setVisibility(View.VISIBLE);
                            holder.durationLabel.setText(SystemUtility.getTimeMinSecNoMilliFormt(clip.getDuration()));
                        } catch (NumberFormatException e) {
                            holder.durationLabel.setText("00:00");
                            e.printStackTrace();
                        }
                    }

                    Glide.with(context).load(thumb).placeholder(DrawableRes.imagePlaceholder).error(DrawableRes.imagePlaceholder).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.thumbnail);
                    holder.indexLabel.setText(position + "");

                    holder.indicator.setTag(position);
                    holder.indicator.setOnClickListener(badgeClickListener);
                    // Only the first build of the target tile after a move is hidden, and only
                    // when skipReveal is off. justMoved is cleared so later builds show the tile.
                    if (justMoved && position == targetPosition && !skipReveal) {
                        rowView.setVisibility(View.INVISIBLE);
                        justMoved = false;
                    }

                    viewCache.put(position, rowView);
                }
            }
        } else {
            rowView = (View) viewCache.get(position);
        }
        return rowView;
    }

    public void selectAt(int position) {
        // Acts only for position 0, and only when an ItemListener is set. If a click listener is
        // also set, that listener is called with a null view.
        if (position == 0 && listener != null) {
            if (clickListener != null) {
                clickedPosition = position;
                clickListener.onClick(null);
            } else {
                listener.onItemClicked(position);
            }
        }
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setItems(List items) {
        this.clips = items;
        this.notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        this.notifyDataSetChanged();
    }

    /**
     * The refresh clears the cache, because indicator visibility is applied only when a row is
     * built.
     */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        this.notifyDataSetChanged();
    }

    /**
     * Unlike setShowIndicator, this setter, setSelectionMode and setSkipReveal do not refresh.
     * Their values apply to rows built after the next cache clear.
     */
    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setHighlight(int position) {
        // Drops the cached rows for the old and the new highlight, then calls the base
        // notifyDataSetChanged directly so the override does not wipe the rest. Moving the
        // highlight from 2 to 5 rebuilds only tiles 2 and 5.
        if(viewCache != null){
            viewCache.remove(highlightedPosition);
            viewCache.remove(position);
        }
        this.highlightedPosition = position;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Replacing the map drops every cached row, so each later getView call builds its row from
        // the current state.
        if(viewCache != null){
            viewCache = new HashMap();
        }
        super.notifyDataSetChanged();
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setSkipReveal(boolean skipReveal) {
        this.skipReveal = skipReveal;
    }

    /**
     * Receives a move after clips has already been reordered, and indicator taps when no click
     * listener is set.
     */
    public interface ItemListener {
        void onItemMoved(TimelineAdapter adapter, int fromPosition, int toPosition);

        void onItemClicked(int position);
    }

    private static class ViewHolder {
        RelativeLayout container;
        ImageView thumbnail;
        ImageView selectionOverlay;
        TextView indexLabel;
        ImageView indicator;
        ImageView badge;
        TextView durationLabel;
        RelativeLayout durationContainer;
    }
}
