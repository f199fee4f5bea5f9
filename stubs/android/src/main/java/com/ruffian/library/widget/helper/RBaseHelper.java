// Stand-in for RWidgetHelper's RBaseHelper (com.ruffian.library.widget.helper): the background
// helper every R* view exposes as `helper`; builds a real GradientDrawable for the view.
package com.ruffian.library.widget.helper;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class RBaseHelper<T extends View> {
    protected final T mView;
    private final GradientDrawable background = new GradientDrawable();

    /**
     * Takes no attrs, so XML background attributes are ignored, unlike the library's helper, which
     * reads them.
     */
    public RBaseHelper(T view) {
        mView = view;
    }

    public RBaseHelper<T> setGradientOrientation(GradientDrawable.Orientation orientation) {
        background.setOrientation(orientation);
        mView.setBackground(background);
        return this;
    }

    public RBaseHelper<T> setBackgroundColorNormalArray(int[] colors) {
        background.setColors(colors);
        mView.setBackground(background);
        return this;
    }
}
