/*
 * Base adapter that binds each item through one layout and MyViewHolder, giving every list an
 * alpha fade-in item animation.
 */
package a.tlib.base

import com.chad.library.adapter.base.BaseQuickAdapter

/*
 * @description 基础适配器，每次提供item的布局id
 */
abstract class BaseTAdapter<T>(layoutId: Int) :
    BaseQuickAdapter<T, MyViewHolder>(layoutId) {
    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }
}
