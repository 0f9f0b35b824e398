/*
 * Shows the user's saved audio items as a paged list that loads on background threads, lets the
 * user select rows for batch deletion, and inserts a single ad row near the top. Loading starts
 * only once the view exists and the fragment is visible. The first page is queried in one thread,
 * the total row count then sets pageCount, and later pages are fetched as the list is scrolled to
 * its end. Each background result is handed back through uiHandler. Edit mode is shared with the
 * adapter and with other screens over the event bus: ids 24 and 25 are posted from here, and 26
 * and 27 are received.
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
import com.obsavel.videoeditor.mvvm.ui.activity.MainActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MediaSelectActivity;
import com.obsavel.videoeditor.mvvm.ui.adapter.MyAudioAdapter;

import java.util.ArrayList;
import java.util.List;

import privilege.PrivilegeUtil;

import tool.ConfirmDialog;
import tool.EditorType;
import tool.FileUtil;
import tool.MediaScanner;

import storage.MediaItem;
import storage.MediaRepository;

import callback.LoadCallback;

import event.Event;
import event.EventListener;
import event.EventManager;

@SuppressLint("ValidFragment")
public class MyAudioFragment extends Fragment implements View.OnClickListener {

    private ListView listView;
    private MyAudioAdapter adapter;
    private LinearLayout emptyLayout;
    private ProgressBar loadingBar;
    private Activity activity;
    /**
     * Set to 1 once an ad row has been inserted, otherwise 0; it is subtracted from list counts to
     * turn list positions into repository offsets.
     */
    private int adOffset = 0;
    private View footerView;
    /**
     * Set when visibility first triggers a load, and cleared in onAttach and onDestroy so a
     * reattached fragment loads again.
     */
    private boolean loadStarted;
    private TextView emptyTipView;
    private TextView createOneView;

    /**
     * Position of the row whose long press started edit mode, or -1 once that press's follow-up
     * click has been absorbed.
     */
    private int pressedPosition;

    private MediaRepository mediaRepository;

    /**
     * Rows per repository query; pageCount is the ceiling of the total row count divided by this.
     */
    private int pageSize = 10;
    /**
     * Stays 1 when the first page returns fewer than pageSize rows, which turns off scroll loading
     * in ScrollLoadListener.
     */
    private int pageCount = 1;
    /**
     * Allows only one page load at a time: cleared when a load starts and set again by uiHandler
     * when its result arrives.
     */
    private boolean canLoadMore = true;

    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    public boolean editMode = false;
    final List<MediaItem> selectedItems = new ArrayList();
    private List<MediaItem> items = new ArrayList<>();
    private BusEventListener eventListener = new BusEventListener();

    /**
     * Receives page results as what-100 messages; the obj may be null, which only refreshes the
     * adapter, removes the footer if present and re-enables loading.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            List<MediaItem> items = (List<MediaItem>) msg.obj;
            if (items != null) {
                MyAudioFragment.this.items.addAll(items);
            }
            adapter.setData(MyAudioFragment.this.items);
            adapter.notifyDataSetChanged();
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
            canLoadMore = true;
        }
    };

    private boolean visibilitySeen = false;

    /**
     * Needs both a created view and user visibility, so whichever of onCreateView or
     * setUserVisibleHint happens second starts the load.
     */
    private void loadData() {
        if (this.viewCreated && this.visibleToUser) {
            loadFirstPage(activity, new LoadCallback() {
                @Override
                public void onFailure(String s) {
                    // Callbacks arrive on the loader thread, so UI changes are posted to
                    // uiHandler; the empty state is shown only if nothing is already listed.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (MyAudioFragment.this.items == null || MyAudioFragment.this.items.size() == 0) {
                                loadingBar.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(Object obj) {
                    List<MediaItem> items = (List<MediaItem>) obj;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // No ad row is inserted for VIP or ad-free users, when no ad is
                            // loaded, or when the page is empty.
                            if (PrivilegeUtil.isVip(activity) || PrivilegeUtil.isAdFree(activity) || !MyStudioAdHandle.getInstance().isLoaded() || items.size() < 1) {

                            } else {
                                // insert an ad item at a random position near the top of the list
                                MyAudioFragment.this.adOffset = 1;
                                int position = 0;
                                // For up to three items the index is 1 to size, so with size 3 the
                                // ad can be appended at index 3; longer pages get index 1 to 4,
                                // never index 0.
                                if (items.size() <= 3) {
                                    position = (int) (Math.random() * items.size()) + 1;
                                } else {
                                    position = (int) (Math.random() * 4) + 1;
                                }
                                MediaItem mediaItem = new MediaItem();
                                mediaItem.adType = 4;
                                items.add(position,mediaItem);
                            }

                            MyAudioFragment.this.items = items;

                            if (MyAudioFragment.this.items == null || MyAudioFragment.this.items.size() == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                //隐藏提示
                                emptyLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }

                            // A new adapter is built from the current editMode and list; the null
                            // message that follows hides the footer and sets canLoadMore again.
                            adapter = new MyAudioAdapter(activity, MyAudioFragment.this.items, MyAudioFragment.this, MyAudioAdapter.Mode.Normal, editMode, mediaRepository);
                            listView.setAdapter(adapter);
                            listView.removeFooterView(footerView);
                            loadingBar.setVisibility(View.GONE);

                            uiHandler.sendMessage(uiHandler.obtainMessage(100, null));
                        }
                    });
                }
            });
        }
    }

    private void loadFirstPage(final Context context, final LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MediaItem> items = null;
                try {
                    // The first page starts at offset 0. onSuccess runs before pageCount is
                    // computed, and pageCount is updated only when the page came back full.
                    items = mediaRepository.query(0, pageSize);
                    callback.onSuccess(items);
                    if (items.size() >= pageSize) {
                        int allFilesSize = mediaRepository.count();
                        // Ceiling division: 23 rows with pageSize 10 gives 23 / 10 + 1 = 3 pages.
                        pageCount = allFilesSize % pageSize == 0 ? allFilesSize / pageSize : allFilesSize / pageSize + 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including one thrown by the callback, is reported as a
                    // failure.
                    callback.onFailure("ERROR");
                }
            }
        }).start();
    }

    private void registerEvents() {
        EventManager.getInstance().register(26, eventListener);
        EventManager.getInstance().register(27, eventListener);
    }

    private void unregisterEvents() {
        EventManager.getInstance().unregister(26, eventListener);
        EventManager.getInstance().unregister(27, eventListener);
    }

    private void updatePageCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Treats the list as a single partial page when the adapter count plus one is
                    // below pageSize plus adOffset. With pageSize 10, an ad row and 9 rows, 10 <
                    // 11 sets pageCount to 1.
                    if (adapter.getCount() + 1 < pageSize + adOffset) {
                        pageCount = 1;
                    } else {
                        int allFilesSize = mediaRepository.count();
                        pageCount = allFilesSize % pageSize == 0 ? allFilesSize / pageSize : allFilesSize / pageSize + 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        this.loadStarted = false;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same layout is used as other studio lists; only the empty-tip text set below is
        // specific to audio.
        View rootView = inflater.inflate(R.layout.fragment_shots, null);

        registerEvents();

        this.listView = rootView.findViewById(R.id.draftbox_listview);
        this.listView.setOnScrollListener(new ScrollLoadListener());
        this.emptyLayout = rootView.findViewById(R.id.layout_my_studio_null);
        this.emptyTipView = rootView.findViewById(R.id.tvEmptyTip);
        this.createOneView = rootView.findViewById(R.id.tv_create_one);
        this.loadingBar = rootView.findViewById(R.id.pb_load_videos);
        this.footerView = inflater.inflate(R.layout.draftbox_listview_footer, null);
        // The footer is added before any adapter is set and removed again once the first page is
        // shown.
        this.listView.addFooterView(footerView);

        if (this.activity == null) {
            this.activity = getLifecycleActivity();
        }
        this.viewCreated = true;

        this.emptyTipView.setText(R.string.str_my_studio_no_audio_yet);
        // Taken before loadData, which reads mediaRepository on its loader thread.
        mediaRepository = VideoEditorApplication.getInstance().getMediaRepository();

        loadData();
        setListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEvents();
        this.loadStarted = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            visibleToUser = true;
            if (!this.loadStarted) {
                if (activity != null) {
                    this.loadStarted = true;
                    if (activity == null) {
                        if (getLifecycleActivity() == null) {
                            return;
                        }
                        activity = getLifecycleActivity();
                    }
                    loadData();
                }
            }
        } else {
            visibleToUser = false;
        }
        if (isVisibleToUser && !this.visibilitySeen) {
            this.visibilitySeen = true;
        }
    }

    private void setListeners() {

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks only toggle selection in edit mode and on real rows; ad rows have a
                // nonzero adType.
                if (editMode) {
                    if (items.get(position).adType == 0) {
                        // The long-click handler returns false, so the same press can also deliver
                        // a click; this check absorbs that click so the row just selected is not
                        // immediately unselected.
                        if (pressedPosition == position) {
                            pressedPosition = -1;
                        } else {
                            if (items.get(position).isSelect == 1) {
                                view.findViewById(R.id.selectBackView).setVisibility(View.GONE);
                                items.get(position).isSelect = 0;
                                selectedItems.remove(items.get(position));
                            } else {
                                view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                                items.get(position).isSelect = 1;
                                selectedItems.add(items.get(position));
                            }
                            // Event 24 carries the current selection size after each toggle.
                            MyStudioBatchDeleteInfo batchDeleteInfo = new MyStudioBatchDeleteInfo();
                            batchDeleteInfo.setType(0);
                            batchDeleteInfo.setSize(selectedItems.size());
                            EventManager.getInstance().post(24, batchDeleteInfo);
                        }
                    }
                }
            }
        });

        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A long press on a normal row enters edit mode, vibrates for 50 ms, selects that
                // row and reports the count through event 24.
                if (!editMode) {
                    if (items.get(position).adType == 0) {
                        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                        editMode = true;
                        adapter.setEditMode(editMode);
                        pressedPosition = position;
                        if (view != null) {
                            view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
                        }
                        items.get(position).isSelect = 1;
                        selectedItems.add(items.get(position));
                        adapter.notifyDataSetChanged();
                        MyStudioBatchDeleteInfo batchDeleteInfo = new MyStudioBatchDeleteInfo();
                        batchDeleteInfo.setType(0);
                        batchDeleteInfo.setSize(selectedItems.size());
                        EventManager.getInstance().post(24, batchDeleteInfo);
                    }
                }
                return false;
            }
        });

        this.createOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens media selection for MP3 conversion and closes the host activity.
                MediaSelectActivity.Companion.start(getLifecycleActivity(), 1, EditorType.TransformToMp3, null, null);
                getLifecycleActivity().finish();
            }
        });
    }

    /**
     * On confirmation, removes the selected items from the repository, then for each one deletes
     * its file, drops it from the list, recounts pages and rescans its path through MediaScanner.
     * It finishes by flagging the studio as changed and leaving edit mode.
     */
    public void showDeleteConfirm() {
        ConfirmDialog.show(activity, activity.getString(R.string.sure_delete), activity.getString(R.string.sure_delete_file), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaRepository.delete(selectedItems);
                for (MediaItem item : selectedItems) {
                    String music = item.filePath;
                    FileUtil.deleteFile(music);
                    items.remove(item);
                    updatePageCount();
                    new MediaScanner(activity, music);
                }
                if (adapter != null) {
                    adapter.updateData(items);
                }
                MainActivity.isStudioChanged = true;
                MainActivity.studioChangedTag = "";
                exitEditMode();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            exitEditMode();
        } else if (id == R.id.btn_delete) {
            showDeleteConfirm();
        }
    }

    /**
     * Requests the next page when the last row is visible and at least one page is still unloaded.
     */
    private final class ScrollLoadListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
            if (pageCount <= 1) {
                return;
            }
            // Loaded pages are the ceiling of (totalItemCount - adOffset) / pageSize. For example,
            // 11 items with an ad row gives 10, which is one page, and 1 + 1 <= pageCount 3 loads
            // the page starting at offset 10.
            if (listView.getLastVisiblePosition() + 1 == totalItemCount &&
                    totalItemCount - adOffset > 0 &&
                    (((totalItemCount - adOffset) % pageSize == 0 ? (totalItemCount - adOffset) / pageSize : (totalItemCount - adOffset) / pageSize + 1) + 1 <= pageCount)) {
                if (canLoadMore) {
                    canLoadMore = false;
                    // The footer acts as a loading indicator until uiHandler removes it.
                    listView.addFooterView(footerView);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If the query throws, no message is sent and canLoadMore stays
                                // false.
                                List<MediaItem> newItems = mediaRepository.query(totalItemCount - adOffset, pageSize);
                                uiHandler.sendMessage(uiHandler.obtainMessage(100, newItems));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Clears every selection flag and leaves edit mode. It shows the empty state if no rows
     * remain, and always posts event 25, even when edit mode was not active.
     */
    public void exitEditMode() {
        if (editMode) {
            for (MediaItem item : selectedItems) {
                item.isSelect = 0;
            }
            selectedItems.clear();
            editMode = false;
            adapter.setEditMode(editMode);
            adapter.notifyDataSetChanged();

            if (adapter.getCount() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
        EventManager.getInstance().post(25, null);
    }

    /**
     * Lets other screens trigger deletion or cancel editing through the event bus; other ids are
     * ignored.
     */
    private class BusEventListener implements EventListener {
        @Override
        public void onEvent(Event event) {
            // 26 asks for the batch delete, 27 cancels edit mode
            switch (event.getId()) {
                case 26:
                    showDeleteConfirm();
                    break;
                case 27:
                    exitEditMode();
                    break;
            }
        }
    }

    /**
     * Shows the empty state at once if the adapter is empty, then works on a thread: a full first
     * page, measured the same way as in updatePageCount, only recomputes pageCount. Otherwise it
     * queries from the adapter count minus adOffset and posts any non-empty result to uiHandler.
     */
    public void loadMore() {
        if (adapter.getCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adapter.getCount() + 1 >= pageSize + adOffset) {
                        int allFilesSize = mediaRepository.count();
                        pageCount = allFilesSize % pageSize == 0 ? allFilesSize / pageSize : allFilesSize / pageSize + 1;
                    } else {
                        List<MediaItem> newItems = mediaRepository.query(adapter.getCount() - adOffset, pageSize);
                        if (newItems != null && newItems.size() > 0) {
                            uiHandler.sendMessage(uiHandler.obtainMessage(100, newItems));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
