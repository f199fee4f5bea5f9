// Stand-in for RWidgetHelper's RRelativeLayout (com.ruffian.library.widget): a plain RelativeLayout with a `helper`.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import com.ruffian.library.widget.helper.RBaseHelper;

/**
 * Ignores the corner, border and colour XML attributes RWidgetHelper reads.
 */
public class RRelativeLayout extends RelativeLayout {
    private final RBaseHelper<RRelativeLayout> helper = new RBaseHelper<>(this);

    public RRelativeLayout(Context context) {
        this(context, null);
    }

    public RRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RBaseHelper<RRelativeLayout> getHelper() {
        return helper;
    }
}
