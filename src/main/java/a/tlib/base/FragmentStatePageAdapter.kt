/*
 * Pager adapter serving fragments by position from a fixed list; with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page is resumed, while off-screen pages
 * stay started.
 */
package a.tlib.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/*
 * @description A [FragmentStatePagerAdapter] that receives its fragments through the constructor.
 */
open class FragmentStatePageAdapter(fm: FragmentManager, private val mFragments: List<Fragment>) :
    FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(index: Int): Fragment = mFragments[index]

    /**
     * The page count follows the list size.
     */
    override fun getCount(): Int = mFragments.size
}
