// Stand-in for RWidgetHelper's RFrameLayout (com.ruffian.library.widget): a plain FrameLayout with a `helper`.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.ruffian.library.widget.helper.RBaseHelper;

/**
 * Ignores the corner, border and colour XML attributes RWidgetHelper reads.
 */
public class RFrameLayout extends FrameLayout {
    private final RBaseHelper<RFrameLayout> helper = new RBaseHelper<>(this);

    public RFrameLayout(Context context) {
        this(context, null);
    }

    public RFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RBaseHelper<RFrameLayout> getHelper() {
        return helper;
    }
}
