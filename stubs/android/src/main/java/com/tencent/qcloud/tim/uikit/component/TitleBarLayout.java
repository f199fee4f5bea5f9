// Stand-in for Tencent TUIKit (the IM chat UI kit, never published): a small in-memory replacement.
// The chat's title bar: a back icon on the left, the title, and a group of right-hand buttons.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;

public class TitleBarLayout extends LinearLayout implements ITitleBarLayout {
    private final ImageView left;
    private final TextView title;
    private final LinearLayout rightGroup;

    public TitleBarLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        left = new ImageView(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        rightGroup = new LinearLayout(context);
        addView(left);
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightGroup);
    }

    public void setOnLeftClickListener(OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void setLeftIcon(int resId) {
        left.setImageResource(resId);
    }

    /**
     * position is ignored and the title always sits centred; TUIKit places it by position.
     */
    public void setTitle(String text, POSITION position) {
        title.setText(text);
    }

    public LinearLayout getRightGroup() {
        return rightGroup;
    }
}
