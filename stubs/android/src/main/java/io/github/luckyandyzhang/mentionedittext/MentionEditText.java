// Stand-in for MentionEditText (io.github.luckyandyzhang.mentionedittext): an EditText that
// colours each "@name" mention in its text.
package io.github.luckyandyzhang.mentionedittext;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionEditText extends EditText {
    private static final Pattern MENTION = Pattern.compile("@[^@\\s\\u0008]+");
    private int mentionTextColor = Color.RED;

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                colourMentions(s);
            }
        });
    }

    public void setMentionTextColor(int color) {
        mentionTextColor = color;
        colourMentions(getText());
    }

    private void colourMentions(Editable text) {
        if (text == null) return;
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) text.removeSpan(span);
        Matcher m = MENTION.matcher(text);
        while (m.find()) {
            text.setSpan(new ForegroundColorSpan(mentionTextColor), m.start(), m.end(), Editable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
