/*
 * Shows the user's account figures (gold, today's gold, liveness, ingot) and links to the screens
 * that manage them. initView sets up pull-to-refresh, calls loadData, wires the click handlers and
 * listens on the event bus for reload requests. loadData sends two independent requests: account
 * info fills the text views, and a config lookup can hide the income section. Both callbacks call
 * finishRefresh, so the refresh spinner stops when either request answers.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.logger.YLog
import a.tlib.utils.IntentUtil
import a.tlib.utils.setSingClick
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import android.view.View
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.ui.main.CommonWebActivity
import kotlinx.android.synthetic.main.act_youbo_garden.*
import java.io.Serializable

// 优链园区
class YouboGardenAct : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.act_youbo_garden;
    }

    companion object {

        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, YouboGardenAct::class.java));
        }
    }

    override fun initView() {

        setTitle("优链园区", 0);


        srl.setEnableLoadMore(false);
        // A pull reruns both requests. Load-more is off because the screen has a single page.
        srl.setOnRefreshListener {
            loadData();
        };

        // The loading view is cleared only by showContent in the account-info callback.
        lv.showLoading();
        loadData();

        setClick();

        // Posting any value to this key from elsewhere reloads the data. The observer is tied to
        // this activity's lifecycle.
        LiveEventBus.get<Any>("refresh_youbo_garden").observe(this,Observer<Any>{
            loadData();
        });

    }

    private fun loadData() {

        newApi
            .getAccountInfo()
            .bindMain(this)
            .normalSub {

                lv.showContent();

                it.data?.let {

                    // The two gold amounts are joined as text, not added. For example, "120" and
                    // "30" display as "120+30".
                    tv_gold.text = "${it.over_hundred_gold}" +"+"+"${it.less_hundred_gold}";


                    tv_today_gold.text = "${it.today_gold}";

                    tv_liveness.text = "${it.base_liveness}" + "+" + "${it.extra_liveness}";
                    tv_ingot.text = "${it.ingot}";

                    tv_balance.text = "${it.ingot}";

                }

                srl.finishRefresh();

            }


        newApi
            .getConfig("is_open_withdraw")
            .bindMain(this)
            .normalSub {

                it.data?.let{
                    // The config payload is read as a map keyed by setting name.
                    val map = it as Map<*, *>
                    YLog.d(map["is_open_withdraw"])
                    // Only the exact string "0" hides ll_income. A missing key or any other value
                    // leaves it visible, and no later refresh makes it visible again.
                    if(map["is_open_withdraw"] as String? == "0"){
                        ll_income.visibility = View.GONE
                    }
                }

                srl.finishRefresh();

            }

    }

    private fun setClick() {

        tv_content_income.setSingClick {
            // Users who are not yet authenticated are sent to AuthenticationAct instead of
            // MyGiftAct.
            if(!UserBiz.isAuth){
                AuthenticationAct.start(act);
            } else {
                MyGiftAct.start(act);
            }
        }


        ll_my_liveness.setSingClick {
            MyLivenessAct.start(act);
        };

        ll_my_ingot.setSingClick {
            CommonWebActivity.startAct(act, H5Url.BRAND_MARKET ,false);
        };

        // This opens the same BRAND_MARKET page as ll_my_ingot.
        tv_token_market.setSingClick {

            CommonWebActivity.startAct(act, H5Url.BRAND_MARKET ,false);

        };

        tv_my_team.setSingClick {
            TeamManageAct.start(act);
        };

        ll_exchange.setSingClick {
            CommonWebActivity.startAct(act, H5Url.EXCHANGE ,false);
        };

        tv_gold_detail.setSingClick {
            MyGoldAct.start(act)
        }

        // Both the gold detail entry and the today-income row lead to MyGoldAct.
        ll_today_income.setSingClick {
            MyGoldAct.start(act)
        }


    }

    /**
     * Every field defaults to an empty string, so a field missing from the response shows as blank
     * text.
     */
    class AccountInfoBean : Serializable {
        var over_hundred_gold = "" // string 额度外金币，用于流动兑换
        var less_hundred_gold = "" // string, 额度内金币，用于品牌兑换
        var gold = "" // string, 金币
        var base_liveness = "" // string 基础活跃度
        var extra_liveness = "" // string 额外活跃度
        var ingot = "" // string 元宝
        var balance = "" // string 余额
        var today_gold = "" // string 今日金币
    }
}
