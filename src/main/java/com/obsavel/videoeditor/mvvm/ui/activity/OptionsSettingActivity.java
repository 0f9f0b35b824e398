/*
 * Shows a settings screen with two four-option radio groups, one for the transition and one for
 * the filter, and returns the choice as an activity result. onCreate reads transId and filterId
 * from the starting intent and builds both option lists. initViews then binds icons and labels,
 * preselects the matching buttons and attaches listeners that keep transId and filterId current.
 * The confirm menu item returns both ids with result code 18, while back and home return code 18
 * with no data. The static EditorActivity.i0 is raised when the change dialog appears and is
 * cleared on back, on home, or on confirm with an unchanged transition.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.obsavel.tapslide.R;
import com.dradelor.component.base.BaseActivity;
import com.obsavel.videoeditor.mvvm.model.bean.SimpleInf;

import transition.TransitionResources;

import java.util.ArrayList;
import java.util.List;

import app.common.DialogUtils;

public class OptionsSettingActivity extends BaseActivity {

    private Toolbar toolbar;
    private Context context;

    private List<SimpleInf> transItems;
    private List<SimpleInf> filterItems;
    private ImageView transIcon0;
    private ImageView transIcon1;
    private ImageView transIcon2;
    private ImageView transIcon3;
    private RadioGroup transGroup;
    /**
     * Radio index 0–3 of the checked transition; it stays 0 when the incoming transId matches no
     * option, so the first button is preselected.
     */
    private int transSelectPosition = 0;
    /**
     * Starts at 3, the index of the filter entry with id -1, which is used when filterId matches
     * no option.
     */
    private int filterSelectPosition = 3;
	private ImageView filterIcon0;
	private ImageView filterIcon1;
	private ImageView filterIcon2;
	private ImageView filterIcon3;
	private RadioGroup filterGroup;

    private int transId = 3;
    /**
     * Snapshot of the incoming transId that the confirm action compares against to decide whether
     * to clear EditorActivity.i0.
     */
    private int initialTransId = 3;
	private int filterId = -1;
	/**
	 * Stays 0 until the change dialog has been shown once and then becomes 1, so later selections
	 * in the same activity do not show the dialog again.
	 */
	private int dialogShown = 0;

    /**
     * Packs the current transId and filterId as extras and finishes with result code 18, the same
     * code onBackPressed uses, so only the presence of data tells a confirm apart from a back
     * press.
     */
    private void returnResult() {
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("transId", transId);
        intent.putExtra("filterId", filterId);
        setResult(18, intent);
        finish();
    }

    /**
     * Builds the four filter options in display order, and each selectPosition equals its list
     * index, which the listener relies on when it calls filterItems.get(filterSelectPosition). The
     * last entry has id -1, which matches the default filterId.
     */
    private List<SimpleInf> createFilterItems() {
		List<SimpleInf> list = new ArrayList<>();
		SimpleInf item = new SimpleInf();
		item.id = 20;
		item.drawable = R.drawable.fx_tonecurve;
		item.text = getResources().getString(R.string.editor_fx_type_tonecurve);
		item.selectPosition = 0;
		list.add(item);

		item = new SimpleInf();
		item.id = 33;
		item.drawable = R.drawable.fx_xproii;
		item.text = getResources().getString(R.string.editor_fx_type_xproii);
		item.selectPosition = 1;
		list.add(item);

		item = new SimpleInf();
		item.id = 40;
		item.drawable = R.drawable.fx_sierra;
		item.text = getResources().getString(R.string.editor_fx_type_sierra);
		item.selectPosition = 2;
		list.add(item);

		item = new SimpleInf();
		item.id = -1;
		item.drawable = R.drawable.fx_none;
		item.text = getResources().getString(R.string.editor_fx_type_none);
		item.selectPosition = 3;
		list.add(item);
		return list;
	}

    /**
     * Follows the same pattern as createFilterItems, with ids taken from the array below;
     * TransitionResources.drawables and names must have at least six entries because index 5 is
     * read.
     */
    private List<SimpleInf> createTransitionItems() {
        // indices into the transition resource tables, one per option shown
        int[] TOTALFXTRANSNOTH = new int[]{3, 2, 4, 5};
        List<SimpleInf> list = new ArrayList<>();
        // For example, i = 2 reads value 4, so the third option gets drawable 4, name 4 and id 4.
        for (int i = 0; i < TOTALFXTRANSNOTH.length; i++) {
            SimpleInf item = new SimpleInf();
            item.id = TOTALFXTRANSNOTH[i];
            item.drawable = TransitionResources.drawables[TOTALFXTRANSNOTH[i]];
            item.text = getResources().getString(TransitionResources.names[TOTALFXTRANSNOTH[i]]);
            item.selectPosition = i;
            list.add(item);
        }
        return list;
    }

    /**
     * transItems and filterItems must be built before this runs, which onCreate does, and exactly
     * four entries are read from each list.
     */
    private void initViews() {
        transIcon0 = (ImageView) findViewById(R.id.iv_icon_rb_0_tran);
        transIcon1 = (ImageView) findViewById(R.id.iv_icon_rb_1_tran);
        transIcon2 = (ImageView) findViewById(R.id.iv_icon_rb_2_tran);
        transIcon3 = (ImageView) findViewById(R.id.iv_icon_rb_3_tran);

        transGroup = (RadioGroup) findViewById(R.id.rg_group_trans);
        RadioButton rb_0 = (RadioButton) findViewById(R.id.rb_0_trans);
        RadioButton rb_1 = (RadioButton) findViewById(R.id.rb_1_trans);
        RadioButton rb_2 = (RadioButton) findViewById(R.id.rb_2_trans);
        RadioButton rb_3 = (RadioButton) findViewById(R.id.rb_3_trans);

        transIcon0.setImageResource(transItems.get(0).drawable);
        rb_0.setText(transItems.get(0).text);
        transIcon1.setImageResource(transItems.get(1).drawable);
        rb_1.setText(transItems.get(1).text);
        transIcon2.setImageResource(transItems.get(2).drawable);
        rb_2.setText(transItems.get(2).text);
        transIcon3.setImageResource(transItems.get(3).drawable);
        rb_3.setText(transItems.get(3).text);

        // Maps the incoming id to a button index: transId 4 is the third item, so the position is
        // 2 and rb_2_trans is checked. With the intent default of 1, which is not in the list, the
        // index stays 0.
        for (final SimpleInf item : transItems) {
            if (item.id == transId) {
                transSelectPosition = item.selectPosition;
                break;
            }
        }

        // The button is checked before the listener is attached, so the preselection neither shows
        // the dialog nor rewrites transId.
        switch (transSelectPosition) {

            case 0:
                transGroup.check(R.id.rb_0_trans);
                break;
            case 1:
                transGroup.check(R.id.rb_1_trans);
                break;
            case 2:
                transGroup.check(R.id.rb_2_trans);
                break;
            case 3:
                transGroup.check(R.id.rb_3_trans);
                break;
        }

        transGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                // dialogShown limits the dialog to one appearance per activity instance, and
                // EditorActivity.i0 is raised at the same moment.
                if (checkedId != transSelectPosition) {
                    if (dialogShown==0) {
                        EditorActivity.i0 = true;
                        DialogUtils.buildMessageDialog(context, getString(R.string.dialog_change_title), getString(R.string.dialog_change_highlight_msg), true, true, null, null, null, true);
                        dialogShown=1;
                    }
                }

                // Position and id are updated together so that transId always matches the checked
                // button.
                switch (checkedId) {
                    case R.id.rb_0_trans:
                        transSelectPosition = 0;
                        transId = transItems.get(transSelectPosition).id;
                        break;
                    case R.id.rb_1_trans:
                        transSelectPosition = 1;
                        transId = transItems.get(transSelectPosition).id;
                        break;
                    case R.id.rb_2_trans:
                        transSelectPosition = 2;
                        transId = transItems.get(transSelectPosition).id;
                        break;
                    case R.id.rb_3_trans:
                        transSelectPosition = 3;
                        transId = transItems.get(transSelectPosition).id;
                        break;
                }
            }
        });

		filterIcon0 = (ImageView) findViewById(R.id.iv_icon_rb_0_filter);
		filterIcon1 = (ImageView) findViewById(R.id.iv_icon_rb_1_filter);
		filterIcon2 = (ImageView) findViewById(R.id.iv_icon_rb_2_filter);
		filterIcon3 = (ImageView) findViewById(R.id.iv_icon_rb_3_filter);

		filterGroup = (RadioGroup) findViewById(R.id.rg_group_filter);
		RadioButton rb_0_filter = (RadioButton) findViewById(R.id.rb_0_filter);
		RadioButton rb_1_filter = (RadioButton) findViewById(R.id.rb_1_filter);
		RadioButton rb_2_filter = (RadioButton) findViewById(R.id.rb_2_filter);
		RadioButton rb_3_filter = (RadioButton) findViewById(R.id.rb_3_filter);

		filterIcon0.setImageResource(filterItems.get(0).drawable);
		rb_0_filter.setText(filterItems.get(0).text);
		filterIcon1.setImageResource(filterItems.get(1).drawable);
		rb_1_filter.setText(filterItems.get(1).text);
		filterIcon2.setImageResource(filterItems.get(2).drawable);
		rb_2_filter.setText(filterItems.get(2).text);
		filterIcon3.setImageResource(filterItems.get(3).drawable);
		rb_3_filter.setText(filterItems.get(3).text);

		// Works the same as the transition lookup; a filterId of -1 matches the last item, which
		// is position 3.
		for (SimpleInf item : filterItems) {
			if (item.id == filterId) {
				filterSelectPosition = item.selectPosition;
				break;
			}
		}

		switch (filterSelectPosition) {
			case 0:
				filterGroup.check(R.id.rb_0_filter);
				break;
			case 1:
				filterGroup.check(R.id.rb_1_filter);
				break;
			case 2:
				filterGroup.check(R.id.rb_2_filter);
				break;
			case 3:
				filterGroup.check(R.id.rb_3_filter);
				break;
		}

		filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {

					case R.id.rb_0_filter:
						filterSelectPosition = 0;
						filterId = filterItems.get(filterSelectPosition).id;
						break;
					case R.id.rb_1_filter:
						filterSelectPosition = 1;
						filterId = filterItems.get(filterSelectPosition).id;
						break;
					case R.id.rb_2_filter:
						filterSelectPosition = 2;
						filterId = filterItems.get(filterSelectPosition).id;
						break;
					case R.id.rb_3_filter:
						filterSelectPosition = 3;
						filterId = filterItems.get(filterSelectPosition).id;
						break;
				}
			}
		});
    }

    /**
     * Finishes with code 18 and null data, so transId and filterId are not returned.
     */
    @Override
    public void onBackPressed() {
        setResult(18, null);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options_setting);
        context = this;

        // init toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.edit_top_options));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        // re-invalidate menu
        invalidateOptionsMenu();

        // The default of 1 applies when the caller passes no transId, and that value also becomes
        // initialTransId.
        transId = getIntent().getIntExtra("transId", 1);
        initialTransId = transId;

		filterId = getIntent().getIntExtra("filterId", -1);

        transItems = createTransitionItems();
		filterItems = createFilterItems();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_options_setting_activity, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key clears the flag before leaving, and this method returns false for every
        // key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EditorActivity.i0 = false;
            onBackPressed();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home falls through to super after onBackPressed, unlike confirm, which returns true.
        if (id == android.R.id.home) {
            EditorActivity.i0 = false;
            onBackPressed();
        }
        else if (id == R.id.action_batch_delte) {
            // The action_batch_delte item acts as the confirm action, and only the transition is
            // compared here, so a changed filter with an unchanged transition still clears the
            // flag.
            if (transId == initialTransId){
				EditorActivity.i0 = false;
			}
            returnResult();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
