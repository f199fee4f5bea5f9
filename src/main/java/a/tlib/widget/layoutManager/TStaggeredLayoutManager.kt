package a.tlib.widget.layoutManager

import androidx.recyclerview.widget.StaggeredGridLayoutManager

/** A staggered grid that keeps items where they are instead of moving them into gaps. */
class TStaggeredLayoutManager(spanCount: Int, orientation: Int) : StaggeredGridLayoutManager(spanCount, orientation) {
    init {
        // Items stay in their spans after scrolling, and any gaps remain.
        gapStrategy = GAP_HANDLING_NONE
    }
}
