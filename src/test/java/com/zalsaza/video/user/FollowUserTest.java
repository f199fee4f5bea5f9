/*
 * Checks FollowUserAct's follow list and fans list for signed-in user 10001. Rows are read
 * straight off each page's RecyclerView, and buttons are tapped inside the row whose nickname
 * matches. The activity's first two fragments are taken as the follow list and the fans list, in
 * that order. Every action is checked by its toast and by the follows sets in the server's Store,
 * and the search box filters the fans list.
 */
package com.zalsaza.video.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.zalsaza.video.AppHost;
import com.zalsaza.video.R;
import com.zalsaza.video.server.Store;
import com.zalsaza.video.ui.user.act.FollowUserAct;
import com.zalsaza.video.ui.user.fra.FollowUserListFra;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The follow and fans lists: search, follow back, unfollow, remove a fan. */
@RunWith(RobolectricTestRunner.class)
public class FollowUserTest {
    private final AppHost host = new AppHost();

    @After public void stop() { host.stop(); }

    /** The rows a list shows: nickname, and the row view. */
    private static List<View> rows(FollowUserListFra f) {
        RecyclerView rv = f.requireView().findViewById(R.id.rv);
        List<View> out = new ArrayList<>();
        // Only attached children are returned, and a list that is not shown yields none. An empty
        // result can therefore mean the list view is hidden.
        if (rv.isShown()) for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    private static List<String> names(FollowUserListFra f) {
        List<String> out = new ArrayList<>();
        for (View row : rows(f)) out.add(((android.widget.TextView) row.findViewById(R.id.tv_user_nickname)).getText().toString());
        return out;
    }

    private void tapIn(FollowUserListFra f, String name, int id) {
        for (View row : rows(f))
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.tv_user_nickname)).getText().toString())) {
                row.findViewById(id).performClick();
                host.settle();
                return;
            }
        // The error lists the names actually shown, so a missing row is easy to diagnose.
        throw new AssertionError(name + " not in " + names(f));
    }

    @Test public void followAndFansLists() {
        Store st = host.server.state();
        host.signIn("13800000001", "abc12345");
        FollowUserAct act = host.launch(FollowUserAct.class, new Intent(RuntimeEnvironment.getApplication(), FollowUserAct.class)
                .putExtra("follow_count", "1").putExtra("fans_count", "2"));
        List<androidx.fragment.app.Fragment> pages = act.getSupportFragmentManager().getFragments();
        FollowUserListFra follows = (FollowUserListFra) pages.get(0), fans = (FollowUserListFra) pages.get(1);
        assertEquals(List.of("阿月"), names(follows));
        assertEquals(List.of("阿月", "山海"), names(fans));

        tapIn(follows, "阿月", R.id.tv_mutual_follow);
        assertEquals("取关成功！", ShadowToast.getTextOfLatestToast());
        // In the follow list, tv_mutual_follow unfollows user 10002.
        assertFalse(st.users.get("10001").follows.contains("10002"));

        EditText search = act.findViewById(R.id.et_search);
        search.setText("山");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        // Searching with "山" narrows the fans list to one user.
        assertEquals(List.of("山海"), names(fans));

        tapIn(fans, "山海", R.id.tv_cancel_follow);
        assertEquals("关注成功！", ShadowToast.getTextOfLatestToast());
        // In the fans list, tv_cancel_follow follows user 10003 back.
        assertTrue(st.users.get("10001").follows.contains("10003"));

        tapIn(fans, "山海", R.id.iv_del_fans);
        host.tapId(R.id.tv_confirm);
        assertEquals("拉黑成功！", ShadowToast.getTextOfLatestToast());
        // Removing a fan takes a confirm tap, after which user 10003 no longer follows 10001.
        assertFalse(st.users.get("10003").follows.contains("10001"));
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.settle();
        // Running the same search again reloads the list from the server, which now returns no
        // fans.
        assertEquals(List.of(), names(fans));
    }
}
