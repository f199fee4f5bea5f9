package com.zalsaza.video.model

import java.io.Serializable

/**
 * Goods that can be linked to a published video.
 */
class ChooseGoodsBean : Serializable {
    /**
     * The list starts empty, not null, when the server leaves it out.
     */
    var list: MutableList<Product> = mutableListOf()

    class Product : Serializable {
        var pId = ""
        var name = ""
    }
}
