/*
 * Lists music tag groups, each row showing an icon loaded with Glide, the group name and a
 * TagCloudView of tag names prefixed with "#". Tapping a tag opens MaterialMusicActivity with a
 * Bundle describing that tag and the constructor options. The tag background cycles through three
 * drawables by row position.
 */
package app.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obsavel.videoeditor.mvvm.model.bean.MusicAllTag;
import com.obsavel.videoeditor.mvvm.model.bean.MusicTag;
import com.obsavel.videoeditor.mvvm.ui.activity.MaterialMusicActivity;
import com.obsavel.videoeditor.view.TagCloudView;

import app.common.Logger;

import app.resid.DrawableRes;
import app.resid.IdRes;
import app.resid.LayoutIds;

import java.util.ArrayList;
import java.util.List;

public class MaterialMusicAllTagAdapter extends BaseAdapter {
    private Activity activity;
    private List tags;
    private LayoutInflater inflater;
    /**
     * These three values are copied into every Bundle built in openTagMaterials. An isShowAddIcon
     * of 1 also makes the screen open for a result.
     */
    private final Boolean pushOpen;
    private final int isShowAddIcon;
    private final int editorBeatType;

    public MaterialMusicAllTagAdapter(Activity activity, Boolean pushOpen, int isShowAddIcon, int editorBeatType) {
        this.activity = activity;
        this.isShowAddIcon = isShowAddIcon;
        this.editorBeatType = editorBeatType;
        this.inflater = LayoutInflater.from(activity);
        this.tags = new ArrayList();
        this.pushOpen = pushOpen;
    }

    /**
     * 设置界面显示数据
     */
    public void addTagsAndNotify(List tags, boolean isNotify) {
        // A null or empty list is ignored. Entries are appended, and the list view is notified
        // only when isNotify is true.
        if (tags == null || tags.size() <= 0) {
            return;
        }
        this.tags.addAll(tags);
        Logger.error("MaterialMusicAllTagAdapter", "setList() materialLst.size()" + this.tags.size());
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the list view; the caller must refresh it afterwards.
     */
    public void clearList() {
        this.tags.clear();
    }


    @Override
    public int getCount() {
        return tags != null ? tags.size() : 0;
    }

    @Override
    public MusicAllTag getItem(int arg0) {
        return (MusicAllTag) tags.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    public static class TagViewHolder {
        public ImageView iconImage;
        public TextView nameText;
        public TagCloudView tagCloud;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder = null;
        View view = null;
        if (convertView == null) {

            holder = new TagViewHolder();
            view = inflater.inflate(LayoutIds.materialMusicAllTagItem, parent, false);
            holder.iconImage = (ImageView) view
                    .findViewById(IdRes.tagGroupIcon);
            holder.nameText = (TextView) view.findViewById(IdRes.tagGroupName);
            holder.tagCloud = (TagCloudView) view
                    .findViewById(IdRes.tagCloud);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TagViewHolder) view.getTag();
        }
        MusicAllTag musicAllTag = (MusicAllTag) tags.get(position);
        Glide.with(activity).load(musicAllTag.getIcon_url()).placeholder(DrawableRes.musicTagPlaceholder)
                .error(DrawableRes.musicTagPlaceholder)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.iconImage);
        holder.nameText.setText(musicAllTag.getName());
        List<String> taglists = new ArrayList<>();
        // Names are added in getTaglist order, so the index reported by the tag cloud maps
        // straight back to the same MusicTag.
        for (int i = 0; i < musicAllTag.getTaglist().size(); i++) {
            taglists.add("#" + ((MusicTag) musicAllTag.getTaglist().get(i)).getName());
        }
        // Backgrounds repeat every three rows: position 4 gives 4 % 3 = 1, the second background.
        if (position % 3 == 0) {
            holder.tagCloud.setTags(taglists, DrawableRes.tagBackgroundFirst);
        } else if (position % 3 == 1) {
            holder.tagCloud.setTags(taglists, DrawableRes.tagBackgroundSecond);
        } else if (position % 3 == 2) {
            holder.tagCloud.setTags(taglists, DrawableRes.tagBackgroundThird);
        }
        // Set on every bind so that a recycled view captures its current position.
        holder.tagCloud.setOnTagClickListener((int taglistsindex) -> {
            openTagMaterials(position, taglistsindex);
        });
        return view;
    }

    /**
     * Looks the tag up again from tags by position and index, so the list must not change between
     * binding a row and the tap.
     */
    private void openTagMaterials(int position, int tagindex) {
        String _tagName = ((MusicTag) ((MusicAllTag) tags.get(position)).getTaglist()
                .get(tagindex)).getName();
        Bundle bundle = new Bundle();
        bundle.putString("material_music_tag_from", "materialMusicAllTag");
        bundle.putInt("category_type", ((MusicTag) ((MusicAllTag) tags.get(position)).getTaglist()
                .get(tagindex)).getId());
        bundle.putString("categoryTitle", "#" + _tagName);
        bundle.putString("tag_name", _tagName);
        bundle.putBoolean("pushOpen", pushOpen);
        bundle.putInt("is_show_add_icon",
                isShowAddIcon);
        bundle.putInt("editorBeatTypeValue", editorBeatType);
        // An isShowAddIcon of 1 opens the screen for a result with request code 0; any other value
        // starts it normally.
        if (isShowAddIcon == 1) {
            MaterialMusicActivity.startForResult(activity, bundle, 0);
        } else {
            MaterialMusicActivity.start(activity, bundle);
        }
    }
}
