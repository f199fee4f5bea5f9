// Stand-in for Tencent TUIKit (the IM chat UI kit, never published): a small in-memory replacement.
// A one-to-one chat: the title bar, the messages of the two users (kept in memory for the
// process, so the peer's ChatLayout shows them too), and an input with a send button.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatLayout extends LinearLayout {
    /** Messages ({sender, text}) of each pair of users, by conversationKey. */
    private static final Map<String, List<String[]>> STORE = new HashMap<>();
    /** The layouts showing a chat now, refreshed when a message is sent. */
    private static final List<ChatLayout> OPEN = new ArrayList<>();

    private final TitleBarLayout titleBar;
    private final ScrollView scroll;
    private final LinearLayout messages;
    private final EditText input;
    private ChatInfo chatInfo;
    private String self;

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        scroll = new ScrollView(context);
        messages = new LinearLayout(context);
        messages.setOrientation(VERTICAL);
        scroll.addView(messages);
        input = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> send());
        LinearLayout inputBar = new LinearLayout(context);
        inputBar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        inputBar.addView(send);
        addView(titleBar);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(inputBar);
    }

    private static String conversationKey(String a, String b) {
        return a.compareTo(b) < 0 ? a + "\n" + b : b + "\n" + a;
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
    }

    /** Opens the chat with the peer of the chat info as the signed-in user. */
    public void initDefault() {
        self = TUIKit.getLoginUser();
        if (!OPEN.contains(this)) OPEN.add(this);
        refresh();
    }

    public void exitChat() {
        OPEN.remove(this);
    }

    private String key() {
        if (self == null || chatInfo == null || chatInfo.getId() == null) return null;
        return conversationKey(self, chatInfo.getId());
    }

    private void send() {
        String text = input.getText().toString().trim();
        String key = key();
        if (text.isEmpty() || key == null) return;
        List<String[]> list = STORE.get(key);
        if (list == null) STORE.put(key, list = new ArrayList<>());
        list.add(new String[]{self, text});
        input.setText("");
        for (ChatLayout open : new ArrayList<>(OPEN)) {
            if (key.equals(open.key())) open.refresh();
        }
    }

    private void refresh() {
        messages.removeAllViews();
        String key = key();
        List<String[]> list = key == null ? null : STORE.get(key);
        if (list == null) return;
        for (String[] m : list) {
            TextView tv = new TextView(getContext());
            tv.setText(m[1]);
            tv.setGravity(m[0].equals(self) ? Gravity.END : Gravity.START);
            messages.addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        scroll.post(() -> scroll.fullScroll(FOCUS_DOWN));
    }
}
