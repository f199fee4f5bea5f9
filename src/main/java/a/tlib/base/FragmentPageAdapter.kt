package a.tlib.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of fragments, in the order of [fragments]; pages stay in memory once made and only the
 * current one is resumed. Each fragment is its own item, so an adapter set with new fragments shows
 * those and not the ones made for the same positions before.
 */
open class FragmentPageAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * The id is the fragment's identity. A different fragment at the same position gets a new id,
     * so it is not taken from the FragmentManager's stored page.
     */
    override fun getItemId(position: Int): Long = System.identityHashCode(fragments[position]).toLong()
}
