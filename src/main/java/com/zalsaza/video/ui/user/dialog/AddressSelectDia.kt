/*
 * A bottom dialog for picking a province, city and district on three linked wheels, with the data
 * loaded from the asset province.json. initView parses the asset into op1List and the nested
 * op2List and op3List before it binds any wheel. Each wheel then shows the slice picked by the
 * wheels above it. On finish, the three wheel positions index those lists: the joined names go to
 * the callback set by selectOk, and the region ids are sent through commitEditInfo.
 */
package com.zalsaza.video.ui.user.dialog

import a.tlib.utils.ToastUtil
import a.tlib.utils.setSingClick
import a.tlib.utils.retrofit.RequestMap
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.content.Context
import android.view.View
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.model.RegionBean
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import org.json.JSONArray

class AddressSelectDia : BaseLDialog<AddressSelectDia>() {

    companion object {
        fun newInstance() = AddressSelectDia()
    }

    /**
     * Stays null unless selectOk is called; the safe call then skips the callback and the request
     * is still sent.
     */
    private var address: ((String) -> Unit)? = null

    init {
        setBottomStyle()
    }

    override fun getLayoutId() = R.layout.dia_address_select

    /**
     * The three lists run in parallel: op2List[i] holds the cities of province i, and
     * op3List[i][c] holds the districts of city c in province i, so wheel positions index them
     * directly.
     */
    var op1List = arrayListOf<RegionBean>()
    var op2List = arrayListOf<ArrayList<RegionBean>>()
    var op3List = arrayListOf<ArrayList<ArrayList<RegionBean>>>()

    override fun initView(view: View) {
        // This must run before any adapter is set, because op2List[0] and op3List[0][0] are read
        // below and need at least one province that has at least one city.
        initJsonData()
        getView()?.findViewById<WheelView>(R.id.wheelview_province)!!
            .setAdapter(ArrayWheelAdapter(op1List))
        getView()?.findViewById<WheelView>(R.id.wheelview_province)!!.currentItem = 0
        getView()?.findViewById<WheelView>(R.id.wheelview_province)!!.setCyclic(false)
        getView()?.findViewById<WheelView>(R.id.wheelview_province)!!
            .setOnItemSelectedListener {
                getView()?.findViewById<WheelView>(R.id.wheelview_city)!!
                    .setAdapter(ArrayWheelAdapter(op2List[it]))
                getView()?.findViewById<WheelView>(R.id.wheelview_city)!!.currentItem = 0
                getView()?.findViewById<WheelView>(R.id.wheelview_region)!!.setAdapter(
                    ArrayWheelAdapter(
                        op3List[it][getView()?.findViewById<WheelView>(R.id.wheelview_city)!!.currentItem]
                    )
                )
                getView()?.findViewById<WheelView>(R.id.wheelview_region)!!.currentItem = 0
            }
        getView()?.findViewById<WheelView>(R.id.wheelview_city)!!
            .setAdapter(ArrayWheelAdapter(op2List[0]))
        getView()?.findViewById<WheelView>(R.id.wheelview_city)!!.currentItem = 0
        getView()?.findViewById<WheelView>(R.id.wheelview_city)!!.setCyclic(false)
        getView()?.findViewById<WheelView>(R.id.wheelview_city)!!
            .setOnItemSelectedListener {
                getView()?.findViewById<WheelView>(R.id.wheelview_region)!!.setAdapter(
                    ArrayWheelAdapter(
                        op3List[getView()?.findViewById<WheelView>(R.id.wheelview_province)!!.currentItem][it]
                    )
                )
                getView()?.findViewById<WheelView>(R.id.wheelview_region)!!.currentItem = 0
            }
        getView()?.findViewById<WheelView>(R.id.wheelview_region)!!.setAdapter(
            ArrayWheelAdapter(op3List[0][0])
        )
        getView()?.findViewById<WheelView>(R.id.wheelview_region)!!.currentItem = 0
        getView()?.findViewById<WheelView>(R.id.wheelview_region)!!.setCyclic(false)
        setClick()
    }

    /**
     * The ids arrive as strings under the keys province, city and district; dismiss runs again in
     * the success block after the finish click has already dismissed.
     */
    private fun commitUserInfo(province: String?, city: String?, district: String?) {
        val request = RequestMap.create()
            .put("province", province)
            .put("city", city)
            .put("district", district)
            .build()
        // Bound to the activity: the dialog closes at once, and its end would cancel the request.
        newApi.commitEditInfo(request).bindMain(requireActivity()).normalSub {
            // 刷新个人信息
            LiveEventBus.get<Any>("mine_refresh").post(null)
            dismiss()
        }
    }

    private fun setClick() {
        getView()?.findViewById<View>(R.id.tv_finish)!!.setSingClick {
            ToastUtil.normal("完成")

            // currentItem gives positions, not ids; they are turned into region_id values through
            // the lists below.
            var province = getView()?.findViewById<WheelView>(R.id.wheelview_province)?.currentItem
            var city = getView()?.findViewById<WheelView>(R.id.wheelview_city)?.currentItem
            var district = getView()?.findViewById<WheelView>(R.id.wheelview_region)?.currentItem

            // The same indices resolve all three ids; positions 1, 0 and 3 give
            // op3List[1][0][3].region_id for the district.
            var province_id = op1List[province!!].region_id
            var city_id = op2List[province][city!!].region_id
            var district_id = op3List[province][city][district!!].region_id

            // Names are joined with single spaces in province, city, district order, and the
            // callback runs before the request is sent.
            address?.invoke("${op1List[province].region_name} ${op2List[province][city].region_name} ${op3List[province][city][district].region_name}")

            commitUserInfo(province_id.toString(), city_id.toString(), district_id.toString())
            dismiss()
        }
        getView()?.findViewById<View>(R.id.tv_close)!!.setSingClick {
            ToastUtil.normal("取消")
            dismiss()
        }
    }

    /**
     * Must be set before the user taps finish, since the click handler reads the field at that
     * moment.
     */
    fun selectOk(address: ((String) -> Unit)) {
        this.address = address
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).navigationBarColor(R.color.black)
            .navigationBarDarkIcon(false).autoNavigationBarDarkModeEnable(true).init()
    }

    private fun initJsonData() {//解析数据
        // If the asset can't be read, getJson returns an empty string, parseData returns an empty
        // list, and every list stays empty.
        val jsonData = getJson(mContext, "province.json")//获取assets目录下的json文件数据
        val jsonBean = parseData(jsonData)//用Gson 转成实体
        /**
         * 添加省份数据
         */
        op1List = jsonBean
        for (i in 0 until jsonBean.size) {//遍历省份
            val cityList = ArrayList<RegionBean>()
            val province_AreaList = ArrayList<ArrayList<RegionBean>>()
            // Each city goes into the city row, and its child list is copied into a new ArrayList
            // for the district row at the same index.
            for (c in 0 until jsonBean[i].child.size) {//遍历该省份的所有城市
                val city = jsonBean[i].child[c]
                cityList.add(city)
                val city_AreaList = ArrayList<RegionBean>()
                city_AreaList.addAll(jsonBean[i].child[c].child)
                province_AreaList.add(city_AreaList)
            }

            /**
             * 添加城市数据
             */
            op2List.add(cityList)
            /**
             * 添加地区数据
             */
            op3List.add(province_AreaList)
        }
    }

    /**
     * Lines are appended without separators, which leaves JSON valid because newlines there are
     * only whitespace.
     */
    fun getJson(context: Context, fileName: String): String {
        val stringBuilder = StringBuilder()
        try {
            val assetManager = context.assets
            val bf = BufferedReader(InputStreamReader(assetManager.open(fileName)))
            bf.forEachLine {
                stringBuilder.append(it)
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }

    /**
     * Each array element is converted on its own; if element 3 throws, the catch keeps elements 0
     * to 2 and returns them.
     */
    fun parseData(result: String): ArrayList<RegionBean> {//Gson 解析
        val detail = ArrayList<RegionBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson(data.optJSONObject(i).toString(), RegionBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return detail
    }
}
