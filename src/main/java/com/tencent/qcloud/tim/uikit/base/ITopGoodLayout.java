/*
 * Contract for a top notice view: a whole-card click listener and forced visibility.
 */
package com.tencent.qcloud.tim.uikit.base;

import android.view.View;

public interface ITopGoodLayout {

    void setOnNoticeClickListener(View.OnClickListener listener);
    
    void alwaysShow(boolean show);

}
