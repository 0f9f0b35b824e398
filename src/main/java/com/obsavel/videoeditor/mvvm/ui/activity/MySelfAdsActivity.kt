/*
 * Lists the application's homeAppList through AdAppAdapter. AdMySelfControl's mIsMySelfActivity
 * flag is true from onCreate until onDestroy clears it.
 */
package com.obsavel.videoeditor.mvvm.ui.activity

import android.os.Bundle
import app.adapter.AdAppAdapter
import com.dradelor.component.base.BaseActivity
import com.obsavel.tapslide.databinding.ActivityMySelfAdBinding
import com.obsavel.videoeditor.VideoEditorApplication
import com.obsavel.videoeditor.ads.AdMySelfControl

/**
 * The app's own promoted apps (VideoEditorApplication.homeAppList): a tap installs or opens one.
 */
class MySelfAdsActivity : BaseActivity() {
    private lateinit var binding: ActivityMySelfAdBinding
    private lateinit var adapter: AdAppAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMySelfAdBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AdMySelfControl.getInstance().mIsMySelfActivity = true
        adapter = AdAppAdapter(this)
        binding.listView.adapter = adapter
        // The list is the application's own object, read once here; onResume only redraws it and
        // does not fetch it again.
        adapter.setItems(VideoEditorApplication.getInstance().homeAppList)
    }

    override fun onResume() {
        super.onResume()
        // An app installed meanwhile now shows as "open".
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        AdMySelfControl.getInstance().mIsMySelfActivity = false
        super.onDestroy()
    }
}
