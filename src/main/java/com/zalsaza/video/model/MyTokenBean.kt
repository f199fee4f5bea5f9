/*
 * An empty class whose only content is the IRVListBean supertype.
 */
package com.zalsaza.video.model

import a.tlib.base.IRVListBean

class MyTokenBean : IRVListBean
