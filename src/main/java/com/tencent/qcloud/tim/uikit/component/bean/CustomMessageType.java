/*
 * Integer codes for no custom message, a product message and an order message.
 */
package com.tencent.qcloud.tim.uikit.component.bean;

public class CustomMessageType {
    public static final int TYPE_NONE_MESSAGE = 0;
    public static final int TYPE_GOOD_MESSAGE = 1;
    public static final int TYPE_ORDER_MESSAGE = 2;

}
