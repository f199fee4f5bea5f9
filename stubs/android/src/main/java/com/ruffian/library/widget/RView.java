// Stand-in for RWidgetHelper's RView (com.ruffian.library.widget): a plain View with a `helper`.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import com.ruffian.library.widget.helper.RBaseHelper;

/**
 * Ignores the corner, border and colour attributes RWidgetHelper reads.
 */
public class RView extends View {
    private final RBaseHelper<RView> helper = new RBaseHelper<>(this);

    public RView(Context context) {
        this(context, null);
    }

    public RView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RBaseHelper<RView> getHelper() {
        return helper;
    }
}
