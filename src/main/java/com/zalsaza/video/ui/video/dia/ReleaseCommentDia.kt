/*
 * Builds a bottom dialog for writing a comment on the video in LiveBiz.videoId, or a reply when it
 * is created with a comment id and nickname. loadAtUserList fills a horizontal list with followed
 * users. Picking one inserts a coloured "@nickname" ending in a "\b" marker and records the user
 * in atUserList. A TextWatcher uses that marker to delete a mention as one unit, opens the list
 * when "@" is typed, and shows or hides the send button. Sending posts the text, the reply target
 * and the mentioned ids, broadcasts the first returned item on "refresh_comment", then closes.
 */
package com.zalsaza.video.ui.video.dia

import a.tlib.base.MyViewHolder
import a.tlib.logger.YLog
import a.tlib.utils.RxTextTool
import a.tlib.utils.getStringArgument
import a.tlib.utils.getcolor
import a.tlib.utils.gone
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import a.tlib.utils.withArguments
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.TRecyclerView
import a.tlib.widget.dialog.baseDialog.BaseLDialog

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import androidx.core.view.isGone
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ruffian.library.widget.RLinearLayout
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.biz.LiveBiz
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.ui.user.fra.FollowUserListFra
import com.zalsaza.video.util.userCommonOptions

import io.github.luckyandyzhang.mentionedittext.MentionEditText

/**
 * 发送评论dialog
 */
class ReleaseCommentDia: BaseLDialog<ReleaseCommentDia>() {

    override fun getLayoutId() = R.layout.dia_release_comment

    private var adapter = AtUserAdapter()
    /**
     * list holds every user loaded and is handed whole to the adapter on each load. atUserList
     * holds only the users mentioned in the text, in pick order, and supplies the ids sent as well
     * as the ranges checked in deleteAtUser and resolveEditTextClick.
     */
    private var list = mutableListOf<FollowUserListFra.FollowUserBean>()
    private var atUserList = mutableListOf<FollowUserListFra.FollowUserBean>()
    /**
     * Records how the user list was opened: 0 after typing "@", 1 after tapping iv_at or once
     * addAtUser has removed the typed "@".
     */
    private var atType = 0
    /**
     * These are sent as strings to followList; page is never changed here, so only the first ten
     * followed users are requested.
     */
    private val type = 1
    private var page = 1
    private val page_size = 10

    /**
     * Read from the arguments in initView; comment_id is sent as "" when null.
     */
    private var comment_id: String? = ""
    private var reply_nickname: String? = ""

    init {
        setBottomStyle()
        setBackgroundLight()
        setNeedKeyboardEditTextId(R.id.et_comment)
    }

    companion object {

        @JvmStatic
        fun newInstance() = ReleaseCommentDia()

        private const val COMMENT_ID = "comment_id"
        private const val REPLY_NICKNAME = "reply_nickname"

        @JvmStatic
        fun newInstance(comment_id: String, reply_nickname: String = ""): ReleaseCommentDia {
            return ReleaseCommentDia().withArguments(COMMENT_ID to comment_id, REPLY_NICKNAME to reply_nickname)
        }
    }

    override fun initView(view: View) {
        comment_id = getStringArgument(COMMENT_ID)
        reply_nickname = getStringArgument(REPLY_NICKNAME)
        if (!reply_nickname.isNullOrEmpty())
            requireView().findViewById<MentionEditText>(R.id.et_comment).hint = "回复 $reply_nickname"
        requireView().findViewById<TRecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<TRecyclerView>(R.id.rv).adapter = adapter
        loadAtUserList()
        setClick()
        requireView().findViewById<MentionEditText>(R.id.et_comment).setMentionTextColor(R.color.c_3e6.getcolor())
    }

    /**
     * 获取参与评论成员（用户关注的人）
     */
    private fun loadAtUserList() {
        liveApi.followList(type.toString(), page.toString(), page_size.toString(), "")
            .bindMain(this).normalSub({
                // A missing data body changes nothing. An empty result adds the current user as
                // the only entry, which the item click then refuses with a toast.
                val data = it.data ?: return@normalSub
                if (data.list.isNullOrEmpty())
                    list.add(FollowUserListFra.FollowUserBean(UserBiz.userId, UserBiz.nickname, headimg = UserBiz.headImg))
                else
                    list.addAll(data.list!!)
                adapter.setList(list)
            })
    }

    private fun setClick() {
        adapter.setOnItemClickListener { _, _, position ->
            val data = adapter.data
            // Clicks on the current user or on anyone already in atUserList are refused, so a user
            // appears in atUserList at most once.
            if (data[position].user_id == UserBiz.userId) {
                "不能@自己".showNormalToast()
                return@setOnItemClickListener
            }
            // The trailing "\b" marks where the mention ends; the TextWatcher and
            // resolveEditTextClick rely on it to find the mention's bounds.
            val nickName = "@${data[position].nick_name}\b"
            atUserList.forEach {
                if (it.user_id == data[position].user_id) {
                    "已@".showNormalToast()
                    return@setOnItemClickListener
                }
            }
            atUserList.add(data[position])
            addAtUser(nickName)
        }
        requireView().findViewById<View>(R.id.iv_at).setSingClick {
            atType = 1
            // The button starts the slide-in only when the list is hidden, whereas typing "@" runs
            // it every time.
            if (requireView().findViewById<RLinearLayout>(R.id.ll_at_user_list).isGone) {
                showAtUserListAnimator()
            }
        }
        requireView().findViewById<MentionEditText>(R.id.et_comment).addTextChangedListener(object : TextWatcher {
            private var beforeCount = 0
            private var del = false
            private var delIndex = -1
            private var length = 0
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                YLog.d("----before:   s:$s     start:$start     count:$count     after:$after")
                beforeCount = s.toString().length
                // count == 1 means a single character is about to be replaced or removed. If it is
                // the "\b" marker, the nearest "@" before it gives the mention start; for example,
                // deleting index 7 of "hi @Tom\b" gives delIndex 3 and length 4.
                if (count == 1) {
                    if ("\b" == s.toString().substring(start, start + 1)) {
                        delIndex = s.toString().lastIndexOf("@", start)
                        length = start - delIndex
                    }
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                YLog.d("----changed:   s:${s}     start:$start     before:$before      count:$count")
                val str = s.toString()
                val delIndex = this.delIndex
                if (delIndex != -1) { //当@后需要删除一整串字符串的时候 则退回到改行首
                    if (length > 1) {
                        // delIndex is cleared before the insert because the insert fires this
                        // watcher again. The marker goes back where it was and the whole mention
                        // is selected, for example indices 3 to 8 for "@Tom\b", so the next delete
                        // removes it entirely; del tells afterTextChanged to drop the user.
                        this.delIndex = -1
                        try {
                            requireView().findViewById<MentionEditText>(R.id.et_comment).editableText.insert(length + delIndex, "\b")
                            requireView().findViewById<MentionEditText>(R.id.et_comment).setSelection(delIndex, length + delIndex + 1)
                            del = true
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else
                    if (str.length >= beforeCount){
                        if (requireView().findViewById<MentionEditText>(R.id.et_comment).selectionEnd > 0)
                            if (str[requireView().findViewById<MentionEditText>(R.id.et_comment).selectionEnd - 1] == '@') {
                                atType = 0
                                showAtUserListAnimator()
                            }
                    }
            }

            override fun afterTextChanged(s: Editable?) {
                YLog.d("----after:   s:$s")
                // del is set only after a whole mention was selected for deletion; the mention is
                // then dropped from atUserList, whatever other text remains.
                if (del) {
                    deleteAtUser()
                    del = false
                }
                // The send icon is hidden whenever the field is empty.
                if (s.isNullOrEmpty()) {
                    requireView().findViewById<View>(R.id.iv_send).gone(true)
                }else{
                    requireView().findViewById<View>(R.id.iv_send).gone(false)
                }
            }
        })
        requireView().findViewById<MentionEditText>(R.id.et_comment).setOnClickListener {
            resolveEditTextClick()
        }
        requireView().findViewById<View>(R.id.iv_send).setSingClick {
            // Ids are joined with a trailing comma, for example "12,34,"; with no mentions an
            // empty string is sent.
            var atUserIds = ""
            if (atUserList.size>0)
                atUserList.forEach {
                    atUserIds = atUserIds + it.user_id +","
                }
            liveApi.commentNew(LiveBiz.videoId, requireView().findViewById<MentionEditText>(R.id.et_comment).text.toString(), comment_id ?: "", atUserIds)
                    .bindMain(this).normalSub({
                        val data = it.data ?: return@normalSub
                        // The first item of the response is broadcast on "refresh_comment" before
                        // the dialog closes.
                        LiveEventBus.get<Any>("refresh_comment").post(data[0])
                        dismiss()
                        "评论成功！".showNormalToast(1)
                    })
        }
    }

    private fun addAtUser(nickName: String) {
        // When a typed "@" opened the list, that "@" just before the cursor is removed so the
        // inserted "@nickname" does not double it. atType then becomes 1, so later picks insert
        // without removing anything.
        if (atType == 0){
            // Reads the character just before the cursor; with the cursor at 0 there is none, and
            // nothing is replaced.
            val ch = requireView().findViewById<MentionEditText>(R.id.et_comment).text?.getOrNull(requireView().findViewById<MentionEditText>(R.id.et_comment).selectionStart - 1)
            if (ch.toString() == "@"){
                requireView().findViewById<MentionEditText>(R.id.et_comment).text?.replace(requireView().findViewById<MentionEditText>(R.id.et_comment).selectionStart -1, requireView().findViewById<MentionEditText>(R.id.et_comment).selectionStart,"")
                atType = 1
            }
        }
        // Inserted at the cursor in colour c_3e6, the same colour initView sets for mention text.
        val createAtString = RxTextTool.getBuilder(nickName).setTextColor(R.color.c_3e6.getcolor()).create()
        requireView().findViewById<MentionEditText>(R.id.et_comment).editableText.insert(requireView().findViewById<MentionEditText>(R.id.et_comment).selectionStart, createAtString)
    }

    private fun deleteAtUser() {
        // This runs while the mention is still selected, with the cursor on its "@". For "hi
        // @Tom\b", selectionStart is 3 and indexOf("Tom") - 1 is 3, which lies in 3..6, so Tom is
        // removed. The search resumes past the previous match, so a repeated nickname is matched
        // in order.
        val index = requireView().findViewById<MentionEditText>(R.id.et_comment).selectionStart
        var start = 0
        atUserList.forEach {
            // The minus one steps back onto the "@" in front of the nickname; a nickname not found
            // gives -2, and one at the very start (no "@") gives -1.
            start = requireView().findViewById<MentionEditText>(R.id.et_comment).text.toString().indexOf(it.nick_name, start) - 1
            if (start >= 0) {
                if ((index >= start) && (index <= (start + it.nick_name.length))) {
                    atUserList.remove(it)
                    return
                }
                start++
            } else start += it.nick_name.length
        }
    }

    private fun resolveEditTextClick() {
        val text = requireView().findViewById<MentionEditText>(R.id.et_comment).text
        if (text.isNullOrEmpty())
            return
        // A tap inside a mention moves the cursor just past its "\b" marker. For "hi @Tom\b" the
        // nickname starts at 4 and end is 8, so a tap at 5 puts the cursor at 8; taps at index 0
        // are ignored.
        val index = requireView().findViewById<MentionEditText>(R.id.et_comment).selectionStart
        if (index > 0) {
            var start = 0
            atUserList.forEach {
                start = requireView().findViewById<MentionEditText>(R.id.et_comment).text.toString().indexOf(it.nick_name, start)
                if (start != -1) {
                    val end = start + it.nick_name.length + 1
                    if ((index >= start) && (index <= end))
                        requireView().findViewById<MentionEditText>(R.id.et_comment).setSelection(end)
                    start += it.nick_name.length
                }
            }
        }
    }

    /**
     * 显示用户列表，以供选择参与评论的用户
     */
    private fun showAtUserListAnimator() {
        // Slides the panel up over 500 ms from one own height below its place, then marks it
        // visible so it stays shown after the animation.
        val animator = TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            1f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        animator.duration = 500
        requireView().findViewById<RLinearLayout>(R.id.ll_at_user_list).startAnimation(animator)
        requireView().findViewById<View>(R.id.ll_at_user_list).gone(false)
    }

    /**
     * Fills each item_at_user row with the followed user's avatar, loaded with userCommonOptions,
     * and nickname.
     */
    inner class AtUserAdapter :
        BaseQuickAdapter<FollowUserListFra.FollowUserBean, MyViewHolder>(R.layout.item_at_user) {
        override fun convert(holder: MyViewHolder, item: FollowUserListFra.FollowUserBean) {
            holder.setImageUrl(R.id.riv_headImg, item.headimg, userCommonOptions)
            holder.setText(R.id.tv_nickName, item.nick_name)
        }
    }
}
