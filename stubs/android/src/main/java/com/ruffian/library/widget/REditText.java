// Stand-in for RWidgetHelper's REditText (com.ruffian.library.widget): a plain EditText with a `helper`.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import com.ruffian.library.widget.helper.RBaseHelper;

/**
 * Ignores the corner, border and colour XML attributes RWidgetHelper reads.
 */
public class REditText extends EditText {
    private final RBaseHelper<REditText> helper = new RBaseHelper<>(this);

    public REditText(Context context) {
        this(context, null);
    }

    public REditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RBaseHelper<REditText> getHelper() {
        return helper;
    }
}
