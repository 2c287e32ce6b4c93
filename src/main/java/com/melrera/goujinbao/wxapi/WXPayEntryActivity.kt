/*
 * Receives WeChat SDK callbacks for payment results. The activity creates the API with the
 * configured app id and hands the launching intent, and any later one, to handleIntent, which
 * calls back onReq or onResp here. onResp turns a payment response into a MsgEvent on the default
 * EventBus and then closes the activity.
 */
package com.melrera.goujinbao.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.blankj.utilcode.util.LogUtils
import com.melrera.goujinbao.R
import com.melrera.goujinbao.entity.MsgEvent
import com.melrera.goujinbao.utils.ConstantsUrlUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_result)
        api = WXAPIFactory.createWXAPI(this, ConstantsUrlUtils.wx_appid)
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(data: Intent?) {
        super.onNewIntent(data)
        // Updating the stored intent keeps getIntent in step with the data just handed to the SDK.
        setIntent(data)
        // This relies on onCreate having already set api.
        api!!.handleIntent(data, this)
    }

    override fun onReq(baseReq: BaseReq?) {

    }


    override fun onResp(baseResp: BaseResp?) {
        LogUtils.e("----->Type = " + baseResp?.getType())
        LogUtils.e("----->Code = " + baseResp?.errCode)
        // A null response posts nothing and leaves the activity open, as does any type other than
        // 5.
        if (baseResp != null) {
            if (baseResp.type == 5) {//发送支付请求
                if (baseResp.errCode == 0) {
                    LogUtils.e("---->操作成功")
                    val msgEvent = MsgEvent()
                    msgEvent.msg = "EVENT_WECHAT_PAY_SUCCESS"
                    EventBus.getDefault().post(msgEvent)
                    finish()
                } else {
                    //支付失败
                    LogUtils.e("---->操作失败")
                    val msgEvent = MsgEvent()
                    msgEvent.msg = "EVENT_WECHAT_PAY_FAIL"
                    EventBus.getDefault().post(msgEvent)
                    finish()

                }
            }
        }

    }



}
