package a.tlib.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The library's list view (the rv of list screens): a vertical list unless a screen sets another layout. */
class TRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    init {
        // Runs after RecyclerView's constructor, so it replaces a layout manager named in the XML.
        // Another one must be set from code after this.
        layoutManager = LinearLayoutManager(context)
    }
}
