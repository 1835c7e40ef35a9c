package com.zalronex.coordinatemap.accounts;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.zalronex.coordinatemap.Activity.vip.SetVipActivity;
import com.zalronex.coordinatemap.DataModel.Common.BaseApi;
import com.zalronex.coordinatemap.DataModel.Common.HttpControl;
import com.zalronex.coordinatemap.DataModel.Common.SpUtils;
import com.zalronex.coordinatemap.DataModel.model.Bean.LoggedInUser;
import com.zalronex.coordinatemap.DataModel.model.Res.ResponsLogin;
import com.zalronex.coordinatemap.Login.activity.LoginActivity;
import com.zalronex.coordinatemap.R;
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The VIP screen (agreement, login, purchase stays unpaid) and the admin set-VIP screen. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @BeforeClass
    public static void startServer() {
        Ui.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void purchaseNeedsTheAgreementThenALogIn() {
        VipUpgradeActivity vip = Robolectric.buildActivity(VipUpgradeActivity.class).setup().get();
        // Without the agreement ticked, the upgrade stops at the toast and opens nothing.
        Ui.click(vip, "立即升级");
        assertEquals("请先同意VIP用户协议", ShadowToast.getTextOfLatestToast());
        assertNull(Ui.nextStarted());

        // With the agreement ticked but no login stored, the same button leads to the login screen
        // instead.
        Ui.tick(vip);
        Ui.click(vip, "立即升级");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
        assertEquals(0, SpUtils.getVip());
    }

    @Test
    public void purchaseAttemptLeavesTheUserUnpaid() {
        logInAs("buyer", "13800000021");
        VipUpgradeActivity vip = Robolectric.buildActivity(VipUpgradeActivity.class).setup().get();
        assertFalse("no admin button for a plain user", Ui.texts(vip).contains("管理员设置"));
        // The plan, the payment method and the agreement are all set before the upgrade is
        // pressed.
        Ui.click(vip, "永久会员");
        Ui.click(vip, "支付宝");
        Ui.tick(vip);
        Ui.click(vip, "立即升级");

        // The server's order goes to Alipay's PayTask; with no payment made its answer (memo) is shown.
        String shown = Ui.toast();
        assertFalse(shown.equals("注册成功"));
        assertEquals(0, SpUtils.getVip());
        // The server is asked directly, so a VIP grade granted only on its side would also be
        // caught.
        assertFalse(api().RxGetVipUser(SpUtils.getId()).blockingFirst().isSuccess());
    }

    @Test
    public void setVipIsForAdminsOnlyAndTheServerRefusesAnUnpaidGrade() {
        // The target account is only registered, never logged in; it exists to be found by the
        // admin search.
        LoginTest.register("paidnot", "13800000022", "secret1");
        logInAs("admin", "13800000023");
        VipUpgradeActivity vip = Robolectric.buildActivity(VipUpgradeActivity.class).setup().get();
        Ui.click(vip, "管理员设置");
        Intent opened = Ui.nextStarted();
        assertEquals(SetVipActivity.class.getName(), opened.getComponent().getClassName());

        SetVipActivity setVip = Robolectric.buildActivity(SetVipActivity.class, opened).setup().get();
        Toolbar toolbar = setVip.findViewById(R.id.toolbar);
        // The search field is the action view of the toolbar's menu item; passing true submits the
        // query, which starts the lookup.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("paidnot", true);
        Ui.waitUntil(() -> "paidnot".contentEquals(((TextView) setVip.findViewById(R.id.tv_name)).getText()));
        // The phone number is shown masked, with only its first three and last four digits
        // visible.
        assertEquals("138****0022", ((TextView) setVip.findViewById(R.id.tv_phone)).getText().toString());

        ((EditText) setVip.findViewById(R.id.edit_vip)).setText("2");
        // Grade 2 is requested for the unpaid account; the server refuses, and the screen shows
        // the server's message.
        setVip.findViewById(R.id.tv_add).performClick();
        assertEquals("订单未支付，无法开通会员", Ui.toast());
        assertFalse(api().RxGetVipUser(StandInServer.userId("paidnot")).blockingFirst().isSuccess());
    }

    @Test
    public void gradeHundredSeesTheAdminButton() {
        // Only the local grade is set, with no login, and the admin button still appears.
        SpUtils.setVip(100);
        VipUpgradeActivity vip = Robolectric.buildActivity(VipUpgradeActivity.class).setup().get();
        assertTrue(Ui.texts(vip).contains("管理员设置"));
    }

    /** An account logged in the way LoginActivity stores it. */
    private static void logInAs(String name, String phone) {
        LoginTest.register(name, phone, "secret1");
        LoggedInUser user = new LoggedInUser();
        user.setUsername(name);
        user.setPassword("secret1");
        // blockingFirst runs the call on the test thread, so the token and user are stored before
        // any screen is built.
        ResponsLogin login = api().Rxlogin(user).blockingFirst().getResult();
        SpUtils.setToken(login.getToken());
        SpUtils.setUser(login.getUserInfo());
    }

    private static BaseApi api() {
        return HttpControl.getInstance(RuntimeEnvironment.getApplication()).getRetrofit().create(BaseApi.class);
    }
}
