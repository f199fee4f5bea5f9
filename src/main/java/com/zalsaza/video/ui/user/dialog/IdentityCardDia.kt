/*
 * Dialog that shows a name and a masked identity number passed in through newInstance arguments.
 * initView reads both back and fills each label only when its value is non-empty, so an empty
 * value leaves that label with the layout's own text.
 */
package com.zalsaza.video.ui.user.dialog

import a.tlib.utils.IntentUtil
import a.tlib.utils.getStringArgument
import a.tlib.widget.dialog.baseDialog.BaseLDialog

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.zalsaza.video.R

class IdentityCardDia : BaseLDialog<IdentityCardDia>() {
    override fun getLayoutId() = R.layout.dia_identity_card

    init {
        setWidthPt(861f)
    }

    private var id_number = ""
    private var id_name = ""

    companion object {
        private const val ID_NUMBER = "id_number"
        private const val ID_NAME = "id_name"

        @JvmStatic
        fun newInstance(id_number: String, id_name: String): IdentityCardDia {
            val fragment = IdentityCardDia()
            val bundle = Bundle()
            IntentUtil.fillBundleArguments(bundle, arrayOf(ID_NUMBER to id_number, ID_NAME to id_name))
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun initView(view: View) {
        id_number = getStringArgument(ID_NUMBER);
        id_name = getStringArgument(ID_NAME);
        if (id_name.isNotEmpty()) {
            (requireView().findViewById(R.id.tv_name) as TextView).text = "姓名：${id_name}"
        }

        if (id_number.isNotEmpty()) {
            // The greedy middle group keeps three leading digits and the last three letters or
            // digits, with exactly eight asterisks between them whatever the length. For example,
            // 123456789012345678 becomes 123********678. A value with fewer than six such
            // characters does not match and is shown unmasked.
            var number: String = id_number.replace(
                Regex("(\\d{3})\\d*([0-9a-zA-Z]{3})"),
                "\$1********\$2"
            )
            (requireView().findViewById(R.id.tv_identity) as TextView).text = "身份证：${number}"
        }
    }
}
