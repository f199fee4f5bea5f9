// Stand-in for BubbleLayout (com.daasuu.bl): a FrameLayout drawn as a rounded bubble with an arrow
// on its top edge at the given x position. (The library takes a float; the app passes an int.)
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float arrowSize, radius;
    private float arrowPosition;

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arrowSize = 8 * density;
        radius = 6 * density;
        arrowPosition = 12 * density;
        // Size and color are fixed in this stub; the library reads them from the view's XML
        // attributes.
        paint.setColor(0xCC000000);
        setWillNotDraw(false);
        setPadding(getPaddingLeft(), getPaddingTop() + (int) arrowSize, getPaddingRight(), getPaddingBottom());
    }

    public void setArrowPosition(int position) {
        arrowPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), x = Math.max(radius + arrowSize, Math.min(arrowPosition, w - radius - arrowSize));
        path.reset();
        path.addRoundRect(new RectF(0, arrowSize, w, getHeight()), radius, radius, Path.Direction.CW);
        path.moveTo(x - arrowSize, arrowSize);
        path.lineTo(x, 0);
        path.lineTo(x + arrowSize, arrowSize);
        path.close();
        canvas.drawPath(path, paint);
    }
}
