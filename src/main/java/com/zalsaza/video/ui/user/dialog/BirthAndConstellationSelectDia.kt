package com.zalsaza.video.ui.user.dialog

import a.tlib.utils.retrofit.RequestMap
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import java.util.Calendar

/**
 * Bottom dialog picking a birthday from year, month and day wheels; the constellation follows
 * from the date. Both are sent to the server and then reported through selectOk.
 */
class BirthAndConstellationSelectDia : BaseLDialog<BirthAndConstellationSelectDia>() {

    companion object {
        fun newInstance() = BirthAndConstellationSelectDia()

        // The first day of the sign that starts in each month; the days before it belong to the
        // sign that started the month before.
        private val signStarts = intArrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)
        private val signs = arrayOf(
            "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"
        )

        /**
         * Month is 1 to 12. Examples: (1, 19) gives 摩羯座 and (1, 20) gives 水瓶座. (12, 22) gives
         * signs[12], 摩羯座 again, which is why there are 13 names. A month outside 1 to 12 throws.
         */
        fun constellation(month: Int, day: Int) = signs[if (day < signStarts[month - 1]) month - 1 else month]
    }

    private var birth: ((String, String) -> Unit)? = null
    /**
     * The years run from 1950 to the current year, as it was when the dialog was created.
     */
    private val years = (1950..Calendar.getInstance().get(Calendar.YEAR)).toList()
    private val months = (1..12).toList()
    /**
     * setDays replaces this list with each new adapter. showConstellation indexes it by wheel
     * position, so the two must stay in step.
     */
    private var days = (1..31).toList()

    init {
        setBottomStyle()
    }

    override fun getLayoutId() = R.layout.dia_birth_select

    private val wvYear get() = requireView().findViewById<WheelView>(R.id.wheelview_year)
    private val wvMonth get() = requireView().findViewById<WheelView>(R.id.wheelview_month)
    private val wvDay get() = requireView().findViewById<WheelView>(R.id.wheelview_day)

    override fun initView(view: View) {
        wvYear.setAdapter(ArrayWheelAdapter(years))
        // The year wheel starts at 2000. If 2000 is missing, indexOf gives -1, so the wheel starts
        // at 1950.
        wvYear.currentItem = years.indexOf(2000).coerceAtLeast(0)
        wvMonth.setAdapter(ArrayWheelAdapter(months))
        // Position 0 is January. Wheel positions are 0-based like Calendar months, so they go
        // straight into cal.set.
        wvMonth.currentItem = 0
        setDays()
        for (wv in arrayOf(wvYear, wvMonth, wvDay)) wv.setCyclic(false)
        // Year and month change the number of days; every wheel changes the constellation.
        wvYear.setOnItemSelectedListener { setDays() }
        wvMonth.setOnItemSelectedListener { setDays() }
        wvDay.setOnItemSelectedListener { showConstellation() }
        setClick()
    }

    /** Refills the day wheel for the chosen month, keeping the day unless the month is shorter. */
    private fun setDays() {
        val cal = Calendar.getInstance()
        // Day 1 keeps the date from rolling into the next month while the month length is read.
        cal.set(years[wvYear.currentItem], wvMonth.currentItem, 1)
        // For example, February gives 29 days in 2000 and 28 in 1999.
        days = (1..cal.getActualMaximum(Calendar.DAY_OF_MONTH)).toList()
        wvDay.setAdapter(ArrayWheelAdapter(days))
        // A day past the new month's end is clamped. For example, 31 becomes 30 on switching to
        // April.
        wvDay.currentItem = wvDay.currentItem.coerceAtMost(days.size - 1)
        showConstellation()
    }

    private fun showConstellation() {
        requireView().findViewById<TextView>(R.id.tv_constellation).text =
            constellation(months[wvMonth.currentItem], days[wvDay.currentItem])
    }

    private fun setClick() {
        requireView().findViewById<View>(R.id.tv_finish).setSingClick {
            val month = months[wvMonth.currentItem]
            val day = days[wvDay.currentItem]
            // Birthday as "1995-06-18", the form the server sends back.
            commitUserInfo(String.format("%d-%02d-%02d", years[wvYear.currentItem], month, day), constellation(month, day))
        }
        requireView().findViewById<View>(R.id.tv_close).setSingClick { dismiss() }
    }

    private fun commitUserInfo(birthday: String, constellation: String) {
        val map = RequestMap.create()
            .put("birthday", birthday)
            .put("constellation", constellation)
            .build()
        // The dialog stays open on failure so the choice can be sent again.
        newApi.commitEditInfo(map).bindMain(this).normalSub {
            // The profile is told to refresh before the callback runs and the dialog closes.
            LiveEventBus.get<Any>("mine_refresh").post(null)
            birth?.invoke(birthday, constellation)
            dismiss()
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).navigationBarColor(R.color.black)
            .navigationBarDarkIcon(false).autoNavigationBarDarkModeEnable(true).init()
    }

    /**
     * The callback runs only after the server accepts the birthday.
     */
    fun selectOk(birth: (birthday: String, constellation: String) -> Unit) {
        this.birth = birth
    }
}
