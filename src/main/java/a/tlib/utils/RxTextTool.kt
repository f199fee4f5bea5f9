/*
 * Builds a SpannableStringBuilder piece by piece. The builder holds the current piece and its
 * pending styles, and append or create first flushes that piece into ssb with its spans. Styles
 * set after append therefore apply to the text just appended. into shows the result and enables
 * taps when any piece was clickable.
 */
package a.tlib.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.TextView

/** Builds styled text piece by piece: each setter styles the piece appended last. */
object RxTextTool {
    fun getBuilder(text: CharSequence) = Builder(text)

    /**
     * text starts as the first piece, the one given to getBuilder.
     */
    class Builder(private var text: CharSequence) {
        private val ssb = SpannableStringBuilder()
        private var color: Int? = null
        private var proportion: Float? = null
        private var clickSpan: ClickableSpan? = null
        // Becomes true once any piece has a click span, and flush never resets it, so into knows
        // to set LinkMovementMethod.
        private var clickable = false

        fun append(text: CharSequence): Builder {
            flush()
            this.text = text
            return this
        }

        /** [color] is a colour value, not a resource id. */
        fun setTextColor(color: Int): Builder {
            this.color = color
            return this
        }

        /** Text size relative to the view's (1.2f is 20% larger). */
        fun setProportion(proportion: Float): Builder {
            this.proportion = proportion
            return this
        }

        fun setClickSpan(span: ClickableSpan): Builder {
            clickSpan = span
            return this
        }

        // Returns ssb itself. A second call flushes an empty piece and adds nothing.
        fun create(): SpannableStringBuilder {
            flush()
            return ssb
        }

        /** Shows the text in [tv], with clickable pieces made tappable. */
        fun into(tv: TextView) {
            tv.text = create()
            if (clickable) tv.movementMethod = LinkMovementMethod.getInstance()
        }

        // The spans cover only this piece, from start to end. For example, after "ab" and then
        // "cd", the second piece's spans run from 2 to 4. EXCLUSIVE_EXCLUSIVE keeps them from
        // spreading onto text appended later.
        private fun flush() {
            val start = ssb.length
            ssb.append(text)
            val end = ssb.length
            color?.let { ssb.setSpan(ForegroundColorSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            proportion?.let { ssb.setSpan(RelativeSizeSpan(it), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
            clickSpan?.let {
                ssb.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                clickable = true
            }
            // Resetting keeps styles from carrying over to the next piece, and it keeps a repeated
            // create from adding the same text again.
            text = ""
            color = null
            proportion = null
            clickSpan = null
        }
    }
}
