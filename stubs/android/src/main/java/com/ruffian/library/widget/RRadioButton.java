// Stand-in for RWidgetHelper's RRadioButton (com.ruffian.library.widget): a plain RadioButton with a `helper`.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import com.ruffian.library.widget.helper.RBaseHelper;

/**
 * Ignores the corner, border and colour XML attributes RWidgetHelper reads.
 */
public class RRadioButton extends RadioButton {
    private final RBaseHelper<RRadioButton> helper = new RBaseHelper<>(this);

    public RRadioButton(Context context) {
        this(context, null);
    }

    public RRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RBaseHelper<RRadioButton> getHelper() {
        return helper;
    }
}
