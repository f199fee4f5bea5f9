/*
 * Serializable holder for a shop's id, description, images, name and phone number, each starting
 * at zero or empty.
 */
package com.zalsaza.video.model

import java.io.Serializable

class ShopCodeInfoBean : Serializable {
    
    /**
     * shop_desc :
     * shop_headimg :
     * shop_img :
     * shop_name :
     */

    var shop_id = 0
    var shop_desc = ""
    var shop_headimg = ""
    var shop_img = ""
    var shop_name = ""
    var mobile_phone = ""
}
