/*
 * Edits the user's nickname, with input run through getLimitsCharFilter(12) and a clear icon shown
 * only while the field holds text. Saving sends the name to the server; only a successful response
 * returns it to the caller under NAME with RESULT_OK, posts "mine_refresh" on LiveEventBus and
 * closes the screen.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.StringUtils
import a.tlib.utils.ToastUtil
import a.tlib.utils.getLimitsCharFilter
import a.tlib.utils.gone
import a.tlib.utils.show
import a.tlib.utils.retrofit.RequestMap
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import kotlinx.android.synthetic.main.act_nickname.*

class NicknameAct : BaseActivity() {

    override fun getLayoutId() = R.layout.act_nickname

    companion object {
        /**
         * Intent extra key under which the saved nickname is returned to the caller.
         */
        val NAME = "name"

        @JvmStatic
        fun start(act: Activity, requestCode: Int) {
            // Started for a result so the caller gets the new name through its request code.
            IntentUtil.internalStartActivityForResult(act, NicknameAct::class.java, requestCode, arrayOf(), true)
        }
    }

    override fun initView() {
        setTitle("昵称", true)

        // The result and the success toast wait for the server, so the caller sees the new name
        // only once it is saved.
        setRightClick("保存") {
            // Only an empty string is rejected; the text is not trimmed, so spaces alone are sent.
            if (nickname_editText.text.toString().isNotEmpty()) {
                // On success the request sets the result, shows the toast, posts "mine_refresh"
                // and closes this screen; on failure the screen stays open.
                commitUserInfo(nickname_editText.text.toString())
            } else {
                ToastUtil.info("昵称不能为空!")
            }
        }

        nickname_editText.filters = arrayOf(getLimitsCharFilter(12))
        nickname_editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            // Runs after every edit, including the setText("") from the clear icon.
            override fun afterTextChanged(editable: Editable) {
                val content = nickname_editText.text.toString()
                if (StringUtils.isEmpty(content)) {
                    nickname_clearImg.gone()
                } else {
                    nickname_clearImg.show()
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.nickname_clearImg -> {
                nickname_clearImg.gone()
                // Clearing also fires afterTextChanged, which hides the icon again; the explicit
                // gone just does it first.
                nickname_editText.setText("")
            }
        }
    }

    private fun commitUserInfo(nickname: String) {
        val map = RequestMap.create()
            .put("nickname", nickname)
            .build()
        newApi.commitEditInfo(map).bindMain(this).normalSub({ it ->
            val intent = Intent()
            intent.putExtra(NAME, nickname)
            setResult(RESULT_OK, intent)
            ToastUtil.info("昵称修改成功!")
            // The event carries no payload, so listeners on "mine_refresh" have to reload the
            // profile themselves.
            LiveEventBus.get<Any>("mine_refresh").post(null)
            finish()
        })
    }
}
