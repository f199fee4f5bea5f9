// Stand-in for RWidgetHelper's RCheckBox (com.ruffian.library.widget): a plain CheckBox with a `helper`.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import com.ruffian.library.widget.helper.RBaseHelper;

/**
 * Ignores the corner, border and colour XML attributes RWidgetHelper reads.
 */
public class RCheckBox extends CheckBox {
    private final RBaseHelper<RCheckBox> helper = new RBaseHelper<>(this);

    public RCheckBox(Context context) {
        this(context, null);
    }

    public RCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RBaseHelper<RCheckBox> getHelper() {
        return helper;
    }
}
