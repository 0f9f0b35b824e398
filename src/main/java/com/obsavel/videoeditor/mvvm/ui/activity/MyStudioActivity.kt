/*
 * Hosts the user's saved work as two pages, each a MyStudioFragment, with tabs wired to a
 * ViewPager, and switches the title bar between a normal mode (0) and a selection mode (1).
 * setMode records the mode and the tab it applies to and restyles the header; resetToFirstTab,
 * Back and the back button all leave selection mode through it. Launch extras pick the starting
 * page and whether to run the rating reminder, which counts deferrals in shared preferences. The
 * companion exposes the live instance and launch helpers.
 */
package com.obsavel.videoeditor.mvvm.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.common.AppPreferences
import app.common.DialogUtils
import app.common.PreferenceStore
import app.keyboard.AppStoreLauncher
import app.resid.DrawableRes
import app.resid.IdRes
import app.resid.ResourceIds
import com.google.android.material.tabs.TabLayout
import com.dradelor.component.base.BaseActivity
import com.obsavel.tapslide.databinding.ActivityMyStudioNewBinding
import com.obsavel.videoeditor.VideoEditorApplication
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle
import com.obsavel.videoeditor.mvvm.ui.adapter.MainPagerAdapter
import com.obsavel.videoeditor.mvvm.ui.fragment.MyStudioFragment

class MyStudioActivity : BaseActivity(), View.OnClickListener {
    private lateinit var binding: ActivityMyStudioNewBinding
    /**
     * Tab whose fragment is in selection mode; only setMode changes it, so it stays on the last
     * tab passed there.
     */
    private var currentTab: Int = 0
    private val fragments  = mutableListOf<MyStudioFragment>()
    private lateinit var pagerAdapter: MainPagerAdapter
    private var showGive5StarsDialog = false
    private var tabPosition = 0

    var mode = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        binding = ActivityMyStudioNewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        showGive5StarsDialog = intent.getBooleanExtra("showGive5StarsDialog", false)
        tabPosition = intent.getIntExtra("tabPosition", 0)
        setupTabs()
    }

    private fun setupTabs() {
        // Create and add fragments
        val videoFragment = MyStudioFragment.newInstance(this@MyStudioActivity, 0)
        val imageFragment = MyStudioFragment.newInstance(this@MyStudioActivity, 1)
        fragments.add(videoFragment)
        fragments.add(imageFragment)

        // Setup ViewPager
        pagerAdapter = MainPagerAdapter(supportFragmentManager, fragments)
        binding.viewPager?.adapter = pagerAdapter
        // With only two pages, a limit of 2 keeps both fragments alive so neither loses its state
        // when the user swipes.
        binding.viewPager?.offscreenPageLimit = 2

        // Add tabs
        val videoTab = binding.tabLayout?.newTab()?.setText(ResourceIds.studioTabFirst)
        val imageTab = binding.tabLayout?.newTab()?.setText(ResourceIds.studioTabSecond)

        binding.tabLayout?.addTab(videoTab!!)
        binding.tabLayout?.addTab(imageTab!!)

        // Link ViewPager and TabLayout
        binding.viewPager?.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout))
        // Tab selection drives the pager; switching tabs while selecting exits selection mode and
        // clears the selection of the page recorded in currentTab.
        binding.tabLayout?.addOnTabSelectedListener(object : TabLayout.ViewPagerOnTabSelectedListener(binding.viewPager) {
            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)
                if (mode == 1) {
                    resetToFirstTab()
                }
            }
        })

        // Any tabPosition other than 1, including unexpected values, falls back to the first page.
        if (tabPosition == 1) {
            binding.viewPager.currentItem = 1
        } else {
            binding.viewPager.currentItem = 0
        }

        if(showGive5StarsDialog){
            checkRateReminder()
        }
        binding.imageButton.setOnClickListener(this)
        binding.firstTextView.setOnClickListener(this)
    }
    private fun showRateDialog() {
        // The dialog is only shown when PreferenceStore still allows rating tips.
        val isShowEvaluateTips: Boolean = PreferenceStore.shouldShowEvaluateTips(this)
        if (!isShowEvaluateTips) {
            return
        }
        DialogUtils.showRatingDialog(this, {
            // Do nothing
        }, {
            // The second callback stores -1 before opening the store listing.
            PreferenceStore.setEvaluateTips(this, -1)
            AppStoreLauncher.openAppStore(this, "com.obsavel.tapslide")
        })
    }
    /**
     * Skips everything once "evaluate" is true; otherwise, if the user chose later, each call
     * bumps a counter and only the fifth shows the dialog. For example a stored count of 4 becomes
     * 5, which resets it to 0 and shows the dialog, while 2 just becomes 3.
     */
    private fun checkRateReminder() {
        if (!VideoEditorApplication.isAppInitialized()) {
            return
        }
        val sp = VideoEditorApplication.getSharedPrefs()
        val isRateApp = sp.getBoolean("evaluate", false)
        if (isRateApp) return
        val tipsLaterFlag = sp.getBoolean("evaluate_tiplater", false)
        if (tipsLaterFlag) {
            val tipsLaterCount = sp.getInt("evaluate_tiplater_count", 0)
            val tipsLaterCountNew = tipsLaterCount + 1
            if (tipsLaterCountNew >= 5) {
                val editor = sp.edit()
                editor.putInt("evaluate_tiplater_count", 0)
                editor.apply()
                showRateDialog()
                return
            } else {
                val editor = sp.edit()
                editor.putInt("evaluate_tiplater_count", tipsLaterCountNew)
                editor.apply()
            }
        } else {
            showRateDialog()
        }
    }
    /**
     * Leaves selection mode for the tab recorded in currentTab rather than switching pages, then
     * clears that fragment's selection.
     */
    fun resetToFirstTab() {
        mode = 0
        setMode(mode, currentTab)
        fragments[currentTab].clearSelection()
    }


    override fun onBackPressed() {
        if(mode == 1){
            resetToFirstTab()
        }else{
            MainActivity.openHome(this)
        }
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            IdRes.myStudioBack -> {
                if(mode == 1){
                    resetToFirstTab()
                }else{
                    MainActivity.openHome(this)
                }
            }
            IdRes.myStudioDelete ->{
                fragments[currentTab].showDeleteConfirm()
            }
        }
    }

    /**
     * Mode 1 shows the select-mode back icon, title and the extra header button; any other value
     * restores the normal header and hides that button.
     */
    fun setMode(mode: Int, tab: Int) {
        this.mode = mode
        this.currentTab = tab

        if(mode == 1){
            binding.imageButton.setImageResource(DrawableRes.selectModeBackIcon)
            binding.secondTextView.setText(resources.getString(ResourceIds.selectModeTitle))
            binding.firstTextView.visibility  = View.VISIBLE
        }else{
            binding.imageButton.setImageResource(DrawableRes.backIcon)
            binding.secondTextView.setText(resources.getString(ResourceIds.myStudioTitle))
            binding.firstTextView.visibility  = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only clears the shared reference if a newer instance has not already replaced it.
        if (instance === this) instance = null
        // Ad resources are released and reinitialised only when neither subscription is active.
        if(!AppPreferences.getGooglePlaySubRemoveWaterMarkAndAds(this) && !AppPreferences.getGooglePlaySub(this)){
            MyStudioAdHandle.releaseRes()
            MyStudioAdHandle.getInstance().reInitAd()
        }
    }

    companion object {
        /** The open My Studio, which the export screens close before they open another. */
        @JvmField
        var instance: MyStudioActivity? = null

        fun start(context: Context?) {
            context?.let {
                val intent = Intent(it, MyStudioActivity::class.java)
                it.startActivity(intent)
            }
        }

        /**
         * Extras are read in onCreate; tabPosition 1 opens the second page.
         */
        fun startWithTab(context: Context?, showGive5StarsDialog: Boolean, tabPosition: Int) {
            context?.let {
                val intent = Intent(it, MyStudioActivity::class.java)
                intent.putExtra("showGive5StarsDialog", showGive5StarsDialog)
                intent.putExtra("tabPosition", tabPosition)
                it.startActivity(intent)
            }
        }
    }
}
