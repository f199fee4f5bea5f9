/*
 * Robolectric tests for the comment dialogs on video 12 of the feed, signed in as user 10001. Each
 * test seeds Store.Comment records straight into the server state with `comment`, then opens a
 * dialog in one of three ways: the feed page's comment count (`openComments`), CommentDia shown
 * directly, or loadCommentDia. They tap rows and bar controls and check both the shown texts and
 * the store's comment records. `last` and `field` read back the newest stored comment and the
 * visible input box. `bean`, `parents` and `row` inspect the adapter data and the RecyclerView
 * rows.
 */
package com.zalsaza.video.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.zalsaza.video.AppHost;
import com.zalsaza.video.R;
import com.zalsaza.video.biz.AppBiz;
import com.zalsaza.video.biz.LiveBiz;
import com.zalsaza.video.model.CommentBean;
import com.zalsaza.video.model.NewCommentListBean;
import com.zalsaza.video.server.Store;
import com.zalsaza.video.ui.main.MainActivity;
import com.zalsaza.video.ui.video.dia.CommentDia;
import com.zalsaza.video.ui.video.dia.CommentListDia;
import com.zalsaza.video.ui.video.fra.VideoFra;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Comments on the feed's video (video 12, by 阿月): list, like, post, reply, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // tall enough for the whole list to show
public class CommentTest {
    /**
     * JUnit 4 makes a new instance for each test method, so every test gets its own host and
     * server.
     */
    private final AppHost host = new AppHost();
    private Store st;
    /**
     * Set by openComments or by a test that launches the main screen itself, before any dialog is
     * looked up through it.
     */
    private MainActivity main;

    @Before public void start() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        LiveBiz.INSTANCE.setCacheVideoId("");
        st = host.server.state();
        host.signIn("13800000001", "abc12345"); // 小优, follows 阿月
    }

    @After public void stop() { host.stop(); }

    @Test public void listPagesExpandsRepliesAndLikes() {
        // Twelve top-level comments, 100 to 111, at times 1000 to 1011, so 111 is the newest and
        // heads the list.
        for (int i = 0; i < 12; i++) comment(100 + i, 0, "10003", "第" + i + "条", 1000 + i);
        // Five replies to 111, comments 200 to 204.
        for (int i = 0; i < 5; i++) comment(200 + i, 111, "10002", "回复" + i, 2000 + i);
        // One reply to 100, the oldest parent, which only arrives with the second page.
        comment(300, 100, "10002", "老回复", 3000); // a thread on the second page
        CommentListDia dia = openComments();
        // The header counts every comment, replies included: 12 parents plus 5 plus 1 make 18.
        assertTrue(host.texts().contains("评论 18"));
        // The first page holds 10 parents; pulling up loads the last 2.
        assertEquals(10, parents(dia));
        host.pullUp(dia.requireView().findViewById(R.id.srl));
        assertEquals(12, parents(dia));

        // the newest parent has 5 replies: 3 come, then the other 2, then all fold away
        assertEquals("展开查看5条回复", host.text(R.id.tv_comment_load_more));
        host.tapRow("展开查看5条回复"); // the footer row beside its button: nothing to reply to
        assertEquals("展开查看5条回复", host.text(R.id.tv_comment_load_more));
        // Each tap on the load-more row shows up to 3 replies: 3 of the 5, then the other 2, after
        // which the row offers to fold them.
        host.tapId(R.id.ll_comment_load_more);
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("回复0", "回复1", "回复2")));
        assertFalse(host.texts().contains("回复3"));
        assertEquals("展开查看2条回复", host.text(R.id.tv_comment_load_more));
        host.tapId(R.id.ll_comment_load_more);
        RecyclerView rv = dia.requireView().findViewById(R.id.rv);
        rv.scrollToPosition(6); // the footer under 回复4
        host.settle();
        assertTrue(host.texts().contains("回复4"));
        assertEquals("收起", host.text(R.id.tv_comment_load_more));
        host.tapId(R.id.ll_comment_load_more);
        rv.scrollToPosition(0);
        host.settle();
        assertFalse(host.texts().contains("回复0"));
        assertEquals("展开查看5条回复", host.text(R.id.tv_comment_load_more));

        // The first row is 第11条, the newest parent; its like button toggles 10001 in the comment's
        // likers on each tap.
        host.tapId(R.id.ll_comment_like); // the first row: 第11条
        assertEquals("1", host.text(R.id.tv_comment_like_count));
        assertTrue(st.comments.get(111).likers.contains("10001"));
        host.tapId(R.id.ll_comment_like);
        assertEquals("0", host.text(R.id.tv_comment_like_count));
        assertTrue(st.comments.get(111).likers.isEmpty());

        // a like picks no reply target: the bar posts a new comment on top
        host.tapId(R.id.ll_send_comment);
        // With no reply target the message goes out as a top-level comment (parent 0) and becomes
        // the first adapter item.
        field().setText("新评论");
        host.tapId(R.id.iv_send);
        Store.Comment top = last();
        assertEquals(0, top.parentId);
        assertEquals(top.id, ((NewCommentListBean.NewCommentBean) dia.getAdapter().getData().get(0)).getId());

        // replying on 第10条 after 第11条's replies were opened puts the reply in 第10条's thread
        row(dia.requireView(), "第10条").findViewById(R.id.tv_comment_reply).performClick();
        host.settle();
        field().setText("回第10条");
        host.tapId(R.id.iv_send);
        Store.Comment reply = last();
        assertEquals(110, reply.parentId);
        // The new reply is the first child of comment 110 in the adapter.
        assertEquals(reply.id, ((NewCommentListBean.NewCommentBean) bean(dia, 110).getChildNode().get(0)).getId());
    }

    @Test public void postWithMentionAndReply() {
        // Comment 101 belongs to the signed-in user 10001, and replying to it is refused below.
        comment(100, 0, "10003", "好吃吗", 1000);
        comment(101, 0, "10001", "我的旧评论", 1001);
        comment(102, 0, "10003", "阿月你好", 999).atUserIds.add("10002"); // names 阿月 without an @
        CommentListDia dia = openComments();
        assertTrue(host.texts().contains("阿月你好"));
        host.tapId(R.id.ll_send_comment);
        EditText et = field();
        // The send button is looked up in the last window, where the input bar opened; it stays
        // hidden while the field is empty.
        assertFalse(host.windows().get(host.windows().size() - 1).findViewById(R.id.iv_send).isShown()); // empty: nothing to send
        et.setText("真好看");
        // Puts the cursor at the end so the picked mention lands after the typed text.
        et.setSelection(et.length());
        host.tapId(R.id.iv_at);
        assertTrue(host.texts().contains("阿月")); // the @ candidates: whom 小优 follows
        host.tapRow("阿月");
        host.tapId(R.id.iv_send);
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
        Store.Comment posted = last();
        // The mention is inserted at the cursor as "@阿月", and its user id 10002 goes out with the
        // post.
        assertTrue(posted.content.startsWith("真好看@阿月"));
        assertEquals(java.util.Arrays.asList("10002"), posted.atUserIds);
        assertEquals(posted.id, ((NewCommentListBean.NewCommentBean) dia.getAdapter().getData().get(0)).getId());
        // The header count rises from the 3 seeded comments to 4.
        assertTrue(host.texts().contains("评论 4"));

        host.tapRow("我的旧评论");
        assertEquals("不能回复自己!", ShadowToast.getTextOfLatestToast());
        host.tapRow("好吃吗");
        // Tapping another user's row sets the reply target, shown as the hint with the author's
        // nickname.
        assertEquals("回复 山海", field().getHint().toString());
        field().setText("好吃");
        host.tapId(R.id.iv_send);
        Store.Comment reply = last();
        assertEquals(100, reply.parentId);
        assertEquals("好吃", reply.content);
        host.tapId(R.id.ll_send_comment); // 好吃吗 is still the target
        assertEquals("回复 山海", field().getHint().toString());
        field().setText("还有吗");
        host.tapId(R.id.iv_send);
        assertEquals(100, last().parentId);

        // an @ typed, the cursor moved before it, then a user picked; then the whole mention deleted
        host.later(1); // past the bar's double-tap guard
        host.tapId(R.id.ll_send_comment);
        et = field();
        et.getText().append("@");
        host.settle();
        et.setSelection(0);
        host.tapRow("阿月");
        // The picked mention goes in at the cursor at position 0, ahead of the typed "@": "@阿月",
        // then a \b separator character, then the original "@".
        assertEquals("@阿月\b@", et.getText().toString());
        et.getText().delete(3, 4); // back over the mention's end selects it
        // Deleting the selection removes "@阿月", which leaves the lone "@"; appending "好的" gives
        // "@好的", and no mention id is sent.
        et.getText().delete(et.getSelectionStart(), et.getSelectionEnd());
        et.getText().append("好的");
        host.tapId(R.id.iv_send);
        assertEquals("@好的", last().content);
        assertTrue(last().atUserIds.isEmpty());
    }

    @Test public void deleteInTheOldCommentList() {
        comment(100, 0, "10003", "别人的评论", 1000);
        comment(101, 0, "10001", "要删的评论", 1001);
        for (int i = 0; i < 12; i++) comment(200 + i, 100, "10003", "旧回复" + i, 2000 + i);
        main = host.launch(MainActivity.class, null); // the feed sets the current video
        // Sets the LiveBiz edit flag before the older dialog is shown.
        LiveBiz.isEdit = true;
        // This dialog does not fetch on its own here, so loadListData is called once the dialog
        // has settled.
        CommentDia dia = CommentDia.newInstance().show(main.getSupportFragmentManager());
        host.settle();
        dia.loadListData();
        host.settle();
        assertTrue(host.texts().contains("别人的评论"));
        View more = row(dia.requireView(), "别人的评论").findViewById(R.id.ll_more); // tapped twice quickly, then 删除 while the replies load
        more.performClick();
        more.performClick();
        host.tap("删除"); // only one's own comment offers it
        host.tap("确定");
        assertTrue(host.texts().contains("该评论已被删除"));
        assertFalse(host.texts().contains("删除"));
        assertTrue(st.comments.get(101).deleted);
        assertFalse(st.comments.get(100).deleted);
        // Item 1 is 别人的评论, the older parent after the deleted 101.
        CommentBean.Comment replied = (CommentBean.Comment) dia.getAdapter().getData().get(1);
        // The first page shows 10 of the 12 replies; another tap on the row's more button loads
        // the last 2.
        assertEquals(10, replied.getChild().getList().size());
        assertTrue(host.texts().contains("旧回复0"));
        row(dia.requireView(), "别人的评论").findViewById(R.id.ll_more).performClick();
        host.settle();
        assertEquals(12, replied.getChild().getList().size());
        // Replies come oldest first, so index 11 holds 旧回复11, the one with time 2011.
        assertEquals("旧回复11", replied.getChild().getList().get(11).getContent());
    }

    @Test public void openedOnAReply() {
        comment(100, 0, "10003", "有五条回复", 1000);
        comment(101, 0, "10003", "有四条回复", 1001);
        for (int i = 0; i < 5; i++) comment(200 + i, 100, "10002", "甲" + i, 2000 + i);
        for (int i = 0; i < 4; i++) comment(300 + i, 101, "10002", "乙" + i, 3000 + i);
        main = host.launch(MainActivity.class, null);
        // Opens on comment 100 with its reply 202 picked out.
        AppHost.feed(main, 1).getPlayShortVideoView().loadCommentDia(100, 202); // as from a message
        host.settle();
        // only the opened thread has 3 replies shown; the other thread still hides all 4
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("甲2", "展开查看2条回复")));
        CommentListDia dia = AppHost.find(main.getSupportFragmentManager(), CommentListDia.class);
        ((RecyclerView) dia.requireView().findViewById(R.id.rv)).scrollToPosition(dia.getAdapter().getItemCount() - 1);
        host.settle();
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("有四条回复", "展开查看4条回复")));
        assertFalse(host.texts().contains("乙0"));
    }

    /** The list row under root that shows this text. */
    private View row(View root, String text) {
        // Climbs from the matching text view up to the view whose parent is the RecyclerView,
        // which is the whole list row.
        View v = host.textViewContaining(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static NewCommentListBean.NewCommentBean bean(CommentListDia dia, int id) {
        // Scans the adapter's flat data, so a reply item with that id would match as well as a
        // parent.
        for (Object o : dia.getAdapter().getData())
            if (o instanceof NewCommentListBean.NewCommentBean && ((NewCommentListBean.NewCommentBean) o).getId() == id)
                return (NewCommentListBean.NewCommentBean) o;
        throw new AssertionError("no comment " + id);
    }

    private Store.Comment last() {
        Store.Comment c = null;
        // Keeps the final value in the map's iteration order; the tests read this as the most
        // recent post.
        for (Store.Comment x : st.comments.values()) c = x;
        return c;
    }

    private EditText field() {
        // The comment input can sit in any window, so the first shown EditText with that id is
        // used.
        for (View root : host.windows()) {
            View v = root.findViewById(R.id.et_comment);
            if (v instanceof EditText && v.isShown()) return (EditText) v;
        }
        throw new AssertionError("no comment field");
    }

    private CommentListDia openComments() {
        main = host.launch(MainActivity.class, null);
        VideoFra feed = AppHost.feed(main, 1);
        // Tapping the comment count on the first feed page opens the list dialog, which is then
        // found among the activity's fragments.
        feed.getPlayShortVideoView().findViewById(R.id.tv_comment_num).performClick();
        host.settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof CommentListDia) return (CommentListDia) f;
        throw new AssertionError("no comment list on " + host.texts());
    }

    /**
     * Writes straight into the store under video "12"; the map is keyed by id, so reusing an id
     * replaces the earlier comment.
     */
    private Store.Comment comment(int id, int parent, String user, String text, long time) {
        Store.Comment c = new Store.Comment();
        c.id = id;
        c.parentId = parent;
        c.videoId = "12";
        c.userId = user;
        c.content = text;
        c.createTime = time;
        st.comments.put(id, c);
        return c;
    }

    /**
     * Counts adapter items with parent_id 0, the top-level comments currently loaded.
     */
    private static int parents(CommentListDia dia) {
        int n = 0;
        for (Object o : dia.getAdapter().getData())
            if (o instanceof NewCommentListBean.NewCommentBean && ((NewCommentListBean.NewCommentBean) o).getParent_id() == 0) n++;
        return n;
    }
}
