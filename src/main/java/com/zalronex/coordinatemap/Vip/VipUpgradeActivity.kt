/*
 * Runs the VIP purchase flow: a Compose screen offers Alipay or WeChat payment for a plan type,
 * which is kept in planType for the later steps. The Alipay path asks the server for an order
 * string and runs the Alipay SDK off the main thread. On a "9000" result status it calls
 * registerVip, which stores the grade locally and reports it to the server. The WeChat path
 * requests prepay parameters and saves the pending plan type, then hands a PayReq to the WeChat
 * API. Network calls use Retrofit with RxJava, subscribed on IO and observed on the main thread,
 * so callbacks can show Toasts and start activities.
 */
package com.zalronex.coordinatemap.Vip

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.vip.VipUpgradeScreenWithComparison
import tracking.ActivityTracker
import util.MapController
import com.alipay.sdk.app.PayTask
import com.zalronex.coordinatemap.Activity.data
import com.zalronex.coordinatemap.Activity.vip.SetVipActivity
import com.zalronex.coordinatemap.DataModel.Common.BaseApi
import com.zalronex.coordinatemap.DataModel.Common.HttpControl
import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.DataModel.model.Bean.ViPUserBean
import com.zalronex.coordinatemap.DataModel.model.Res.BaseRespons
import com.zalronex.coordinatemap.DataModel.model.Res.ResOrder
import com.zalronex.coordinatemap.DataModel.model.Res.ResWeiXinPay
import com.zalronex.coordinatemap.Login.activity.LoginActivity
import com.google.gson.JsonSyntaxException
import com.tencent.mm.opensdk.modelpay.PayReq
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Compose-based VIP upgrade screen.
 */
class VipUpgradeActivity : ComponentActivity() {

    /**
     * Plan chosen on the screen; fetchAlipayOrder, payWithWeChat and registerVip all read it, so
     * it is assigned before any payment starts.
     */
    private var planType = "year"

    /**
     * Creates a new BaseApi service from HttpControl's Retrofit on every call.
     */
    private fun createApi(): BaseApi {
        return HttpControl.getInstance(applicationContext).retrofit.create(BaseApi::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, true)
        // Evaluated once in onCreate, so a purchase made on this screen does not change the isVip
        // passed to it until the activity is created again.
        val isVip = SpUtils.getVip() == 100 || SpUtils.getUserName() == "admin"
        setContent {
            MaterialTheme {
                VipUpgradeScreenWithComparison(
                    onPurchase = { method, type ->
                        if (checkLoggedIn()) {
                            // Reached only after checkLoggedIn passes; planType is set first
                            // because both payment paths read it, and a method other than alipay
                            // or wechat does nothing.
                            planType = type
                            when (method) {
                                "alipay" -> fetchAlipayOrder()
                                "wechat" -> payWithWeChat()
                            }
                        }
                    },
                    onClose = { finish() },
                    isVip = isVip,
                    onSetVip = {
                        startActivity(Intent(this@VipUpgradeActivity, SetVipActivity::class.java))
                    }
                )
            }
        }
    }

    private fun payWithAlipay(orderInfo: String) {
        lifecycleScope.launch {
            // payV2 blocks until the Alipay flow ends, so it runs on Dispatchers.IO; the coroutine
            // resumes on the main thread for the Toast or registration.
            val result = withContext(Dispatchers.IO) {
                val alipay = PayTask(this@VipUpgradeActivity)
                alipay.payV2(orderInfo, true)
            }
            // MapController parses the SDK result; only a resultStatus of "9000" calls
            // registerVip, and any other status shows its memo.
            val status = MapController(result)
            if (status.resultStatus == "9000") {
                registerVip()
            } else {
                Toast.makeText(this@VipUpgradeActivity, status.memo, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun registerVip() {
        // "forever" maps to grade 2 with a fixed expiry string; any other plan type gives grade 1
        // that expires one year after the current day, formatted yyyy-MM-dd.
        val isForever = planType == "forever"
        val vipGrade = if (isForever) 2 else 1
        val overTime = if (isForever) {
            "2099-12-31"
        } else {
            val calendar = GregorianCalendar()
            calendar.time = Date()
            calendar.add(Calendar.YEAR, 1)
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        }
        // The grade is written locally before the request. Expiry and the over flag are written
        // only after a successful response, and a failed response leaves this first write in
        // place.
        SpUtils.setVip(vipGrade)
        val body = ViPUserBean().apply {
            userId = SpUtils.getId()
            userName = SpUtils.getUserName()
            userPhone = SpUtils.getPhone()
            this.vipGrade = vipGrade
            this.overTime = overTime
        }

        // Sends the stored user id, name and phone with the new grade and expiry to the server.
        createApi().RxAddVipUser(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BaseRespons> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(respons: BaseRespons) {
                    if (respons.isSuccess) {
                        Toast.makeText(this@VipUpgradeActivity, "注册成功", Toast.LENGTH_SHORT).show()
                        SpUtils.setVip(vipGrade)
                        SpUtils.setVipCreateTime(overTime)
                        SpUtils.setISOVER(false)
                    } else {
                        Toast.makeText(this@VipUpgradeActivity, respons.message, Toast.LENGTH_SHORT).show()
                    }
                }
                override fun onError(e: Throwable) {
                    // Timeouts and connection failures share one network message and Gson parse
                    // failures get another. Anything else shows the exception message, or a
                    // fallback when that is null.
                    val error = when {
                        e is TimeoutException -> "网络错误"
                        e is SocketTimeoutException -> "网络错误"
                        e is ConnectException -> "网络错误"
                        e is JsonSyntaxException -> "数据解析错误"
                        else -> e.message ?: "未知错误"
                    }
                    Toast.makeText(this@VipUpgradeActivity, error, Toast.LENGTH_SHORT).show()
                }
                override fun onComplete() {}
            })
    }

    private fun checkLoggedIn(): Boolean {
        // An empty stored user id counts as not logged in: the login screen opens and false stops
        // the purchase.
        if (SpUtils.getId().isEmpty()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, LoginActivity::class.java))
            return false
        }
        return true
    }

    private fun fetchAlipayOrder() {
        // The server returns the order string for planType in result, and it is passed unchanged
        // to payWithAlipay.
        createApi().RxGetOrder(planType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResOrder> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(respons: ResOrder) {
                    if (respons.isSuccess) {
                        val orderInfo = respons.result
                        payWithAlipay(orderInfo)
                    } else {
                        Toast.makeText(this@VipUpgradeActivity, respons.message, Toast.LENGTH_SHORT).show()
                    }
                }
                // Any request failure is handled as needing login: the login screen opens and this
                // activity closes.
                override fun onError(e: Throwable) {
                    Toast.makeText(this@VipUpgradeActivity, "请先登录", Toast.LENGTH_SHORT).show()
                    startActivity(Intent(this@VipUpgradeActivity, LoginActivity::class.java))
                    finish()
                }
                override fun onComplete() {}
            })
    }

    private fun payWithWeChat() {
        // "forever" sends "9800" and every other plan sends "3600" as the money argument alongside
        // the user id.
        val money = if (planType == "forever") "9800" else "3600"
        // Saved before the request, so the plan type is kept even though nothing in this class
        // reads it back.
        SpUtils.setPendingPlanType(planType)
        createApi().RxWeiXinPay(SpUtils.getId(), money)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResWeiXinPay> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(respons: ResWeiXinPay) {
                    if (respons.isSuccess) {
                        val weiXinBean = respons.result
                        // Every field is copied unchanged from the server's prepay response into
                        // the SDK request.
                        val req = PayReq().apply {
                            appId = weiXinBean.appId
                            partnerId = weiXinBean.partnerId
                            prepayId = weiXinBean.prepayId
                            packageValue = weiXinBean.packageValue
                            nonceStr = weiXinBean.nonceStr
                            timeStamp = weiXinBean.timeStamp
                            extData = weiXinBean.extData
                            sign = weiXinBean.sign
                        }
                        // Sending the request ends this path; no registerVip call follows here,
                        // unlike the Alipay path.
                        data.mWxApi.sendReq(req)
                    } else {
                        Toast.makeText(this@VipUpgradeActivity, respons.message, Toast.LENGTH_SHORT).show()
                    }
                }
                override fun onError(e: Throwable) {
                    Toast.makeText(this@VipUpgradeActivity, "请先登录", Toast.LENGTH_SHORT).show()
                    startActivity(Intent(this@VipUpgradeActivity, LoginActivity::class.java))
                    finish()
                }
                override fun onComplete() {}
            })
    }

    /**
     * Tracker is told after super in onResume and before super in onPause, so its calls fall
     * inside the activity's resumed period.
     */
    override fun onResume() {
        super.onResume()
        ActivityTracker.onResume(this)
    }

    override fun onPause() {
        ActivityTracker.onPause(this)
        super.onPause()
    }
}
