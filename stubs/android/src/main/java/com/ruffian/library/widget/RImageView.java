// Stand-in for RWidgetHelper's RImageView (com.ruffian.library.widget): a plain ImageView with a `helper`.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import com.ruffian.library.widget.helper.RBaseHelper;

/**
 * Ignores the corner, border and colour XML attributes RWidgetHelper reads.
 */
public class RImageView extends ImageView {
    private final RBaseHelper<RImageView> helper = new RBaseHelper<>(this);

    public RImageView(Context context) {
        this(context, null);
    }

    public RImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RBaseHelper<RImageView> getHelper() {
        return helper;
    }
}
