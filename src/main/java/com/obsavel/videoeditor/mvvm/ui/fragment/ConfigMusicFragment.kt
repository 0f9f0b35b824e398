/*
 * Shows a list of music tracks and passes the track the user taps to the hosting
 * ConfigMusicActivity. The mode given at construction picks which view-model loader runs and
 * whether the header row is visible. Loaded tracks arrive through three LiveData streams, and all
 * three feed one shared list behind the adapter. Tapping the header asks the activity to open the
 * material category.
 */
package com.obsavel.videoeditor.mvvm.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.keyboard.ClickUtil
import app.resid.IdRes
import app.resid.LayoutIds
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dradelor.component.base.BaseFragment
import com.obsavel.tapslide.databinding.FragmentConfigMusicBinding
import com.obsavel.videoeditor.mvvm.model.bean.MusicInf
import com.obsavel.videoeditor.mvvm.ui.activity.ConfigMusicActivity
import com.obsavel.videoeditor.mvvm.ui.adapter.ConfigMusicAdapter
import com.obsavel.videoeditor.mvvm.viewmodel.ConfigMusicViewModel

/**
 * Both constructor values live only on this instance. Every call on activity uses ?., so a null
 * activity makes row and header taps do nothing.
 */
class ConfigMusicFragment(
    private var activity: ConfigMusicActivity? = null,
    private var mode: Int = 0
) : BaseFragment(),
    View.OnClickListener {

    private lateinit var binding: FragmentConfigMusicBinding
    private var adapter: ConfigMusicAdapter? = null
    private val viewModel by viewModels<ConfigMusicViewModel>()
    /**
     * The adapter is built from this same list, so rows appear by appending here and then
     * notifying the adapter.
     */
    private val musicList = ArrayList<MusicInf>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        binding.headerLayout.setOnClickListener(this)

        adapter = ConfigMusicAdapter(musicList)

        binding.musicRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.musicRecyclerView.adapter = adapter
        binding.musicRecyclerView.itemAnimator = DefaultItemAnimator()
        binding.musicRecyclerView.setHasFixedSize(true)
        adapter?.setOnItemClickListener(::onItemClick)
        // The view model loaders take the hosting activity, not the ConfigMusicActivity field
        when (mode) {
            // Mode 1 hides the header and loads local audio.
            1 -> {
                binding.headerLayout.visibility = View.GONE
                viewModel.loadLocalAudio(getActivity(), true)
            }

            // Mode 2 also gives the adapter an empty-state layout, so a library load with no
            // tracks shows that layout instead of a blank list.
            2 -> {
                binding.headerLayout.visibility = View.GONE
                adapter?.setEmptyView(LayoutIds.musicEmptyLayout)
                viewModel.loadMusicLibrary(getActivity(), true)
            }

            else -> {
                // Any other mode, including the default 0, shows the header and loads the first
                // tracks.
                binding.headerLayout.visibility = View.VISIBLE
                viewModel.loadFirstTracks(getActivity(), true)
            }
        }

        // All three streams are observed whatever the mode, and each non-null emission is appended
        // after the rows already present rather than replacing them.
        viewModel.historyMusicList.observe(viewLifecycleOwner, ::appendToList)
        viewModel.libraryMusicList.observe(viewLifecycleOwner, ::appendToList)
        viewModel.localMusicList.observe(viewLifecycleOwner, ::appendToList)
    }

    /**
     * A null list is ignored. Otherwise the whole adapter is refreshed, not just the inserted
     * range.
     */
    private fun appendToList(list: List<MusicInf>?) {
        if (list != null) {
            musicList.addAll(list)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Taps that come too soon after the previous one are dropped, so a double tap cannot
        // select a track twice.
        if (ClickUtil.isFastDoubleClick()) {
            return
        }
        musicList[position].let { inf ->
            activity?.onMusicSelected(inf)
        }
    }

    override fun onClick(view: View?) {
        if (view?.id == IdRes.headerLayout) {
            activity?.openMaterialCategory()

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating here lets onActivityCreated, which runs later, use binding.
        binding = FragmentConfigMusicBinding.inflate(inflater, container, false)
        return binding.root
    }

    companion object {
        fun newInstance(activity: ConfigMusicActivity?, mode: Int): ConfigMusicFragment {
            return ConfigMusicFragment(activity, mode)
        }
    }
}
