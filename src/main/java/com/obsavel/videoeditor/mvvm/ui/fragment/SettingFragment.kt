/*
 * A settings screen that sends four buttons to one click handler. The handler opens a rating
 * dialog, an about dialog, a terms and privacy screen, or a membership page. Clicks are routed by
 * comparing the view id with IdRes ids, not with the binding fields, so each button's id decides
 * which action runs. The membership branch reads a stored subscription flag. It then either opens
 * the Play Store subscription page or starts GooglePayListActivity.
 */
package com.obsavel.videoeditor.mvvm.ui.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tracking.AdEventTracker
import app.keyboard.AppStoreLauncher
import app.common.AppPreferences
import app.common.DialogHelper
import app.common.DialogUtils
import app.resid.IdRes
import com.dradelor.component.base.BaseFragment
import com.obsavel.tapslide.databinding.FragmentSettingBinding
import com.obsavel.videoeditor.mvvm.ui.activity.GooglePayListActivity
import com.obsavel.videoeditor.mvvm.ui.activity.SettingTermsPrivacyActivity

class SettingFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set in onCreateView; it is lateinit, so reading it before then throws.
     */
    private lateinit var binding: FragmentSettingBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onCreateView has already run by this point, so binding is set when the listeners are
        // attached.
        binding.secondButton.setOnClickListener(this)
        binding.firstButton.setOnClickListener(this)
        binding.thirdButton.setOnClickListener(this)
        binding.fourthButton.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == IdRes.rateButtonId) {
            // Returns quietly when the fragment is detached and has no context.
            val context = context ?: return
            // The first callback does nothing; the second opens this app's store page.
            DialogUtils.showRatingDialog(
                context,
                ::doNothing,
                { view -> openAppPage(context, view) }
            )

        } else if (id == IdRes.aboutButtonId) {
            DialogHelper.showAboutDialog(context)

        } else if (id == IdRes.termsButtonId) {
            val context = context ?: return
            val intent = Intent()
            intent.setClass(context, SettingTermsPrivacyActivity::class.java)
            startActivity(intent)

        } else if (id == IdRes.vipButtonId) {
            val context = context ?: return
            AdEventTracker.getInstance(context).logEvent(
                "VIP_设置页_会员支持",
                "VIP_设置页_会员支持"
            )
            // Only a true result counts as subscribed; any other result leads to the purchase
            // list.
            if (AppPreferences.getGooglePlaySub(context) == true) {
                openSubscriptions()
            } else {
                val intent = Intent(context, GooglePayListActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * 评分弹窗的空回调，不做任何处理。
     */
    private fun doNothing(view: View) {
    }

    /**
     * 打开应用商店中本应用的页面。
     */
    private fun openAppPage(context: Context, @Suppress("UNUSED_PARAMETER") view: View) {
        AppStoreLauncher.openAppStore(context, "com.obsavel.tapslide")
    }

    private fun openSubscriptions() {
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions")
            )

            // Pinning the Play Store package makes the page open in that app. If starting it
            // throws, the catch retries the same link with no package set, so another handler can
            // open it.
            intent.setPackage("com.android.vending")
            startActivity(intent)

        } catch (e: Exception) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/account/subscriptions")
                )
            )
        }
    }

    companion object {

        /**
         * Creates the fragment with no arguments.
         */
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }
}
