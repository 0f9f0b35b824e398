/*
 * Shows the downloaded music materials in a list, with a title and an empty-state layout. The
 * factory stores the context (an Activity) and the material type, and also saves the type in the
 * arguments bundle. onAttach and onCreateView refill these fields when the system rebuilds the
 * fragment. onCreateView inflates the layout and wires the adapter. onActivityCreated then queries
 * the download database on a background thread and passes the result to showMaterials on the main
 * thread, which updates the adapter and toggles the empty view.
 */
package com.obsavel.videoeditor.mvvm.ui.fragment;

import app.adapter.MusicSettingAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obsavel.videoeditor.VideoEditorApplication;

import dialog.LoadingDialog;

import enjoy.log.Logger;

import java.util.ArrayList;
import java.util.List;

import app.resid.IdRes;
import app.resid.LayoutIds;
import app.resid.ResourceIds;

public class MaterialMusicSettingFragment extends Fragment {

    private Context context;
    private LoadingDialog loadingDialog = null;
    private RelativeLayout emptyView = null;
    private MusicSettingAdapter adapter;
    List materials = new ArrayList<>();
    private int materialType;
    private Activity activity;

    public MaterialMusicSettingFragment() {
    }


    /**
     * The context must be an Activity because it is cast without a check. The type also goes into
     * the arguments so it survives recreation, where the fields set here are lost.
     */
    public static MaterialMusicSettingFragment newInstance(Context context, int materialType) {

        Logger.INSTANCE.info( materialType + "===>initFragment");
        MaterialMusicSettingFragment materialMasterialMusicFragment = new MaterialMusicSettingFragment();
        materialMasterialMusicFragment.context = context;
        materialMasterialMusicFragment.activity = (Activity) context;
        materialMasterialMusicFragment.materialType = materialType;
        Bundle args = new Bundle();
        args.putInt("type", materialMasterialMusicFragment.materialType);
        materialMasterialMusicFragment.setArguments(args);
        return materialMasterialMusicFragment;
    }



    public void initViews(View view) {
        TextView mTitle = view.findViewById(IdRes.titleView);
        mTitle.setText(getResources().getString(ResourceIds.settingTitle));

        ListView listView = view.findViewById(IdRes.materialListView);
        adapter = new MusicSettingAdapter(context, materials);
        listView.setAdapter(adapter);


        emptyView = view.findViewById(IdRes.emptyLayout);

        // The dialog is only built here; showMaterials dismisses it if it is showing.
        loadingDialog = LoadingDialog.create(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);


    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.INSTANCE.info( materialType + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        /** 从数据库中查找数据 */
        AsyncTask<Void, Void, List> myTask = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {

                List list = queryMaterials(voids);

                return list;
            }

            @Override
            protected void onPostExecute(List list) {
                showMaterials(list);
            }
        };
        // doInBackground runs queryMaterials off the main thread, and onPostExecute runs
        // showMaterials on the main thread, after initViews has already set adapter and emptyView
        // in onCreateView.
        myTask.execute();


    }

    private List queryMaterials(Void... voids) {
        // The query argument is fixed and does not depend on materialType.
        return VideoEditorApplication.getInstance().getDownloadManager().database.getDownloadedMaterials(7);
    }
    private void showMaterials(List list) {

            // Dismissing is skipped while the activity is finishing, so no dialog call reaches a
            // window that is being torn down.
            if (context != null) {
                if (!((Activity) context).isFinishing()) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }

        materials = list;
        // A null result leaves the adapter with its previous rows; only the materials field
        // becomes null.
        if (materials != null) {
            if (adapter != null) {
                adapter.setMaterials(materials);

            }
        }

        // The empty view shows when there is no adapter or it has no rows, so an empty query
        // result gives count 0 and VISIBLE.
        if (null == adapter || adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        Logger.INSTANCE.info( materialType + "===>onAttach");
        // Refills context and activity when the system recreates the fragment through the
        // no-argument constructor, bypassing newInstance.
        this.activity = activity;
        this.context = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.INSTANCE.info( materialType + "===>onCreateView");
        // Falls back first to the host activity and then to the application, so initViews gets a
        // non-null context.
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        // Restores the type saved by newInstance; without arguments the field keeps its current
        // value, 0 by default.
        if (getArguments() != null) {
            materialType = getArguments().getInt("type");

        }

        View view = inflater.inflate(LayoutIds.fragmentMaterialMusicSetting, container, false);
        initViews(view);
        return view;
    }


}
