/*
 * Lists music material categories in a grid with a horizontal tag header, and opens the matching
 * music screen when a category or tag is tapped. Loads go through requestCategories, which either
 * replays the JSON cached in AppPreferences or builds a signed request on a worker thread; both
 * paths hand the string to responseHandler on the main thread. The handler reads the loadMode
 * field to decide between replacing the list (caching it and rebuilding the tags) and appending a
 * page, and it advances nextStartId from the response. The host activity is set only by
 * newInstance, and onCreateView wires views only when that activity is present.
 */
package com.obsavel.videoeditor.mvvm.ui.fragment;

import app.adapter.CategoryAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.mvvm.model.bean.MaterialCategory;
import com.obsavel.videoeditor.mvvm.model.bean.MaterialMusicCategoryResult;
import com.obsavel.videoeditor.mvvm.model.bean.MusicTag;
import com.obsavel.videoeditor.mvvm.ui.activity.MaterialMusicActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MaterialMusicAllTagActivity;
import com.obsavel.videoeditor.mvvm.ui.adapter.MusicTagHeaderAdapter;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;

import app.common.AppPreferences;
import app.download.ServiceUtils;
import app.common.Logger;
import app.common.ToastUtil;

import dialog.LoadingDialog;

import resid.ColorRes;
import app.resid.DrawableRes;
import app.resid.IdRes;
import app.resid.LayoutIds;
import app.resid.ResourceIds;

import app.database.MusicCategoryDb;

import report.ReportApi;
import report.ReportCodes;

import widget.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaterialMusicCategoryFragment extends Fragment
    implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {

  /**
   * Set before the first load; once true, loadCategoriesIfNeeded returns early, so it starts at
   * most one load per instance.
   */
  private boolean requesting = false;
  /**
   * One-based page counter, checked against the item count in onLoadMore and reset to 1 by refresh
   * and retry.
   */
  private int pageNumber = 1;
  private SuperHeaderGridview gridView;
  private LoadingDialog loadingDialog;
  private Activity activity;
  private View emptyView;
  private CategoryAdapter categoryAdapter;
  private MusicCategoryDb categoryStore;
  /**
   * Read by responseHandler, not by requestCategories: 0 replaces the list and any other value
   * appends. It differs from the argument passed to requestCategories, which only controls the
   * cache check.
   */
  private int loadMode;
  /**
   * Paging cursor sent as startId. Zero means the first page and is also required before the
   * cached list can be used; responses raise it only when their nextStartId is positive.
   */
  private int nextStartId;
  private String requestData;
  private int contentType;
  private boolean pushOpen;
  private int showAddIcon;
  private int beatType;
  private View tagHeaderView;
  private MusicTagHeaderAdapter tagAdapter;
  /**
   * Bound to the main looper, so both the worker-thread result and the cached replay update views
   * on the UI thread; only what == 1 is handled.
   */
  private final Handler responseHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 1) {
        dismiss();
        String requestDataStr = msg.getData().getString("request_data");
        // A null or empty payload means nothing usable arrived. The error toast and empty view
        // appear only when nothing is shown yet, so existing rows stay in place.
        if (requestDataStr == null || requestDataStr.equals("")) {
          if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
            ToastUtil.showResource(ResourceIds.networkErrorMessage);
            emptyView.setVisibility(View.VISIBLE);
          }
          return;
        } else {
          emptyView.setVisibility(View.GONE);
        }
        try {
          JSONObject jsonObject = new JSONObject(requestDataStr);
          int alternateStartId = jsonObject.getInt("nextStartId");
          if (alternateStartId > 0) {
            nextStartId = alternateStartId;
          }
          int retCode = jsonObject.getInt("retCode");
          // Only retCode 1 is treated as success; any other code just shows the network error
          // toast.
          if (retCode == 1) {
            Gson gson = new Gson();
            MaterialMusicCategoryResult result = gson
                .fromJson(requestDataStr, MaterialMusicCategoryResult.class);

            List<MaterialCategory> materialList = result.getMusicTypelist();
            // Copies the locally stored version code for each category id into old_code, so
            // onItemClick can tell which categories have changed since they were last opened.
            for (int i = 0; i < materialList.size(); i++) {
              MaterialCategory mc = materialList.get(i);
              int id = mc.getId();
              mc.setOld_code(categoryStore.getVerCode(id));
            }
            // First-page path: the raw JSON is cached, the list is replaced, and the tag header is
            // rebuilt with a synthetic tag of id 0 at index 0, which onTagHeaderClicked treats as
            // the all-tags entry.
            if (loadMode == 0) {
              AppPreferences.setMusicCategoryList(activity, requestDataStr);
              categoryAdapter.setItems(materialList);
              List<MusicTag> musicTags = new ArrayList<>();
              MusicTag allTag = new MusicTag();
              allTag.setId(0);
              allTag.setName(activity.getResources().getString(ResourceIds.allTagsLabel));
              musicTags.add(allTag);
              if (result.getMusicTaglist() != null && result.getMusicTaglist().size() > 0) {
                musicTags.addAll(result.getMusicTaglist());
              }
              tagHeaderView.setVisibility(View.VISIBLE);
              tagAdapter.setTags(musicTags);
              // Recording the current code lets the next requestCategories(0) replay this cached
              // JSON instead of fetching.
              AppPreferences
                  .setMusicCategoryCacheCode(activity, ReportCodes.musicCategory);
            } else {
              categoryAdapter.appendItems(materialList);
            }
          } else {
            ToastUtil.showResourceWithDuration(ResourceIds.networkErrorMessage, -1, 0);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  };

  /**
   * Skips dismissing when the host activity is finishing or destroyed, because the dialog's window
   * may already be gone; the grid's load-more state is finished either way.
   */
  private void dismiss() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      if (activity != null) {
        if (!activity.isFinishing()) {
          if (!VideoEditorApplication.isActivityDestroyed(activity)) {
            loadingDialog.dismiss();
          }
        }
      }
    }
    if (gridView != null) {
      gridView.finishLoadMore();
    }
  }

  /**
   * Only a loadMode of 0 may use the cache, and only when the stored cache code matches,
   * nextStartId is 0 and a non-empty list was saved. Refresh, retry and load-more pass 1 or 2 to
   * force a fresh request.
   */
  private void requestCategories(int loadMode) {
    if (loadMode == 0) {
      if (ReportCodes.musicCategory == AppPreferences.getMusicCategoryCacheCode(activity)
          && nextStartId == 0) {
        String forReadMusicCategoryList = AppPreferences.getMusicCategoryList(activity);
        if (!forReadMusicCategoryList.isEmpty()) {
          Logger.error("MaterialMusicCategoryFragment", forReadMusicCategoryList);
          Message message = new Message();
          message.what = 1;
          Bundle bundle = new Bundle();
          requestData = forReadMusicCategoryList;
          bundle.putString("request_data", requestData);
          message.setData(bundle);
          responseHandler.sendMessage(message);
          return;
        }
      }
    }
    AppPreferences.setMusicCategoryCacheCode(activity, ReportCodes.musicCategory);

    if (ServiceUtils.isNetworkAvailable(activity)) {
      new Thread(this::requestCategoryListInBackground).start();
    } else {
      // When offline with rows already shown, nothing happens and the current list stays; with no
      // rows, the empty view, the toast and the stopped spinner tell the user.
      if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
        emptyView.setVisibility(View.VISIBLE);
        if (gridView != null) {
          gridView.getSwipeToRefresh().setRefreshing(false);
        }
        ToastUtil.showResource(ResourceIds.networkErrorMessage);
        dismiss();
      }
    }
  }

  /**
   * Each argument getter returns its default (0 or false) when the fragment has no arguments.
   */
  private int getBeatTypeArg() {
    Bundle arguments = getArguments();
    if (arguments == null) {
      return 0;
    } else {
      return arguments.getInt("editorBeatTypeValue", 0);
    }
  }

  private int getShowAddIconArg() {
    Bundle arguments = getArguments();
    if (arguments == null) {
      return 0;
    } else {
      return arguments.getInt("is_show_add_icon", 0);
    }
  }

  private boolean getPushOpenArg() {
    Bundle arguments = getArguments();
    if (arguments == null) {
      return false;
    } else {
      return arguments.getBoolean("pushOpen", false);
    }
  }

  private int getTypeArg() {
    Bundle arguments = getArguments();
    if (arguments == null) {
      return 0;
    } else {
      return arguments.getInt("type", 0);
    }
  }

  /**
   * Runs on the thread started by requestCategories. The request JSON carries the cursor,
   * language, app version and action path, and it is passed with that path to
   * ReportApi.signRequest; the returned string is posted to responseHandler as request_data. Any
   * exception is only printed, and in that case no message is posted.
   */
  private void requestCategoryListInBackground() {
    try {
      JSONObject json = new JSONObject();
      json.put("startId", nextStartId);
      json.put("lang", VideoEditorApplication.language);
      json.put("versionCode", VideoEditorApplication.versionCode);
      json.put("versionName", VideoEditorApplication.versionName);
      json.put("actionId", "/musicClient/getMusicTypeList.htm?");
      json.put("osType", 1);
      json.put("pkgName", VideoEditorApplication.packageName);
      String sign = ReportApi.signRequest("/musicClient/getMusicTypeList.htm?", json.toString());
      requestData = sign;

      Logger.error("MaterialMusicCategoryFragment", sign);
      Message message = new Message();
      message.what = 1;
      Bundle bundle = new Bundle();
      bundle.putString("request_data", requestData);
      message.setData(bundle);
      responseHandler.sendMessage(message);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Position 0 is the synthetic all-tags entry and opens MaterialMusicAllTagActivity; other
   * positions open MaterialMusicActivity filtered by the tag id.
   */
  private void onTagHeaderClicked(View v, int position) {
    if (position == 0) {
      Intent intent = new Intent(activity,
          MaterialMusicAllTagActivity.class);
      Bundle bundle = new Bundle();
      bundle.putBoolean("pushOpen", pushOpen);
      bundle.putInt("is_show_add_icon", showAddIcon);
      bundle.putInt("editorBeatTypeValue", beatType);
      intent.putExtras(bundle);
      // When the add icon is shown, the screen is started for a result with request code 0, so the
      // host activity receives what the user picks.
      if (showAddIcon == 1) {
        activity.startActivityForResult(intent, 0);
      } else {
        activity.startActivity(intent);
      }
      return;
    }
    // Recovers the tapped tag through the tags MusicTagHeaderAdapter sets: the item view holds the
    // holder, and the container holds the MusicTag.
    MusicTagHeaderAdapter.MyViewHolder vh = (MusicTagHeaderAdapter.MyViewHolder) v.getTag();
    MusicTag tag = (MusicTag) vh.container.getTag();
    Bundle bundle = new Bundle();
    bundle.putString("material_music_tag_from", "materialMusicHeaderTag");
    bundle.putInt("category_type", tag.getId());
    bundle.putString("categoryTitle", "#" + tag.getName());
    bundle.putString("tag_name", tag.getName());
    bundle.putBoolean("pushOpen", pushOpen);
    bundle.putInt("is_show_add_icon", showAddIcon);
    bundle.putInt("editorBeatTypeValue", beatType);
    if (showAddIcon == 1) {
      MaterialMusicActivity.startForResult(activity, bundle, 0);
    } else {
      MaterialMusicActivity.start(activity, bundle);
    }
  }

  private void onRetryClicked(View view) {
    if (ServiceUtils.isNetworkAvailable(activity)) {
      loadingDialog.show();
      pageNumber = 1;
      nextStartId = 0;
      loadMode = 0;
      // The loadMode field is 0, so the response replaces the list, while the argument 1 bypasses
      // the cached JSON.
      requestCategories(1);
    } else {
      ToastUtil.showResourceWithDuration(ResourceIds.networkErrorMessage, -1, 0);
    }
  }

  private void loadCategoriesIfNeeded() {
    // A null dialog means onCreateView did not wire the views, so nothing can be shown yet.
    if (requesting || loadingDialog == null) {
      return;
    }
    if (ServiceUtils.isNetworkAvailable(activity)) {
      if (emptyView != null) {
        emptyView.setVisibility(View.GONE);
      }
      // Loads only when the grid is empty; a fragment that already has rows keeps them.
      if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
        nextStartId = 0;
        loadingDialog.show();
        pageNumber = 1;
        loadMode = 0;
        requesting = true;
        requestCategories(loadMode);
      }
    } else {
      if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
        if (emptyView != null) {
          emptyView.setVisibility(View.VISIBLE);
        }
        ToastUtil.showResource(ResourceIds.networkErrorMessage);
      }
      dismiss();
    }
  }


  /**
   * Keeps the activity reference directly on the instance and stores the options in the arguments
   * bundle, then reads them back into fields. pushOpen is unboxed by putBoolean, so it must not be
   * null.
   */
  public static MaterialMusicCategoryFragment newInstance(Activity activity,
      int contentType, Boolean pushOpen, int showAddIcon, int editorBeatTypeValue) {
    Logger.info("MaterialMusicCategoryFragment", contentType + "===>initFragment");
    MaterialMusicCategoryFragment fragment = new MaterialMusicCategoryFragment();
    fragment.activity = activity;

    Bundle bundle = new Bundle();
    bundle.putInt("type", contentType);
    bundle.putBoolean("pushOpen", pushOpen);
    bundle.putInt("is_show_add_icon", showAddIcon);
    bundle.putInt("editorBeatTypeValue", editorBeatTypeValue);
    fragment.setArguments(bundle);

    fragment.contentType = fragment.getTypeArg();
    fragment.pushOpen = fragment.getPushOpenArg();
    fragment.showAddIcon = fragment.getShowAddIconArg();
    fragment.beatType = fragment.getBeatTypeArg();

    return fragment;
  }

  @Override
  public void onLoadMore(int totalItemCount, int firstVisibleItem, int visibleItemCount) {
    // Integer division by the page size of 50. For example, 100 items on page 1 gives 2 >= 1 and
    // loads page 2, while 120 items on page 3 gives 2 < 3 and just finishes the footer.
    int totalPageNumber = totalItemCount / 50;
    if (totalPageNumber >= pageNumber) {
      if (ServiceUtils.isNetworkAvailable(activity)) {
        pageNumber += 1;
        gridView.startLoadMore();
        loadMode = 1;
        // The loadMode field set to 1 makes the response append; the argument 2 skips the cache
        // check.
        requestCategories(loadMode + 1);
      } else {
        ToastUtil.showResourceWithDuration(ResourceIds.networkErrorMessage, -1, 0);
        gridView.finishLoadMore();
      }
    } else {
      gridView.finishLoadMore();
    }
  }

  /**
   * Triggers the first load after onCreateView has created the dialog, grid and adapter that
   * loadCategoriesIfNeeded needs.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    loadCategoriesIfNeeded();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    categoryStore = new MusicCategoryDb(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    Logger.info("MaterialMusicCategoryFragment", contentType + "===>onCreateView");
    View view = inflater.inflate(LayoutIds.materialMusicCategory, container, false);
    // Views are wired only when the instance was built by newInstance with a live activity;
    // otherwise the bare layout is returned and every view field stays null.
    if (activity != null && !activity.isFinishing()) {
      gridView = view.findViewById(IdRes.gridView);
      gridView.setOnItemClickListener(this);
      gridView.setRefreshListener(this);
      gridView.setRefreshColors(
          ContextCompat.getColor(activity, ColorRes.swipeColor1),
          ContextCompat.getColor(activity, ColorRes.swipeColor2),
          ContextCompat.getColor(activity, ColorRes.swipeColor3),
          ContextCompat.getColor(activity, ColorRes.swipeColor4));
      gridView.setLoadMoreListener(this, 1);
      gridView.getList().setSelector(DrawableRes.listSelector);

      // The tag header is added to the grid's list as a header row and stays invisible until a
      // first-page response fills it with tags.
      tagHeaderView = LayoutInflater.from(activity)
          .inflate(LayoutIds.tagHeaderLayout, gridView, false);
      gridView.getList().addHeaderView(tagHeaderView);
      tagHeaderView.setVisibility(View.INVISIBLE);

      RecyclerView recyclerView = tagHeaderView.findViewById(IdRes.tagRecyclerView);

      tagAdapter = new MusicTagHeaderAdapter(activity);

      LinearLayoutManager verticalManager = new LinearLayoutManager(activity);
      verticalManager.setOrientation(RecyclerView.HORIZONTAL);
      recyclerView.setLayoutManager(verticalManager);

      recyclerView.setAdapter(tagAdapter);

      tagAdapter.setOnItemClickListener(this::onTagHeaderClicked);

      emptyView = view.findViewById(IdRes.emptyLayout);
      Button retryButton = (Button) view.findViewById(IdRes.retryButton);
      // Back can cancel the loading dialog, but a touch outside it cannot.
      loadingDialog = LoadingDialog.create(getActivity());
      loadingDialog.setCancelable(true);
      loadingDialog.setCanceledOnTouchOutside(false);
      retryButton.setOnClickListener(this::onRetryClicked);
      categoryAdapter = new CategoryAdapter(getActivity(), categoryStore);
      gridView.setAdapter(categoryAdapter);
    }
    return view;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position,
      long id) {
    // Grid positions are offset by two from adapter indices, so position 2 is category 0.
    MaterialCategory category = categoryAdapter.getItem(position - 2);
    // 判断是否为空
    if (category == null) {
      return;
    }
    // 判断 version_code 是否有变化
    if (category.getVer_code() != category.getOld_code()) {
      // 更新本地数据库的数据
      categoryStore.upsertCategory(category);
      // Updating old_code in memory keeps it equal to the stored version, so the next tap does not
      // write again; the redraw shows the updated state.
      category.setOld_code(category.getVer_code());
      categoryAdapter.notifyDataSetChanged();
    }
    Bundle bundle = new Bundle();
    bundle.putString("material_music_tag_from", "materialMusicCategory");
    bundle.putInt("category_type", category.getId());
    bundle.putString("categoryTitle", category.getName());
    bundle.putBoolean("pushOpen", pushOpen);
    bundle.putInt("is_show_add_icon", showAddIcon);
    bundle.putInt("editorBeatTypeValue", beatType);
    // Same choice between a result start and a plain start as for tags, here carrying the category
    // id and name.
    if (showAddIcon == 1) {
      MaterialMusicActivity.startForResult(activity, bundle, 0);
    } else {
      MaterialMusicActivity.start(activity, bundle);
    }
  }

  @Override
  public void onRefresh() {
    // PullToRefresh.
    if (ServiceUtils.isNetworkAvailable(activity)) {
      pageNumber = 1;
      nextStartId = 0;
      loadMode = 0;
      // Passes 1 so that pull-to-refresh always fetches from the network; the loadMode field set
      // to 0 makes the response replace the list.
      requestCategories(loadMode + 1);
    } else {
      if (gridView != null) {
        gridView.getSwipeToRefresh().setRefreshing(false);
      }
      ToastUtil.showResourceWithDuration(ResourceIds.networkErrorMessage, -1, 0);
    }
  }
}
