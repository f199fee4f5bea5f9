// Stand-in for RWidgetHelper's RTextView (com.ruffian.library.widget): a plain TextView whose
// `helper` shows the selected-state right icon.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import com.ruffian.library.widget.helper.RTextViewHelper;

/**
 * Ignores RWidgetHelper's XML attributes; its helper only swaps the selected right icon.
 */
public class RTextView extends TextView {
    private RTextViewHelper helper;

    public RTextView(Context context) {
        this(context, null);
    }

    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new RTextViewHelper(this);
    }

    public RTextViewHelper getHelper() {
        return helper;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (helper != null) helper.onSelectedChanged(selected);
    }
}
