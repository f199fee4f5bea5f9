// Stand-in for BasePopup 2.x (razerdp.basepopup.BasePopupWindow) over android.widget.PopupWindow:
// the content view is made by onCreateContentView() inside this constructor (then onViewCreated),
// shown below an anchor (or at the popup gravity in the window), with optional show/dismiss
// animations.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {
    private final Context context;
    private final View contentView;
    private final PopupWindow window;
    private int popupGravity;

    public BasePopupWindow(Context context) {
        this.context = context;
        contentView = onCreateContentView();
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0x80000000));
        onViewCreated(contentView);
    }

    public abstract View onCreateContentView();

    public void onViewCreated(View contentView) {
    }

    protected Animation onCreateShowAnimation() {
        return null;
    }

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    public Context getContext() {
        return context;
    }

    public View getContentView() {
        return contentView;
    }

    public <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }

    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public BasePopupWindow setBackground(Drawable background) {
        window.setBackgroundDrawable(background == null ? new ColorDrawable(0) : background);
        return this;
    }

    public BasePopupWindow setHeight(int height) {
        window.setHeight(height);
        return this;
    }

    public BasePopupWindow setPopupGravity(int gravity) {
        popupGravity = gravity;
        return this;
    }

    public void showPopupWindow(View anchorView) {
        if (anchorView != null) {
            window.showAsDropDown(anchorView, 0, 0, popupGravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        } else {
            Context c = context;
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            View root = ((Activity) c).getWindow().getDecorView();
            window.showAtLocation(root, popupGravity == 0 ? Gravity.CENTER : popupGravity, 0, 0);
        }
        Animation show = onCreateShowAnimation();
        if (show != null) contentView.startAnimation(show);
    }

    public void dismiss() {
        if (!window.isShowing()) return;
        Animation hide = onCreateDismissAnimation();
        if (hide == null) {
            window.dismiss();
            return;
        }
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                window.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentView.startAnimation(hide);
    }
}
