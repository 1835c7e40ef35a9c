package com.zalronex.coordinatemap.accounts;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zalronex.coordinatemap.Activity.MainMapsComposeActivity;
import com.zalronex.coordinatemap.DataModel.Common.SpUtils;
import com.zalronex.coordinatemap.Login.activity.LoginActivity;
import com.zalronex.coordinatemap.R;
import com.zalronex.coordinatemap.wxapi.WXEntryActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with WeChat. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    @BeforeClass
    public static void startServer() {
        Ui.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void weChatButtonWithoutWeChatAppClosesTheLoginScreenLoggedOut() {
        // As on a device: an intent no installed app answers is refused.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_wx).performClick();
        assertEquals("请同意用户协议", Ui.toast());
        // The first press comes before the agreement is ticked, so it only shows a toast and keeps
        // the screen open.
        assertFalse(login.isFinishing());

        ((CheckBox) login.findViewById(R.id.check_prival)).setChecked(true);
        login.findViewById(R.id.btn_wx).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());
        assertEquals("no message of its own beyond the agreement one", 1, ShadowToast.shownToastCount());
        // An empty stored id shows that closing the screen logged nobody in.
        assertTrue(SpUtils.getId().isEmpty());
    }

    @Test
    public void weChatAnswerWithAnAuthorisationCodeLogsIn() {
        LoginTest.register("wxuser", "13800000011", "secret1");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = StandInServer.weChatCode("wxuser");
        resp.state = "diandi_wx_login";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answerFromWeChat(resp)).setup().get();

        // The login answer arrives asynchronously on the main looper, so the test waits before
        // reading the stored id.
        Ui.waitUntil(() -> !SpUtils.getId().isEmpty());
        assertEquals(StandInServer.userId("wxuser"), SpUtils.getId());
        assertFalse(SpUtils.getToken().isEmpty());
        assertEquals("登录成功", Ui.toast());
        assertTrue(entry.isFinishing());
        // After the login is stored, the entry screen finishes and opens the map.
        assertEquals(MainMapsComposeActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
        assertEquals(0, SpUtils.getVip());
    }

    @Test
    public void weChatAnswerWithAnUnknownCodeShowsTheServersMessage() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        // This code was never issued by the server; its refusal message reaches the user as a
        // toast, and nothing is stored.
        resp.code = "not-issued";
        Robolectric.buildActivity(WXEntryActivity.class, answerFromWeChat(resp)).setup();
        assertEquals("微信授权无效", Ui.toast());
        assertTrue(SpUtils.getId().isEmpty());
    }

    /** The intent the WeChat app sends back to <package>.wxapi.WXEntryActivity, built with the SDK's own channel. */
    private static Intent answerFromWeChat(SendAuth.Resp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The reply is addressed to this app's package, so the SDK routes it to the app's
        // WXEntryActivity.
        args.targetPkgName = app.getPackageName();
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", args.token);
        // send returns true once it has started an activity; nextStarted then hands that intent
        // over for the test to launch.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = Ui.nextStarted();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
