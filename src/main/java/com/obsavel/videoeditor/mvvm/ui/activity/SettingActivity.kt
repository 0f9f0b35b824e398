/*
 * Shows a settings screen by placing a SettingFragment in the container on creation, with a header
 * back button that finishes the activity.
 */
package com.obsavel.videoeditor.mvvm.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.resid.IdRes
import com.dradelor.component.base.BaseActivity
import com.obsavel.tapslide.databinding.ActivitySettingBinding
import com.obsavel.videoeditor.mvvm.ui.fragment.SettingFragment

class SettingActivity : BaseActivity(), View.OnClickListener {
    private lateinit var binding: ActivitySettingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        addSettingFragment()
        binding.imageButton.setOnClickListener(this)
    }

    private fun addSettingFragment() {
        val fragment = SettingFragment.newInstance()
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Added on every onCreate, including after recreation, so a restored fragment may already
        // be present.
        transaction.add(IdRes.settingContainer, fragment)
        transaction.commit()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            IdRes.settingBack -> {
                finish()
            }
        }
    }

    companion object {
        /**
         * A null context makes this a no-op.
         */
        fun start(context: Context?) {
            context?.let {
                val intent = Intent(it, SettingActivity::class.java)
                it.startActivity(intent)
            }
        }
    }
}
