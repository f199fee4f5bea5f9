/*
 * Adds colored spacing around the items of a RecyclerView by building one Y_Divider per position.
 * Item 0 gets startSize before it and sizePt after it, the last item gets only endSize after it,
 * and every other item gets sizePt after it. Vertical lists use the top and bottom sides, and
 * horizontal lists use the left and right sides.
 */
package a.tlib.widget.recyclerDecoration

import android.content.Context
import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The default color parses to fully transparent ARGB, so only the spacing shows.
 */
class SpacesItemDecoration(context: Context, var sizePt: Float, startSize: Float? = null, endSize: Float? = null, var color: Int = Color.parseColor("#00000000")) : Y_DividerItemDecoration(context) {
    /**
     * Falls back to sizePt, so SpacesItemDecoration(ctx, 8f) gives 8 at the start, 8 between items
     * and 8 at the end.
     */
    var startSize: Float = startSize ?: sizePt
    var endSize: Float = endSize ?: sizePt
    override fun getDivider(itemPosition: Int, recyclerView: RecyclerView): Y_Divider {
        return recyclerView.layoutManager.let { manager ->
            val orientation = (manager as LinearLayoutManager).orientation
            Y_DividerBuilder().apply {
                if (orientation == LinearLayoutManager.VERTICAL) {
                    when (itemPosition) {
                        0 -> setTopSideLine(true, color, this@SpacesItemDecoration.startSize,0f,0f)
                                .setBottomSideLine(true, color, sizePt,0f,0f)
                        // With a single item, position 0 matches the first branch, so endSize is
                        // not applied after it.
                        recyclerView.adapter?.itemCount!! - 1 -> setBottomSideLine(true, color, endSize,0f,0f)
                        else -> setBottomSideLine(true, color, sizePt,0f,0f)
                    }

                } else {
                    when (itemPosition) {
                        0 -> setLeftSideLine(true, color, startSize,0f,0f)
                                .setRightSideLine(true, color, sizePt,0f,0f)
                        recyclerView.adapter?.itemCount!! - 1 -> setRightSideLine(true, color, endSize,0f,0f)
                        else -> setRightSideLine(true, color, sizePt,0f,0f)
                    }
                }
            }
        }.create()
    }
}
