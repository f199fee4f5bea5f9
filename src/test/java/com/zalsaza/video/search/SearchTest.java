/*
 * Robolectric tests of the search screen opened from the feed, run against the host's server data.
 * openSearch signs in, launches main and taps the feed's search icon. search types a word, fires
 * the keyboard's search action and lets the lists lay out. One test covers labels, history,
 * following from a result row, opening a video and an empty result; the other checks that each new
 * search replaces the earlier results on both tabs.
 */
package com.zalsaza.video.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.viewpager.widget.ViewPager;
import com.zalsaza.video.AppHost;
import com.zalsaza.video.R;
import com.zalsaza.video.biz.AppBiz;
import com.zalsaza.video.ui.main.MainActivity;
import com.zalsaza.video.ui.video.act.SearchAct;
import com.zalsaza.video.ui.video.act.VideoAct;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Search from the feed: labels and history, the three result tabs, follow, open, no match. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final AppHost host = new AppHost();

    @After public void stop() { host.stop(); }

    @Test public void searchFromTheFeed() {
        SearchAct act = openSearch();
        assertTrue(host.texts().contains("美食")); // a label from the server

        host.tap("美食");
        // Tapping a label runs a search for it.
        assertTrue(host.texts().contains("三分钟学会红烧肉"));

        search(act, "晴天"); // a user's name: 综合 shows the user, follow from the row
        assertTrue(host.texts().contains("晴天"));
        host.tapId(R.id.iv_follow1);
        // The follow is stored on the server: user 10001 now follows 10004.
        assertTrue(host.server.state().users.get("10001").follows.contains("10004"));

        ViewPager vp = act.findViewById(R.id.vp_search);
        search(act, "日落");
        vp.setCurrentItem(2); // 视频
        host.settle();
        // Another 100 ms of looper time lets the video tab's list lay out before its texts are
        // read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        host.settle();
        assertTrue(host.texts().contains("海边的日落"));
        host.tapRow("海边的日落");
        assertEquals(VideoAct.class, host.topActivity().getClass());
        host.back();

        search(act, "没有这样的内容");
        assertTrue(host.texts().contains("暂无数据"));

        // Focusing the field again brings back the history, which holds both earlier words.
        act.findViewById(R.id.et_search).requestFocus(); // back to the history
        host.settle();
        assertTrue(host.texts().contains("日落"));
        assertTrue(host.texts().contains("晴天"));
    }

    @Test public void aNewSearchShowsOnlyItsResults() {
        SearchAct act = openSearch();
        search(act, "海");
        ViewPager vp = act.findViewById(R.id.vp_search);
        vp.setCurrentItem(2); // 视频
        host.settle();
        assertTrue(host.texts().contains("海边的日落"));
        search(act, "咖啡");
        assertTrue(host.texts().contains("手冲咖啡入门"));
        // The earlier word's results are replaced, not appended to.
        assertFalse(host.texts().contains("海边的日落"));

        vp.setCurrentItem(0); // 综合
        host.settle();
        assertTrue(host.texts().contains("手冲咖啡入门"));
        search(act, "没有这样的内容");
        assertTrue(host.texts().contains("暂无数据"));
        // An empty result clears the previous rows as well as showing the empty text.
        assertFalse(host.texts().contains("手冲咖啡入门"));
    }

    /** Signed in, the search from the feed. */
    private SearchAct openSearch() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        host.signIn("13800000001", "abc12345");
        host.launch(MainActivity.class, null);
        host.tapId(R.id.iv_search);
        return (SearchAct) host.topActivity();
    }

    private void search(SearchAct act, String word) {
        EditText et = act.findViewById(R.id.et_search);
        et.setText(word);
        // IME_ACTION_SEARCH is the action the keyboard's search key sends.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // a frame: the lists lay out
        host.settle();
    }
}
