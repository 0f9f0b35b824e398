/*
 * Shows saved drafts in a ListView backed by the fragment's own drafts list, which the inner
 * adapter reads directly. Every resume reloads that list from DraftBoxManager on a new thread and
 * swaps the result in on the UI thread through listView.post. A delete goes to the manager first,
 * then updates the list and the empty notice in place. The click handler, the adapter and the
 * reload all use the same list, so it changes only on the UI thread.
 */
package com.obsavel.videoeditor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.mvvm.ui.activity.EditorActivity;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import draft.box.DraftBoxManager;
import draft.box.data.entity.DraftboxEntity;

/**
 * A page of the drafts box: the drafts that the editor saved; a tap opens one in the editor, its
 * delete button removes it.
 */
public class DraftBoxFragment extends Fragment {

    private final List<DraftboxEntity> drafts = new ArrayList<>();
    private DraftAdapter adapter;
    private ListView listView;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_draft_box, container, false);
        listView = view.findViewById(R.id.draftbox_listview);
        emptyView = view.findViewById(R.id.tv_draftbox_empty);
        adapter = new DraftAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> {
            Intent intent = new Intent(getActivity(), EditorActivity.class);
            // The whole draft entity travels in the intent, so the editor opens it without reading
            // the draft store again.
            intent.putExtra("draftboxentity", drafts.get(position));
            startActivity(intent);
        });
        return view;
    }

    /** Read again on each return, so a draft saved meanwhile by the editor shows. */
    @Override
    public void onResume() {
        super.onResume();
        final DraftBoxManager manager = VideoEditorApplication.getInstance().getDraftBoxManager();
        new Thread(() -> {
            final List<DraftboxEntity> list = manager.getDraftList();
            // Posting to the list view moves the swap back onto the UI thread. Clearing before
            // adding also drops drafts that were removed elsewhere.
            listView.post(() -> {
                drafts.clear();
                drafts.addAll(list);
                adapter.notifyDataSetChanged();
                // The empty notice follows the loaded count: zero drafts shows it, and one or more
                // hides it.
                emptyView.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
            });
        }).start();
    }

    private class DraftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return drafts.size();
        }

        @Override
        public DraftboxEntity getItem(int position) {
            return drafts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so a row's id shifts when a draft above it is deleted.
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // Rows are recycled: a row is inflated only when none is offered for reuse, and every
            // field, including the delete listener, is set again below.
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draft_box, parent, false);
            }
            final DraftboxEntity draft = getItem(position);
            // The saved time is the draft file's modification time; File.lastModified gives 0 when
            // the file is missing, which formats as the epoch.
            String saved = DateFormat.getDateTimeInstance().format(new Date(new File(draft.getFilePath()).lastModified()));
            ((TextView) row.findViewById(R.id.tv_draft_name)).setText(
                    getString(R.string.draftbox_item, draft.getMediaDatabase().getClipList().size(), saved));
            // The listener captures this row's draft rather than its position, so the tap removes
            // the right entry even after the list has shifted.
            row.findViewById(R.id.bt_draft_delete).setOnClickListener(v -> {
                VideoEditorApplication.getInstance().getDraftBoxManager().deleteDraft(draft);
                drafts.remove(draft);
                notifyDataSetChanged();
                emptyView.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
            });
            return row;
        }
    }
}
