/*
 * Hosts the profile fragment for one user id and forwards that fragment's follow-state changes to
 * a shared callback in the companion object, which a caller may set before launching through
 * start.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import android.app.Activity
import com.zalsaza.video.R
import com.zalsaza.video.model.UserBean
import com.zalsaza.video.ui.user.fra.MineOtherFra

class MineOtherAct : BaseActivity() {

    override fun getLayoutId() = R.layout.act_mine_other

    override fun initView() {
        setTitle("")
        // Throws when the extra is absent; start always supplies it.
        val id = intent.getStringExtra(ID)!!
        val fra = MineOtherFra.newInstance(id)
        fra.followChange = {
            followChange?.invoke(it)
        }
        supportFragmentManager.beginTransaction().add(R.id.fl, fra).commit()
    }

    companion object {

        private const val ID = "id"

        @JvmStatic
        fun start(act: Activity, id: String) {
            act.startActivity(IntentUtil.createIntent(act, MineOtherAct::class.java, arrayOf(ID to id)))
        }

        var followChange: ((UserBean) -> Unit)? = null
    }

}
