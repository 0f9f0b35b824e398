/*
 * Shows the user's saved videos as a paged ListView backed by MyVideoDao, loading pages on worker
 * threads and applying them on the main thread through uiHandler messages with what 100. The first
 * page loads only once the view exists and the fragment is visible, and may get one ad row (adType
 * 4) spliced in; adOffset then keeps that row out of the paging offsets. Scrolling to the last row
 * fetches the next page while canLoadMore blocks overlapping fetches. Long-pressing a video enters
 * batch mode, clicks toggle selection, and the selected count is posted as event 24. Dispatcher
 * events 26 and 27 open the delete dialog or leave batch mode, and leaving batch mode posts event
 * 25.
 */
package com.obsavel.videoeditor.mvvm.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle;
import com.obsavel.videoeditor.mvvm.model.bean.MyStudioBatchDeleteInfo;
import com.obsavel.videoeditor.mvvm.ui.activity.ConfigMusicActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MainActivity;
import com.obsavel.videoeditor.mvvm.ui.adapter.MyVideoAdapter;
import com.obsavel.videoeditor.tool.ToastUtil;

import adcheck.AdChecker;

import callback.ResultCallback;

import event.EventDispatcher;
import event.EventMessage;
import event.EventObserver;

import java.util.ArrayList;
import java.util.List;

import util.MemoryUtil;
import util.ConfirmDialog;
import util.EditorType;
import util.FileUtil;
import util.MediaScanHelper;
import util.EntryType;

import database.MyVideoEntity;
import database.MyVideoDao;

/**
 * 作用：以ListView的式展示所有的视频项目。其中，adapter是自定义的适配器，用于实现数据的适配，并将data的数据加载到listview实现数据显示
 */
@SuppressLint("ValidFragment")
public class MyVideoItemFragment extends Fragment implements View.OnClickListener {
    // 设置分页，每页最多显示数量


    private int pageSize = 10;
    // 总页数（最小值为1）
    private int pageCount = 1;
    // 是否能加载更多
    private boolean canLoadMore = true;
    /**
     * Rebuilt on each successful first-page load around the current items list; the paging and
     * delete code read its count.
     */
    private MyVideoAdapter adapter;
    private Activity activity;
    private ListView listView;
    private LinearLayout emptyLayout;
    private TextView createOneText;
    private ProgressBar progressBar;
    // 底部的加载条目
    private View footerView;

    // 批量模式，以及批量模式中被选择到的item
    public boolean batchMode = false;
    /**
     * Each entry here also has isSelect set to 1; exitBatchMode resets the flags and then clears
     * the list.
     */
    final List<MyVideoEntity> selectedItems = new ArrayList<>();
    // 长按进入批量模式时的条目位置
    private int selectedPosition;
    /**
     * Replaced by the first-page result and then appended to by uiHandler, so the adapter and this
     * list hold the same rows, including any ad row.
     */
    private List<MyVideoEntity> items = new ArrayList<>();
    private MyVideoDao dataSource;
    private BatchEventListener eventListener = new BatchEventListener();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment; worker
     * threads post results here as message 100, and the what value is not checked.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 取出消息并加到适配器中 刷新数据
            List<MyVideoEntity> temp = (List<MyVideoEntity>) msg.obj;
            // A null payload comes from the first-page load, which only wants the refresh and
            // footer removal below, with nothing appended.
            if (temp != null) {
                // 加到数据集
                items.addAll(temp);
            }
            adapter.setData(items);
            adapter.notifyDataSetChanged();
            // 去除footer view
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
            // Reopens scroll paging; until this runs, onScroll starts no other fetch.
            canLoadMore = true;
        }
    };

    /**
     * 只有当viewCreated和fragment可见的时候才加载数据
     */
    private boolean viewCreated = false;
    private boolean visible = false;
    /**
     * Set to 1 when an ad row is inserted into the first page; paging math subtracts it so
     * database offsets count only real videos.
     */
    private int adOffset = 0;

    /**
     * 加载数据
     */
    private void loadInitialData() {
        // Called from both onCreateView and setUserVisibleHint, so whichever of the two conditions
        // becomes true last starts the load.
        if (viewCreated && visible) {
            fetchFirstPage(activity, new ResultCallback() {

                @Override
                public void onFailed(String error) {

                    // Callbacks run on the worker thread in fetchFirstPage, so view changes are
                    // posted to the handler.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failure switches to the empty layout only when nothing has been
                            // loaded yet.
                            if (items == null || items.size() == 0) {
                                progressBar.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        }
                    });

                }

                @Override
                public void onSuccess(Object result) {
                    final List<MyVideoEntity> videoList = (List<MyVideoEntity>) result;

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {

                                // The ad row is added only when the user is neither ad-free nor
                                // has ads hidden and the studio ad has already loaded.
                                if (!AdChecker.isAdFree(activity) && !AdChecker.isAdHidden(activity) && MyStudioAdHandle.getInstance().isLoaded()) {
                                    if (videoList.size() >= 1) {
                                        int position = 0;
                                        // Example: with 2 videos, Math.random() * 2 truncates to 0
                                        // or 1, so the ad goes at index 1 or 2 (2 is the end);
                                        // with 10 videos the index is 1 to 4, so the first video
                                        // stays on top.
                                        if (videoList.size() <= 3) {
                                            adOffset = 1;
                                            position = (int) (Math.random() * videoList.size()) + 1;
                                        } else {
                                            adOffset = 1;
                                            position = (int) (Math.random() * 4) + 1;
                                        }
                                        MyVideoEntity mVideoInfo = new MyVideoEntity();
                                        mVideoInfo.adType = 4;
                                        videoList.add(position, mVideoInfo);
                                    }
                                }
                                // The list now includes the ad row, which is why later counts
                                // subtract adOffset.
                                items = videoList;
                                // 显示空录制按钮
                                if (items == null || items.size() == 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                }
                                adapter = new MyVideoAdapter(
                                        activity, items, MyVideoItemFragment.this, MyVideoAdapter.Mode.Normal, batchMode, dataSource);
                                listView.setAdapter(adapter);
                                // Drops the footer that onCreateView added as the first-load
                                // indicator.
                                listView.removeFooterView(footerView);
                                progressBar.setVisibility(View.GONE);
                                // Runs handleMessage with a null payload to refresh the adapter
                                // and set canLoadMore to true.
                                uiHandler.sendMessage(uiHandler.obtainMessage(100, null));

                        }
                    });
                }
            });
        }
    }

    // 只是为了首次加载
    private void fetchFirstPage(Context context, ResultCallback callback) {
        // Runs the database query off the main thread; results reach the UI through the callback's
        // posted runnables.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 取得第一页的数据
                    List<MyVideoEntity> projects = dataSource.query(0, pageSize);
                    // The callback fires before pageCount is computed below, so pageCount is
                    // written after the UI work has been posted.
                    callback.onSuccess(projects);
                    // 处理pagecount
                    if (projects.size() >= pageSize) {
                        int count = dataSource.count();
                        // Ceiling division: 23 videos with pageSize 10 gives 2 + 1 = 3 pages, and
                        // 20 gives 2. If the first query returns fewer than pageSize rows,
                        // pageCount keeps its value, which starts at 1.
                        pageCount = (count % pageSize == 0 ? count / pageSize : (count / pageSize) + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("ERROR");
                }
            }
        }).start();
    }

    /**
     * Registered in onCreateView and removed in onDestroy; both ids go to the same
     * BatchEventListener.
     */
    private void registerEventBus() {
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        // 批量删除
        dispatcher.register(26, eventListener);
        // 退出批量模式
        dispatcher.register(27, eventListener);
    }

    private void unregisterEventBus() {
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        // 批量删除
        dispatcher.unregister(26, eventListener);
        // 退出批量模式
        dispatcher.unregister(27, eventListener);
    }

    // 刷新数据
    private void updatePageCount() {
        // Runs on a worker thread and reads the adapter count there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Example with pageSize 10 and adOffset 1: 9 rows gives 10 < 11, so there is
                    // one page; 10 or more rows fall through to a full recount.
                    if ((adapter.getCount()+1) < pageSize+adOffset) {
                        pageCount = 1;
                        return;
                    }
                    int count = dataSource.count();
                    pageCount = (count % pageSize == 0 ? count / pageSize : (count / pageSize) + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    // ---------------------------- 事件监听 ----------------------------------------
    private void setupListeners() {

        // 条目点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 批量模式下，普通条目点击事件
                if (batchMode && items.get(position).adType == 0) {
                    // A long press returns false, so the platform also delivers a click on the
                    // same row; this check ignores that one click instead of unselecting the row
                    // just selected, then resets selectedPosition so later clicks toggle normally.
                    if (selectedPosition != position) {
                        // 点击条目勾选状态取反
                        if (items.get(position).isSelect == 1) {
                            view.findViewById(R.id.selectBackView).setVisibility(View.GONE);
                            items.get(position).isSelect = 0;
                            selectedItems.remove(items.get(position));
                        } else {
                            view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                            items.get(position).isSelect = 1;
                            selectedItems.add(items.get(position));
                        }
                        // Tells listeners the new selection count; type 0 is the only type posted
                        // here.
                        MyStudioBatchDeleteInfo myStudioBatchDeleteInfo = new MyStudioBatchDeleteInfo();
                        myStudioBatchDeleteInfo.setType(0);
                        myStudioBatchDeleteInfo.setSize(selectedItems.size());
                        EventDispatcher.getInstance().post(24, myStudioBatchDeleteInfo);
                    } else {
                        selectedPosition = -1;
                    }
                }
            }
        });
        // 条目长按事件
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a real video row (adType 0) can start batch mode, and only when not already
                // in it.
                if (!batchMode && items.get(position).adType == 0) {
                    Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                    vib.vibrate(50);
                    // 进入批量模式
                    batchMode = true;
                    adapter.setBatchMode(batchMode);
                    // Recorded so the click that follows this long press is skipped in
                    // onItemClick.
                    selectedPosition = position;
                    // 如果条目视图存在，就显示蒙板
                    if (view != null) {
                        view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                    }
                    // 将数据加到selectedItems中
                    items.get(position).isSelect = 1;
                    selectedItems.add(items.get(position));
                    adapter.notifyDataSetChanged();
                    MyStudioBatchDeleteInfo myStudioBatchDeleteInfo = new MyStudioBatchDeleteInfo();
                    myStudioBatchDeleteInfo.setType(0);
                    myStudioBatchDeleteInfo.setSize(selectedItems.size());
                    EventDispatcher.getInstance().post(24, myStudioBatchDeleteInfo);
                }
                // Returning false leaves the press unconsumed, which is why the follow-up click
                // arrives.
                return false;
            }
        });

        // 空列表时创建新视频
        createOneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With too little memory, only a toast is shown; otherwise the editor opens and
                // the hosting activity finishes.
                if (MemoryUtil.hasEnoughMemory(activity)) {
                    ConfigMusicActivity.launch(activity, EditorType.IntelligentEditor, EntryType.MyStudio.getValue());
                    getLifecycleActivity().finish();
                } else {
                    ToastUtil.show(R.string.str_intelligent_need_memory_un_enough);
                }
            }
        });
    }

    /**
     * On confirm, all selected rows are deleted in the DAO first, then each item's file is
     * removed, the item is dropped from items, the page count is recomputed and a media scan runs
     * for its path. The adapter then gets the shortened list, MainActivity is flagged for refresh,
     * and batch mode ends.
     */
    public void showDeleteDialog() {
        ConfirmDialog.show(activity,activity.getString(R.string.sure_delete), activity.getString(R.string.sure_delete_file), false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 先在dao中批量删除
                dataSource.delete(selectedItems);
                // updatePageCount runs once per deleted item, each on its own thread, before the
                // adapter receives the new list below.
                for (MyVideoEntity item: selectedItems) {
                    String filePath = item.filePath;

                    // 然后删除文件
                    FileUtil.delete(filePath);
                    // 在items中移除数据
                    items.remove(item);
                    // These threads may read the adapter count before updateData runs.
                    updatePageCount();
                    // 更新媒体库
                    new MediaScanHelper(activity, filePath);
                }

                adapter.updateData(items);
                MainActivity.needRefresh = true;
                MainActivity.refreshMessage = "";
                // Clears the selection that was just deleted and posts event 25.
                exitBatchMode();

            }
        });
    }

// --------------------------------fragment生命周期---------------------------------

    @Override
    public void onAttach(Activity activity) {
        // 1.当Fragment与Activity相关联时，将调用此方法，用传入的activity初始化activity字段。
        this.activity = activity;
        //  2.重置已经加载数据标志位
        loadStarted = false;
        // The activity is stored and loadStarted is reset before the superclass call.
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops events 26 and 27 from reaching a destroyed fragment; loadStarted is reset so a
        // later attach can load again.
        unregisterEventBus();
        loadStarted = false;
    }

    // 3.可见时加载数据
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // visible tracks each hint change; loadInitialData still waits for viewCreated.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visible = true;
            // loadStarted lets only the first visible hint after attach start a load; later hints
            // only update visible.
            if (!loadStarted && activity != null) {
                loadStarted = true;
                if (activity == null) {
                    if (getLifecycleActivity() != null) {
                        activity = getLifecycleActivity();
                    } else {
                        return;
                    }
                }
                loadInitialData();
            }
        } else {
            visible = false;
        }
        if (isVisibleToUser && !hasBeenVisible) {
            hasBeenVisible = true;
        }
    }
    /**
     * Event 25 is posted even when batch mode was not active.
     */
    public void exitBatchMode() {
        // 离开批量模式
        if (batchMode) {
            for (MyVideoEntity item : selectedItems) {
                item.isSelect = 0;
            }
            selectedItems.clear();
            batchMode = false;
            adapter.setBatchMode(batchMode);
            adapter.notifyDataSetChanged();

            // After a delete empties the list, this switches to the empty layout.
            if (adapter.getCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
        EventDispatcher.getInstance().post(25, null);
    }

    private boolean loadStarted;
    private boolean hasBeenVisible = false;

    //-------------------------------fragment生命周期-------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the layout goes in the fragment's container once it is
        // returned.
        View view = inflater.inflate(com.obsavel.tapslide.R.layout.fragment_shots, null);

        registerEventBus();

        listView = (ListView) view.findViewById(com.obsavel.tapslide.R.id.draftbox_listview);

        // Drives next-page loading when the last row is reached.
        listView.setOnScrollListener(new LoadMoreScrollListener());

        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_my_studio_null);

        createOneText = (TextView) view.findViewById(R.id.tv_create_one);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_load_videos);

        footerView = (View) inflater.inflate(R.layout.draftbox_listview_footer, null);
        // The footer serves as the loading row during the first fetch and is removed when it
        // succeeds.
        listView.addFooterView(footerView);

        if (activity == null) {
            activity = getLifecycleActivity();
        }


        // Must be set before the call below, or loadInitialData would return without loading.
        viewCreated = true;

        // Fetched before loadInitialData because its worker thread queries dataSource.
        dataSource = VideoEditorApplication.getInstance().getMyVideoDao();

        loadInitialData();

        setupListeners();

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Same effect as events 26 and 27: delete opens the confirm dialog, cancel leaves batch mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_delete:
                showDeleteDialog();
                break;

            case R.id.btn_cancel:
                exitBatchMode();

                break;

            default:

                break;
        }
    }


    /**
     * 为实现上拉加载而设置的监听器类
     */
    private final class LoadMoreScrollListener implements AbsListView.OnScrollListener {
        /**
         * Only the scroll position matters, so state changes are ignored.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /**
         * @param view
         * @param firstVisibleItem 第一个可见的item的位置
         * @param visibleItemCount 可见item数目
         * @param totalItemCount   item总数目
         */
        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem,
                             final int visibleItemCount, final int totalItemCount) {
            // 当pageCount少于等于1时，表示视频总数目是少于每页中的数目
            if (pageCount <= 1) {
                // With one page or fewer, everything is already loaded.
                return;
            }

            // 计算当前的页号
            int curSize = listView.getLastVisiblePosition() + 1;
            // Fires when the last list row, footer included, is on screen.
            if (curSize == totalItemCount) {
                // Returns when the list holds no real videos, for example only the ad row.
                if ((totalItemCount-adOffset) <= 0) {
                    // 空列表处理
                    return;
                }
                // 计算下一页的页码
                int nextPage = ((totalItemCount-adOffset) % pageSize == 0 ? (totalItemCount-adOffset) / pageSize
                        : (totalItemCount-adOffset) / pageSize + 1) + 1;
                // 不要越界 最后一页的判断处理
                if (nextPage <= pageCount) {
                    // onScroll fires often, so this flag lets one fetch run until handleMessage
                    // sets it back to true.
                    if (canLoadMore) {
                        canLoadMore = false;
                        // 1.加上脚
                        listView.addFooterView(footerView);
                        // 2.加载下一页
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // 按已加载的数量取得下一页的数据
                                    int start = totalItemCount-adOffset;
                                    List<MyVideoEntity> temp = dataSource.query(start, pageSize);
                                    uiHandler.sendMessage(uiHandler.obtainMessage(100, temp));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

    // 4 重新计算页数或补充加载数据
    public void loadNextPage() {

        // Shows the empty layout at once if the adapter holds nothing.
        if (adapter.getCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        // Recounts pages once at least a page's worth of rows is shown; otherwise tops up the list
        // from the current offset.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Example with pageSize 10 and adOffset 0: 7 rows gives 8 < 10, so query(7,
                    // 10) fills the list; 9 rows gives 10 >= 10, so only pageCount is recomputed.
                    if ((adapter.getCount()+1) >= pageSize+adOffset) {
                        int count = dataSource.count();
                        pageCount = (count % pageSize == 0 ? count / pageSize : (count / pageSize) + 1);
                    } else {

                        List<MyVideoEntity> videos = dataSource.query(adapter.getCount() - adOffset, pageSize);
                        if (videos != null && videos.size() > 0) {
                            // Handled by uiHandler, which appends the rows and refreshes the
                            // adapter; an empty result sends no message.
                            uiHandler.sendMessage(uiHandler.obtainMessage(100, videos));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Maps dispatcher event 26 to the delete dialog and 27 to leaving batch mode; other ids are
     * ignored.
     */
    private class BatchEventListener implements EventObserver {

        @Override
        public void onEvent(EventMessage event) {
            int id = event.getId();
            switch (id) {
                case 26: // 批量删除状态

                    showDeleteDialog();
                    break;
                case 27:
                    exitBatchMode();
                    break;
            }
        }
    }
}
