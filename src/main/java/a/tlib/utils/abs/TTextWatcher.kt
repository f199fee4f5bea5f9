package a.tlib.utils.abs

import android.text.Editable
import android.text.TextWatcher

/** A TextWatcher where only the callbacks a subclass needs are overridden. */
abstract class TTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * The Editable is non-null here, so overrides must keep the parameter non-null.
     */
    override fun afterTextChanged(s: Editable) {}
}
