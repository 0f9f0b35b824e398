/*
 * Shows material categories as square tiles, each with a title, a Glide-loaded icon and a badge
 * for updated categories. Items come in through setItems, which replaces the list, or appendItems,
 * which grows it. While a row is bound, a category whose old_code is 0 is passed to upsertCategory
 * on the MusicCategoryDb given to the constructor.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.mvvm.model.bean.MaterialCategory;

import app.common.DensityUtil;
import app.database.MusicCategoryDb;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.resid.DrawableRes;
import app.resid.IdRes;
import resid.IntegerIds;
import app.resid.LayoutIds;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private final MusicCategoryDb listener;
	private List items;

	public CategoryAdapter(Context context, MusicCategoryDb listener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	/**
	 * A null list is ignored. The first non-null list becomes the backing list itself, so later
	 * appends add into that same list object.
	 */
	public void appendItems(List list) {

		if(list == null)
			return;

		if(this.items == null) {
			this.items = list;
			this.notifyDataSetChanged();
			return;
		}

		this.items.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public MaterialCategory getItem(int position) {
		return items != null ? (MaterialCategory) items.get(position) : null;
	}

	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder holder = null;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = inflater.inflate(LayoutIds.categoryItem, parent, false);
			holder.container = (LinearLayout) rowView.findViewById(IdRes.categoryContainer);
			holder.card = (CardView) rowView.findViewById(IdRes.categoryCard);
			holder.imageContainer = (RelativeLayout) rowView.findViewById(IdRes.categoryImageContainer);
			holder.frame = (FrameLayout) rowView.findViewById(IdRes.categoryFrame);
			holder.title = (TextView) rowView.findViewById(IdRes.categoryTitle);
			holder.icon = (ImageView) rowView.findViewById(IdRes.categoryIcon);
			holder.badge = (ImageView) rowView.findViewById(IdRes.categoryBadge);

			rowView.setTag(holder);
			// Each tile side is half the screen width after 30dp is taken off. If 30dp comes to
			// 90px on a 1080px-wide screen, each tile is (1080 - 90) / 2 = 495px square. Sizing
			// runs only on inflation, so recycled rows keep their size.
			int w_s = (device.info.ScreenInfo.INSTANCE.getScreenWidth(context) - DensityUtil.dpToPx(context, 30)) / 2;
			AbsListView.LayoutParams containerParams = new AbsListView.LayoutParams(w_s, w_s);
			holder.container.setLayoutParams(containerParams);
			// The inner frame loses the padding resource on both sides. With padding converting to
			// 15px, 495 becomes 465.
			int padding = DensityUtil.dpToPx(context,context.getResources().getInteger(IntegerIds.categoryItemPadding));
			w_s = w_s - padding * 2;
			RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(w_s, w_s);
			holder.frame.setLayoutParams(imgParams);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		MaterialCategory item = getItem(position);
		holder.title.setText(item.getName());
		Glide.with(context).load(item.getIcon_url()).placeholder(DrawableRes.categoryPlaceholder).error(DrawableRes.categoryPlaceholder).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(holder.icon);

		// An old_code of 0 hides the badge and stores the category. Otherwise the badge shows only
		// when ver_code is higher: ver_code 3 against old_code 2 shows it, and 2 against 2 hides
		// it.
		if (item.getOld_code() == 0) {
			holder.badge.setVisibility(View.GONE);
			listener.upsertCategory(item);
		} else {
			if (item.getVer_code() > item.getOld_code()) {
				holder.badge.setVisibility(View.VISIBLE);
			} else {
				holder.badge.setVisibility(View.GONE);
			}
		}

		return rowView;
	}

	static class ViewHolder {
		TextView title;
		ImageView icon;
		ImageView badge;
		public LinearLayout container;
		public CardView card;
		public RelativeLayout imageContainer;
		public FrameLayout frame;
	}

}
