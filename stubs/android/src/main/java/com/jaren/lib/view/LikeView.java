// Stand-in for LikeView (com.jaren.lib.view): a checkable heart, filled when checked.
package com.jaren.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A heart filled red when checked and outlined white otherwise; unlike LikeView, it never animates
 * and reads no custom XML attributes.
 */
public class LikeView extends View implements Checkable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();
    private boolean checked;

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setCheckedWithoutAnimator(boolean checked) {
        setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        heart.reset();
        heart.moveTo(w / 2, h * 0.9f);
        heart.cubicTo(-w * 0.2f, h * 0.3f, w * 0.3f, -h * 0.1f, w / 2, h * 0.3f);
        heart.cubicTo(w * 0.7f, -h * 0.1f, w * 1.2f, h * 0.3f, w / 2, h * 0.9f);
        paint.setColor(checked ? Color.RED : Color.WHITE);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(w / 16);
        canvas.drawPath(heart, paint);
    }
}
