/*
 * Shows a notice card for either a product or an order by inflating one of two layouts and filling
 * it with text and a Glide-loaded image. Callers must call init with a view type before
 * showGoodNotice or showOrderNotice, because those methods look up child views that only the
 * inflated layout supplies. Button taps go to a ButtonListener, and detail taps are throttled by
 * one five-second window that both notice kinds share. A sticky flag can keep the view visible
 * against any hide request.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ruffian.library.widget.RTextView;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.ITopGoodLayout;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil2;

public class ServiceNoticeLayout extends RelativeLayout implements ITopGoodLayout {
    String TAG = getClass().getSimpleName();
    boolean mAlwaysShow;


    public ServiceNoticeLayout(Context context) {
        super(context);
    }

    public ServiceNoticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServiceNoticeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call appends another copy of the chosen layout to this view, and findViewById then
     * keeps returning views from the first copy.
     */
    public void init(VIEW_TYPE viewType) {
        switch (viewType) {
            case VIEW_GOOD:
                inflate(getContext(), R.layout.view_good_notice, this);
                break;
            case VIEW_ORDER:
                inflate(getContext(), R.layout.view_order_notice, this);
                break;
        }

    }

    /**
     * The price gets a "¥" prefix before it is sized, so the currency sign is the character
     * shrunk; for example "25" becomes "¥25" with "¥" at 70% size, while a null price becomes
     * "¥null".
     */
    public void showGoodNotice(String img, String goodsName ,String price) {
        View mServiceNoticeParentView = findViewById(R.id.service_notice_parent);
        mServiceNoticeParentView.setVisibility(VISIBLE);
        ImageView img_good = findViewById(R.id.img_good);
        TextView tvGoodName = findViewById(R.id.tv_good_name);
        TextView tvGoodPrice = findViewById(R.id.tv_good_price);
        tvGoodPrice.setText(changeFirstPriceSize("¥"+price));
        Glide.with(img_good.getContext()).load(img).into(img_good);
        RTextView etvGoodDetail = findViewById(R.id.etv_good_detail);
        RTextView tvInShoppingCart = findViewById(R.id.etv_in_shopping_cart);

        tvGoodName.setText(goodsName);


        // Each call replaces the previous listeners, so a button keeps only one handler however
        // often the notice is refreshed.
        etvGoodDetail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // doubleClick both checks and records the click time, so only taps that pass the
                // throttle advance the window.
                if (mButtonListener != null && !doubleClick()) {
                    mButtonListener.showInfoDetail();
                }
            }
        });
        tvInShoppingCart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cart button is not throttled, so repeated taps each reach addShoppingCart.
                if (mButtonListener != null ) {
                    mButtonListener.addShoppingCart();
                }
            }
        });

    }

    /**
     * 设置订单信息
     * @param orderGoodsImg 图片
     * @param orderNumber 订单号
     * @param consignee 收货人
     * @param addTime 创建时间
     * @param orderState 订单状态
     */
    public void showOrderNotice(String orderGoodsImg,String orderNumber ,String consignee
            ,String addTime,String orderState) {
        // If the inflated layout lacks these ids, findViewById returns null and the calls below
        // throw a NullPointerException.
        View mServiceNoticeParentView = findViewById(R.id.service_notice_parent);
        mServiceNoticeParentView.setVisibility(VISIBLE);
        TextView tv_order_number = findViewById(R.id.tv_order_number);
        ImageView img_good = findViewById(R.id.img_good);
        TextView tv_consignee= findViewById(R.id.tv_consignee);
        TextView tv_create_time= findViewById(R.id.tv_create_time);
        TextView tv_pay_state = findViewById(R.id.tv_pay_state);
        tv_pay_state.setText(orderState);
        Glide.with(img_good.getContext()).load(orderGoodsImg).into(img_good);
        tv_order_number.setText(orderNumber);
        tv_consignee.setText("收货人："+consignee);
        tv_create_time.setText("创建时间："+addTime);
        View etvOrderDetail = findViewById(R.id.etv_order_detail);
        etvOrderDetail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check uses the same lastClickTime as the product detail button, so a tap on
                // either one blocks both for five seconds.
                if (mButtonListener != null && !doubleClick()) {
                    mButtonListener.showInfoDetail();
                }
            }
        });
    }

    /**
     * While mAlwaysShow is set, any hide request is turned into VISIBLE, including GONE or
     * INVISIBLE from a parent.
     */
    @Override
    public void setVisibility(int visibility) {
        if (mAlwaysShow) {
            super.setVisibility(VISIBLE);
        } else {
            super.setVisibility(visibility);
        }
    }

    @Override
    public void setOnNoticeClickListener(OnClickListener listener) {
        // The listener is set on the whole card and is separate from the ButtonListener callbacks.
        setOnClickListener(listener);
    }

    @Override
    public void alwaysShow(boolean show) {
        // Clearing the flag does not hide the view; it only lets later setVisibility calls take
        // effect.
        mAlwaysShow = show;
        if (show) {
            setVisibility(VISIBLE);
        }
    }


    public interface ButtonListener{
        void addShoppingCart();

        void showInfoDetail();
    }

    ButtonListener mButtonListener;

    public void setButtonListener(ButtonListener listener) {
        mButtonListener = listener;
    }

    /**
     * Shrinks only the first character to 70% of normal size. A null input becomes "0", and that
     * single digit is shrunk. An empty string is returned without a span, because a span over 0..1
     * would be out of range.
     */
    public SpannableString changeFirstPriceSize(String largeString) {
        if (largeString == null) {
            largeString = "0";
        }
        SpannableString sp = new SpannableString(largeString);
        if (largeString == null || largeString.isEmpty()) {
            return sp;
        }
        sp.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 大小
        return sp;
    }
    long lastClickTime;
    /**
     * Measured in milliseconds, so 5000 is five seconds.
     */
    long CLICK_THRESHOLD = 5000;
    /**
     * Returns true and shows a toast when fewer than CLICK_THRESHOLD ms have passed since the last
     * accepted click. A rejected click does not reset the timer: if clicks come at t=0 (accepted),
     * t=3000 (rejected) and t=5000, the last one is accepted.
     */
    public boolean doubleClick() {
        long curClickTime = System.currentTimeMillis();
        if (curClickTime - lastClickTime < CLICK_THRESHOLD) {
            ToastUtil2.toastShortMessage("请勿重复点击");
            return true;
        }
        lastClickTime = curClickTime;
        return false;
    }
    /**
     * Chooses which layout init inflates.
     */
    public enum VIEW_TYPE {
        VIEW_ORDER, VIEW_GOOD
    }
}
