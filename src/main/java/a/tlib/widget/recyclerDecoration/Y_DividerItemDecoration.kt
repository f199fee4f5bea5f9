/*
 * Y_DividerBuilder gathers up to four Y_SideLine specs into a Y_Divider, and a subclass's
 * getDivider hands one out for each adapter position. getItemOffsets reserves each present side's
 * width in pixels around the item, and onDraw paints a rectangle into that band. getDivider is
 * called separately for offsets and for drawing, so it has to return the same divider for a
 * position in both passes, or lines land outside their space.
 */
package a.tlib.widget.recyclerDecoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import a.tlib.utils.AutoSizeUtil

/** One side's line of an item: whether it is there, its colour, width (pt) and end paddings (pt). */
class Y_SideLine(val isHave: Boolean, val color: Int, val widthPt: Float, val startPaddingPt: Float, val endPaddingPt: Float)

/** The lines around one item. */
class Y_Divider(val left: Y_SideLine?, val top: Y_SideLine?, val right: Y_SideLine?, val bottom: Y_SideLine?)

/**
 * A side left unset stays null, which reserves no space and draws nothing. Setting a side twice
 * keeps only the last values.
 */
class Y_DividerBuilder {
    private var left: Y_SideLine? = null
    private var top: Y_SideLine? = null
    private var right: Y_SideLine? = null
    private var bottom: Y_SideLine? = null

    fun setLeftSideLine(isHave: Boolean, color: Int, width: Float, startPadding: Float, endPadding: Float) =
        apply { left = Y_SideLine(isHave, color, width, startPadding, endPadding) }

    fun setTopSideLine(isHave: Boolean, color: Int, width: Float, startPadding: Float, endPadding: Float) =
        apply { top = Y_SideLine(isHave, color, width, startPadding, endPadding) }

    fun setRightSideLine(isHave: Boolean, color: Int, width: Float, startPadding: Float, endPadding: Float) =
        apply { right = Y_SideLine(isHave, color, width, startPadding, endPadding) }

    fun setBottomSideLine(isHave: Boolean, color: Int, width: Float, startPadding: Float, endPadding: Float) =
        apply { bottom = Y_SideLine(isHave, color, width, startPadding, endPadding) }

    fun create() = Y_Divider(left, top, right, bottom)
}

/** Gives each item the lines its Y_Divider asks for: space around the item, painted in the line's colour. */
abstract class Y_DividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * One Paint is shared by all lines, and draw sets its colour before each rectangle.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    abstract fun getDivider(itemPosition: Int, recyclerView: RecyclerView): Y_Divider

    private fun px(pt: Float) = AutoSizeUtil.pt2px(pt)

    /**
     * A null side, or one with isHave false, takes 0 px and adds no offset.
     */
    private fun Y_SideLine?.size() = if (this != null && isHave) px(widthPt) else 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val d = getDivider(position, parent)
        outRect.set(d.left.size(), d.top.size(), d.right.size(), d.bottom.size())
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val v = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(v)
            if (position < 0) continue
            val d = getDivider(position, parent)
            // Vertical lines sit just outside the item, inset by the paddings. With v.left 100, a
            // width of 2 px and paddings of 10 px, the left line fills x 98 to 100 and y from
            // v.top + 10 to v.bottom − 10.
            d.left?.let { draw(c, it, v.left - it.size(), v.top + px(it.startPaddingPt), v.left, v.bottom - px(it.endPaddingPt)) }
            d.right?.let { draw(c, it, v.right, v.top + px(it.startPaddingPt), v.right + it.size(), v.bottom - px(it.endPaddingPt)) }
            // Horizontal lines take the start padding from the item's left edge and the end
            // padding from its right edge.
            d.top?.let { draw(c, it, v.left + px(it.startPaddingPt), v.top - it.size(), v.right - px(it.endPaddingPt), v.top) }
            d.bottom?.let { draw(c, it, v.left + px(it.startPaddingPt), v.bottom, v.right - px(it.endPaddingPt), v.bottom + it.size()) }
        }
    }

    private fun draw(c: Canvas, line: Y_SideLine, l: Int, t: Int, r: Int, b: Int) {
        // A colour of 0 is fully transparent, so nothing is painted, yet getItemOffsets still
        // reserves the width when isHave is true.
        if (!line.isHave || line.color == 0) return
        paint.color = line.color
        c.drawRect(l.toFloat(), t.toFloat(), r.toFloat(), b.toFloat(), paint)
    }
}
