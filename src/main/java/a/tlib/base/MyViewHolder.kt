/*
 * Wraps a list-item view so callers can set visibility, checked and selected state, and images of
 * child views by resource id, each looked up through the inherited getView.
 */
package a.tlib.base

import a.tlib.utils.load
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ruffian.library.widget.RTextView
import com.ruffian.library.widget.RView

open class MyViewHolder(view: View) : BaseViewHolder(view) {
    /**
     * Storing the holder as the item view's tag lets code that only has the view get back to this
     * holder.
     */
    init {
        itemView.tag = this
    }

    /**
     * GONE frees the view's layout space; gone = false makes it VISIBLE.
     */
    fun gone(id: Int, gone: Boolean = true) {
        getView<View>(id).visibility = if (gone) View.GONE else View.VISIBLE
    }

    fun gone(ids: IntArray, gone: Boolean = true) {
        ids.forEach {
            getView<View>(it).visibility = if (gone) View.GONE else View.VISIBLE
        }
    }

    /**
     * Unlike showGone, a false flag gives INVISIBLE, so the view keeps its space.
     */
    fun show(id: Int, show: Boolean = true) {
        getView<View>(id).visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    fun show(ids: IntArray, show: Boolean = true) {
        ids.forEach {
            getView<View>(it).visibility = if (show) View.VISIBLE else View.INVISIBLE
        }
    }

    fun showGone(id: Int, show: Boolean = true) {
        getView<View>(id).visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showGone(ids: IntArray, show: Boolean = true) {
        ids.forEach {
            getView<View>(it).visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * hide(id, true) matches show(id, false): both give INVISIBLE.
     */
    fun hide(id: Int, hide: Boolean = true) {
        getView<View>(id).visibility = if (hide) View.INVISIBLE else View.VISIBLE
    }

    fun hide(ids: IntArray, hide: Boolean = true) {
        ids.forEach {
            getView<View>(it).visibility = if (hide) View.INVISIBLE else View.VISIBLE
        }
    }

    fun isShow(id: Int): Boolean {
        return getView<View>(id).visibility == View.VISIBLE
    }

    /**
     * Both INVISIBLE and GONE count as hidden, so this is true whenever isShow is false.
     */
    fun isHide(id: Int): Boolean {
        return getView<View>(id).visibility == View.INVISIBLE || getView<View>(
            id
        ).visibility == View.GONE
    }

    /*加载图片*/
    fun setImageUrl(id: Int, url: Any? = null, ro: RequestOptions? = null) {
        // A null url returns before the lookup, so the view keeps whatever image it already shows.
        if (url == null) return
        val iv = getView<ImageView>(id)
        iv.load(iv.context, url, ro)
    }

    fun setCBCheck(id: Int, check: Boolean) {
        getView<CheckBox>(id).isChecked = check
    }

    fun setViewSelect(id: Int, select: Boolean) {
        getView<RView>(id).isSelected = select
    }

    fun setTVSelect(id: Int, select: Boolean) {
        getView<RTextView>(id).isSelected = select
    }

}
