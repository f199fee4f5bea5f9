// Stand-in for RWidgetHelper's RTextViewHelper: adds the right icon shown while the view is selected.
package com.ruffian.library.widget.helper;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class RTextViewHelper extends RBaseHelper<TextView> {
    private Drawable iconSelectedRight;

    public RTextViewHelper(TextView view) {
        super(view);
    }

    public RTextViewHelper setIconSelectedRight(Drawable icon) {
        iconSelectedRight = icon;
        onSelectedChanged(mView.isSelected());
        return this;
    }

    /** Called by the view when its selected state changes. */
    public void onSelectedChanged(boolean selected) {
        if (iconSelectedRight == null) return;
        Drawable[] d = mView.getCompoundDrawablesRelative();
        mView.setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], selected ? iconSelectedRight : null, d[3]);
    }
}
