/*
 * Hosts the music category fragment under a title taken from the "categoryTitle" extra, falling
 * back to the store title. There are two entry points: start for plain viewing and startForResult
 * for picking. The fragment's add icons depend on which one was used, because getCallingActivity
 * is non-null only for a result launch. A pick made on a deeper screen comes back here on request
 * 0 and is passed straight on to this activity's own caller, so the chain of screens unwinds in
 * one step.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dradelor.component.base.BaseActivity;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.mvvm.ui.fragment.MaterialMusicCategoryFragment;

import app.resid.IdRes;
import app.resid.LayoutIds;

/**
 * The material store: the music categories with their tag strip. Opened for a result, it hands
 * back the music picked further on ("item", "beatsTime").
 */
public class MaterialCategoryActivity extends BaseActivity {

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MaterialCategoryActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A non-Activity context, such as the application, has no task to start in, so the
        // new-task flag is needed for startActivity to work.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, MaterialCategoryActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.materialList);
        Intent intent = getIntent();
        String title = intent.getStringExtra("categoryTitle");
        ((TextView) findViewById(IdRes.titleView)).setText(title != null ? title : getString(R.string.store_title));
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the fragment itself and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // A caller waiting for a result gets the add icons, which pick the music.
            int showAddIcon = getCallingActivity() != null ? 1 : 0;
            // The category defaults to 1 and the beat type to 0 when those extras are absent.
            getSupportFragmentManager().beginTransaction()
                    .replace(IdRes.storeFragmentContainer, MaterialMusicCategoryFragment.newInstance(this,
                            intent.getIntExtra("category_type", 1), intent.getBooleanExtra("pushOpen", false),
                            showAddIcon, intent.getIntExtra("editorBeatTypeValue", 0)))
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The music list and the all-tags screen answer request 0 with the picked music.
        if (requestCode == 0 && data != null) {
            // The child's result code and data are forwarded unchanged, so the original caller
            // reads the same extras the music screen set.
            setResult(resultCode, data);
            finish();
        }
    }
}
