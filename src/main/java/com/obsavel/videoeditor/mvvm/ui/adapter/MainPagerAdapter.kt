/*
 * Pages over a fragment list copied at construction, using FragmentStatePagerAdapter with only the
 * current page resumed. getItemPosition reports a fragment's index only while it is added and in
 * the list, and otherwise returns POSITION_NONE so the pager drops it. destroyItem removes
 * unlisted fragments directly through the FragmentManager. instantiateItem ensures the fragment
 * returned for a position is the listed one, adding it itself if the base class handed back
 * another.
 */
package com.obsavel.videoeditor.mvvm.ui.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import enjoy.log.Logger

@SuppressLint("WrongConstant")
class MainPagerAdapter(fm: FragmentManager, fragments: List<Fragment>) :
    FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var fragmentManager: FragmentManager? = fm
    private var fragments: MutableList<Fragment> = ArrayList()

    init {
        this.fragments.clear()
        this.fragments.addAll(fragments)
    }

    /**
     * Fragments in the list go through the base class. Any other fragment is removed at once with
     * commitNowAllowingStateLoss.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (fragments.contains((`object` as Fragment)))
            super.destroyItem(container, position, `object`)
        else
            fragmentManager?.beginTransaction()?.remove(`object`)?.commitNowAllowingStateLoss()
    }

    override fun getCount() = fragments.size

    override fun getItem(position: Int) = fragments[position]

    override fun getItemPosition(`object`: Any): Int {
        return if ((`object` as Fragment).isAdded && fragments.contains(`object`))
            fragments.indexOf(`object`)
        else
            PagerAdapter.POSITION_NONE;
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The base class may return a fragment other than the listed one. In that case the listed
        // fragment is added to the container and returned instead, and a failed add is only
        // logged.
        var fragment = super.instantiateItem(container, position) as Fragment
        var item_fragment=fragments[position]
        if (fragment != item_fragment){
            try {
                fragmentManager?.beginTransaction()?.add(
                    container.id,
                    item_fragment
                )?.commitNowAllowingStateLoss()
            }catch (exception:java.lang.Exception){
                Logger.error(exception.toString())
            }
            fragment=item_fragment

        }
        return fragment
    }

    /**
     * Returning null means the adapter saves no state for the pager to restore.
     */
    override fun saveState() = null

}
