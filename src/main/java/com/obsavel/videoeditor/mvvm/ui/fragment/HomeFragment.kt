/*
 * Sends taps on the home screen's buttons, cards and panels to the editor, studio, settings,
 * subscription and material screens. Several of these routes first try to show a home interstitial
 * ad. When an ad is shown, the tap only stores a numeric pendingAction code and returns. The
 * navigation happens later in onEvent, when an AdEvent with tag 10001 arrives over EventBus.
 * onClick, tryShowInterstitialAd and onEvent share pendingAction and adShown, and onClick clears
 * both at the start of each tap.
 */
package com.obsavel.videoeditor.mvvm.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.common.AppPreferences
import app.common.DeviceUtil2
import app.common.EditorType
import app.common.PageType
import app.common.ToastUtil
import app.insets.WindowInsetsHelper
import app.resid.IdRes
import app.resid.ResourceIds
import tracking.AdEventTracker
import com.dradelor.component.base.BaseFragment
import com.obsavel.tapslide.databinding.FragmentHomeBinding
import com.obsavel.videoeditor.VideoEditorApplication
import com.obsavel.videoeditor.ads.AdmobInterstitialAdForHome
import com.obsavel.videoeditor.ads.event.AdEvent
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle
import com.obsavel.videoeditor.mvvm.ui.activity.ConfigMusicActivity
import com.obsavel.videoeditor.mvvm.ui.activity.GooglePayListActivity
import com.obsavel.videoeditor.mvvm.ui.activity.MaterialCategoryActivity
import com.obsavel.videoeditor.mvvm.ui.activity.MediaSelectActivity
import com.obsavel.videoeditor.mvvm.ui.activity.MySelfAdsActivity
import com.obsavel.videoeditor.mvvm.ui.activity.MyStudioActivity
import com.obsavel.videoeditor.mvvm.ui.activity.SettingActivity
import com.obsavel.videoeditor.mvvm.viewmodel.BeatsViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment(), View.OnClickListener {

    private lateinit var binding: FragmentHomeBinding
    // Click action deferred until the interstitial ad event arrives
    private var pendingAction: Int = 0
    /**
     * Only tryShowInterstitialAd sets this, right after it calls showInterstitialAd. onClick reads
     * it straight after that call to decide whether to defer or navigate now.
     */
    private var adShown: Boolean = false
    private val viewModel by viewModels<BeatsViewModel>()

    companion object {
        @JvmStatic
        fun create(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * mediaType is passed through unchanged. Callers here use 2 for the manual editor and 1 for
     * MP3 conversion.
     */
    private fun openMediaSelect(mediaType: Int, editorType: EditorType) {
        MediaSelectActivity.start(context, mediaType, editorType)
    }

    private fun openMaterialCategory() {
        MaterialCategoryActivity.start(context, null)
    }

    /**
     * Does nothing when the fragment is detached and context is null.
     */
    private fun openMySelfAds() {
        context?.run {
            startActivity(Intent(this, MySelfAdsActivity::class.java))
        }
    }


    private fun openMyStudio() {
        MyStudioActivity.start(context)
    }


    /**
     * Runs after onCreateView, so binding is ready. All nine views share this fragment as their
     * click listener, and onClick tells them apart by view id.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        WindowInsetsHelper.applyTopPadding(binding.topLayout)

        binding.secondButton.setOnClickListener(this)
        binding.firstButton.setOnClickListener(this)
        binding.thirdButton.setOnClickListener(this)

        binding.cardLayoutOne.setOnClickListener(this)
        binding.cardLayoutTwo.setOnClickListener(this)
        binding.cardLayoutThree.setOnClickListener(this)

        binding.firstPanel.setOnClickListener(this)
        binding.thirdPanel.setOnClickListener(this)
        binding.secondPanel.setOnClickListener(this)

        // The timer started here is cancelled in onDestroy.
        viewModel.startTimer(activity)
    }


    /**
     * An ad is shown only if the user has neither subscription flag, ads are not disabled
     * app-wide, both the handle and the AdMob instance report loaded, and activity is non-null. If
     * any check fails, adShown stays false.
     */
    private fun tryShowInterstitialAd() {
        context?.run {
            if (!AppPreferences.getGooglePlaySub(this)) {
                if (!AppPreferences.getGooglePlaySubRemoveWaterMarkAndAds(this)
                    && !VideoEditorApplication.isAdDisabled && HomeInterstitialAdHandle.getInstance()
                        .isLoaded && AdmobInterstitialAdForHome.getInstance()
                        .isLoaded && activity != null
                ) {
                    AdmobInterstitialAdForHome.getInstance()
                        .showInterstitialAd(activity)
                    adShown = true
                }
            }
        }
    }

    /**
     * Clearing both fields first means a tap that shows no ad leaves pendingAction at 0, so a late
     * ad event cannot replay an earlier tap.
     */
    override fun onClick(v: View?) {
        pendingAction = 0
        adShown = false

        when (v?.id) {
            // Settings, the pro screen and the material panel skip the ad check and open
            // immediately.
            IdRes.settingButton -> {
                context?.run {
                    SettingActivity.start(this)
                }
            }

            IdRes.myStudioButton -> {
                tryShowInterstitialAd()
                if (adShown) {
                    pendingAction = 2
                    return
                } else {
                    openMyStudio()
                }
            }

            IdRes.proButton -> {
                // The pro tap is recorded in preferences before the subscription list opens and
                // the event is logged.
                AppPreferences.setClickHomePro(activity, true)
                val localIntent = Intent(activity, GooglePayListActivity::class.java)
                startActivity(localIntent)
                AdEventTracker.getInstance(activity)
                    .trackEvent("SUB_CLICK", "点击订阅")
            }

            IdRes.intelligentBeatCard -> {
                // Memory is checked before any tracking or ad attempt. On failure only a toast is
                // shown, and pendingAction stays 0.
                if (DeviceUtil2.hasEnoughMemory(context)) {
                    AdEventTracker.getInstance(activity)
                        .trackEvent("首页点击智能节拍 ", "首页点击智能节拍")
                    tryShowInterstitialAd()
                    if (adShown) {
                        pendingAction = 5
                        return
                    } else {
                        ConfigMusicActivity.start(
                            context,
                            EditorType.IntelligentEditor,
                            PageType.HOME.code
                        )
                    }
                } else {
                    ToastUtil.showResource(ResourceIds.notEnoughMemoryTip)
                }
            }

            // Example: with an ad loaded and no subscription, a tap sets pendingAction to 1 and
            // returns, and the later AdEvent calls openMediaSelect(2, ManualEditor). With no ad,
            // the same screen opens at once.
            IdRes.manualBeatCard -> {
                AdEventTracker.getInstance(activity)
                    .trackEvent("首页点击手动节拍 ", "首页点击手动节拍")
                tryShowInterstitialAd()
                if (adShown) {
                    pendingAction = 1
                    return
                } else {
                    openMediaSelect(2, EditorType.ManualEditor)
                }

            }

            // Same flow with code 4, which onEvent maps to openMediaSelect(1, TransformToMp3).
            IdRes.videoToMp3Card -> {
                AdEventTracker.getInstance(activity)
                    .trackEvent("首页点击视频转mp3", "首页点击视频转mp3")
                tryShowInterstitialAd()
                if (adShown) {
                    pendingAction = 4
                    return
                } else {
                    openMediaSelect(1, EditorType.TransformToMp3)
                }
            }

            // Same flow as the intelligent beat card but stores code 6. onEvent handles 5 and 6
            // the same way.
            IdRes.intelligentBeatPanel -> {
                if (DeviceUtil2.hasEnoughMemory(context)) {
                    AdEventTracker.getInstance(activity)
                        .trackEvent("首页点击智能节拍 ", "首页点击智能节拍")
                    tryShowInterstitialAd()
                    if (adShown) {
                        pendingAction = 6
                        return
                    } else {
                        ConfigMusicActivity
                            .start(
                                context, EditorType.IntelligentEditor,
                                PageType.HOME.code
                            )
                    }
                } else {
                    ToastUtil.showResource(ResourceIds.notEnoughMemoryTip)
                }
            }

            // Shares code 2 with the studio button, so both end in openMyStudio.
            IdRes.myStudioPanel -> {
                tryShowInterstitialAd()
                if (adShown) {
                    pendingAction = 2
                    return
                } else {
                    openMyStudio()
                }
            }

            IdRes.materialPanel -> {
                openMaterialCategory()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registering here lets onEvent receive AdEvent while the ad is on screen. The matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this)
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        viewModel.cancelTimer()
    }

    /**
     * Delivery is on the main thread, so the activity launches inside run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AdEvent) {
        // Run the click action that was deferred while the ad was shown
        if (event.tag == 10001) {
            // Events with any other tag, and pendingAction 0, match no branch and cause no
            // navigation.
            when (pendingAction) {
                1 -> {
                    openMediaSelect(2, EditorType.ManualEditor)
                }

                2 -> {
                    openMyStudio()
                }

                3 -> {
                    openMySelfAds()
                }

                4 -> {
                    openMediaSelect(1, EditorType.TransformToMp3)
                }

                5 -> {
                    ConfigMusicActivity
                        .start(context, EditorType.IntelligentEditor, PageType.HOME.code)
                }

                6 -> {
                    ConfigMusicActivity
                        .start(context, EditorType.IntelligentEditor, PageType.HOME.code)
                }
            }
        }
    }

}
