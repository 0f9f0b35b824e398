/*
 * Backs a list of promoted apps, each item a MySelfAdResponse.HomeAppListBean held in the raw
 * items list. getView binds each row's icon (loaded by Glide), name, brief and an install-or-open
 * status icon, then attaches a click handler to the row container. A tap on an item whose
 * install_app is 1 records its package name in the AdMySelfControl singleton and opens a store
 * page. Any other value launches the installed app through its launch intent.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdMySelfControl;
import com.obsavel.videoeditor.ads.bean.MySelfAdResponse;

import app.resid.DrawableRes;
import app.resid.IdRes;
import app.resid.LayoutIds;

import java.util.ArrayList;
import java.util.List;

public class AdAppAdapter extends BaseAdapter {

    /**
     * Raw list whose entries are cast to MySelfAdResponse.HomeAppListBean wherever they are read.
     * It is public, so callers can also replace it directly, and no refresh follows.
     */
    public List items = new ArrayList();
    private final Context context;

    public AdAppAdapter(Context context) {
        this.context = context;
    }

    private void onItemClicked(int position, View view) {
        // An install_app value of 1 means not installed. The package name is recorded before the
        // store is opened.
        if (((MySelfAdResponse.HomeAppListBean) items.get(position)).getInstall_app() == 1) {
            AdMySelfControl.getInstance().setHomeClickPackageName(((MySelfAdResponse.HomeAppListBean) items.get(position)).getPackage_name());
            openStore(((MySelfAdResponse.HomeAppListBean) items.get(position)).getClick_url());
        } else {
            launchApp(((MySelfAdResponse.HomeAppListBean) items.get(position)).getPackage_name());
        }
    }

    private void openStore(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        if (VideoEditorApplication.isGooglePlayBuild()) {
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            intent.setData(Uri.parse(url));
        } else {
            intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
        }
        context.startActivity(intent);
    }

    /**
     * Any exception while getting or starting the launch intent is caught and printed, so a failed
     * launch leaves the list as it was.
     */
    private void launchApp(String packageName) {
        try {
            Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list is stored but triggers no refresh. A non-null list replaces items and redraws
     * the rows.
     */
    public void setItems(List list) {
        items = list;
        if (list != null) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        ViewHolder holder = null;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(LayoutIds.adAppItem, parent, false);
            holder = new ViewHolder();
            holder.container = (LinearLayout) rowView.findViewById(IdRes.adAppContainer);
            holder.icon = (ImageView) rowView.findViewById(IdRes.adAppIcon);
            holder.appName = (TextView) rowView.findViewById(IdRes.adAppName);
            holder.brief = (TextView) rowView.findViewById(IdRes.adAppBrief);
            holder.statusIcon = (ImageView) rowView.findViewById(IdRes.adAppStatus);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        Glide.with(context).load(((MySelfAdResponse.HomeAppListBean) items.get(position)).getIcon_url()).placeholder(DrawableRes.imagePlaceholder).into(holder.icon);
        holder.appName.setText(((MySelfAdResponse.HomeAppListBean) items.get(position)).getApp_name());
        holder.brief.setText(((MySelfAdResponse.HomeAppListBean) items.get(position)).getApp_brief());
        // Uses the same install_app test as onItemClicked, so the icon matches what a tap will do:
        // the install icon for 1, the open icon otherwise.
        if (((MySelfAdResponse.HomeAppListBean) items.get(position)).getInstall_app() == 1) {
            holder.statusIcon.setBackgroundResource(DrawableRes.adInstallIcon);
        } else {
            holder.statusIcon.setBackgroundResource(DrawableRes.adOpenIcon);
        }
        holder.container.setOnClickListener(view -> onItemClicked(position, view));
        return rowView;
    }

    private static class ViewHolder {
        public LinearLayout container;
        public ImageView icon;
        public TextView appName;
        public TextView brief;
        public ImageView statusIcon;
    }
}
