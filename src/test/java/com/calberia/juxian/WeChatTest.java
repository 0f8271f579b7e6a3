package com.calberia.juxian;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.livemanager.PreviewActivity;
import com.calberia.juxian.activity.mycenter.AccountActivity;
import com.calberia.juxian.activity.mycenter.BindWeChatActivity;
import com.calberia.juxian.activity.user.CompleteRegisterActivity;
import com.calberia.juxian.activity.user.LoginActivity;
import com.calberia.juxian.util.ConstantValues;
import com.calberia.juxian.util.LoginUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.calberia.juxian.Screens.text;
import static com.calberia.juxian.Screens.type;
import static com.calberia.juxian.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat sign-in, binding and sharing. WeChat itself is not here: its hand-back to the app is sent the way
 * WeChat sends it (the SDK's own channel, from package com.tencent.mm), and its two web APIs are the sign-in
 * stand-in in the server stand-in (a code "wxuser-NAME" is WeChat user NAME, openid "openid-NAME").
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    @BeforeClass
    public static void server() throws Exception {
        String base = StubServer.start();
        System.setProperty("juxian.wx_api", base.substring(0, base.indexOf("/api/")) + "/");
    }

    /**
     * WeChat's answer to the app's SendAuth.Req after the user agreed: the SendAuth.Resp with the code, put in
     * an Intent by the SDK's channel (MMessageActV2) from WeChat's package, addressed to the app's
     * .wxapi.WXEntryActivity; that activity is then started from the Intent.
     */
    private static void weChatHandsBack(String code) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "testjuxian";
        Bundle bundle = new Bundle();
        // The SDK's own serialisation of the response, then the token entry that WeChat's reply
        // carries alongside it.
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + ConstantValues.WX_APP_ID;
        args.flags = MMessageActV2.Args.INVALID_FLAGS;
        args.bundle = bundle;
        // The SDK records the sending context's package in the Intent, so this wrapper marks the
        // reply as coming from com.tencent.mm while using the app's resources.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // send reports failure with false, so the test stops here and not on a null Intent below.
        assertTrue(MMessageActV2.send(weChat, args));
        // Robolectric does not start the activity; it only records the Intent on the application,
        // so the Intent is taken from there.
        Intent intent = shadowOf(app).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> entry = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start and resume, so the entry activity handles the response as it
        // would on launch.
        Robolectric.buildActivity(entry, intent).setup();
    }

    @Test
    public void weChatLoginOfBoundUserOpensHome() throws Exception {
        StubServer.post("code", "phone", "13300000001");
        StubServer.post("wx_register.php", "openid", "openid-ann", "nick_name", "ann", "photo", "",
                "platform", "weixin", "phone", "13300000001", "code", StubServer.code("13300000001"), "token", "ent-wx");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        weChatHandsBack("wxuser-ann");
        // The sign-in runs in the background; the login screen finishing marks that it is done.
        waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13300000001", LoginUtils.getUserPhone(login));
    }

    @Test
    public void firstWeChatLoginCompletesRegistrationWithPhoneAndEnterpriseCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        weChatHandsBack("wxuser-carol");
        // Waits until anything is started, which happens only after the background calls to
        // WeChat's APIs and the server.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CompleteRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("openid-carol", next.getStringExtra("open_id"));
        assertEquals("carol", next.getStringExtra("third_nickname"));
        assertTrue(next.getStringExtra("head_img_url").endsWith("/img/wx-carol.png"));

        CompleteRegisterActivity complete = Robolectric.buildActivity(CompleteRegisterActivity.class, next).setup().get();
        type(complete, R.id.complete_register_phone_et, "13300000002");
        complete.findViewById(R.id.complete_register_send_code_tv).performClick();
        // The send button turns disabled once sending starts, used here as the sign that the code
        // request has gone out.
        waitFor(() -> !complete.findViewById(R.id.complete_register_send_code_tv).isEnabled());
        type(complete, R.id.complete_register_code_et, StubServer.code("13300000002"));
        type(complete, R.id.complete_enterprise_code_et, "ent-wx");
        complete.findViewById(R.id.complete_register_tv).performClick();
        waitFor(complete::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());

        JSONObject user = new JSONObject(StubServer.post("wx_login.php", "openid", "openid-carol", "platform", "weixin"))
                .getJSONObject("result");
        assertEquals("13300000002", user.getString("phone"));
        assertEquals("carol", user.getString("nickname"));
        assertEquals("企业 ent-wx", user.getString("company"));
    }

    @Test
    public void bindAndUnbindWeChatSwapTheButtonAndShowInAccount() throws Exception {
        // Signs in a phone-and-password user of enterprise ent-wx who has no WeChat bound.
        StubServer.signIn(RuntimeEnvironment.getApplication(), "13300000003", "secret3", "ent-wx");
        ActivityController<AccountActivity> accountCtl = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity account = accountCtl.get();
        // 未绑定 is the label the account screen shows for an unbound account once its data has
        // loaded.
        waitFor(() -> "未绑定".equals(text(account, R.id.account_bind_tv)));

        // The first pass binds and expects 已绑定, the second unbinds and expects 未绑定; the order
        // matters because the second pass relies on the binding made by the first.
        for (String state : new String[]{"已绑定", "未绑定"}) {
            account.findViewById(R.id.account_bind_wechat).performClick();
            Intent next = shadowOf(account).getNextStartedActivity();
            // Pauses and stops the account screen as when it is covered, so the restart below
            // mirrors coming back to it.
            accountCtl.pause().stop();
            ActivityController<BindWeChatActivity> bindCtl = Robolectric.buildActivity(BindWeChatActivity.class, next).setup();
            BindWeChatActivity bind = bindCtl.get();
            View bindNow = bind.findViewById(R.id.bind_now_tv), unbindNow = bind.findViewById(R.id.unbind_now_tv);
            boolean binding = state.equals("已绑定");
            // The bind button shows only on the binding pass; on the unbinding pass it must be
            // hidden.
            assertEquals(binding ? View.VISIBLE : View.GONE, bindNow.getVisibility());
            if (binding) {
                bindNow.performClick(); // asks WeChat (not on this machine); WeChat's answer comes back as it would
                weChatHandsBack("wxuser-dan");
            } else {
                unbindNow.performClick();
            }
            // Done when the unbind button shows after binding or hides after unbinding; the bind
            // button must then be the opposite.
            waitFor(() -> unbindNow.getVisibility() == (binding ? View.VISIBLE : View.GONE));
            assertEquals(binding ? View.GONE : View.VISIBLE, bindNow.getVisibility());
            bind.findViewById(R.id.my_top_back).performClick();
            bindCtl.pause().stop().destroy();
            // After returning, the label must follow the new state, which the wait below checks.
            accountCtl.restart().start().resume();
            waitFor(() -> state.equals(text(account, R.id.account_bind_tv)));
        }
    }

    @Test
    public void shareSheetCopyLinkPutsUrlOnClipboard() throws Exception {
        // A bare Activity stands in as the caller so that the Intent from startActivity can be
        // caught.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewActivity.startActivity(host, "预览", "http://127.0.0.1/h5/act.html", "内容", "http://127.0.0.1/img/a.png");
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // my_top_delete opens the share sheet as a dialog, which is read back through
        // ShadowDialog.
        preview.findViewById(R.id.my_top_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_friend_copy_iv).performClick();

        ClipboardManager clipboard = (ClipboardManager) preview.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the page URL, the second argument, not the image URL.
        assertEquals("http://127.0.0.1/h5/act.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("您已成功复制到粘贴板!", ShadowToast.getTextOfLatestToast());
    }
}
