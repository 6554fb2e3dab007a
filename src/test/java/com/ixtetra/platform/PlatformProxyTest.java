/*
 * Robolectric tests of PlatformProxy as the game sees it. Each test builds a fresh SDKActivity,
 * takes the proxy from SDKFactory and points callbacks at SDKReceiver. Unity messages are read
 * back from log lines tagged Unity in the form receiver.method(json): unity() lists them all and
 * last() gives the newest. The codes checked are ErrorCode ordinals: 0 login success, 2 logout
 * finish, 3 exit, 4 pay success, 5 pay failure.
 */
package com.ixtetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.ixtetra.plugins.PluginsTest;
import com.ixtetra.sdk.SDKActivity;
import com.ixtetra.sdk.SDKFactory;
import com.ixtetra.util.ReflectionUtils;
import com.kiyu.sdk.platform.KIYUGamePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlatformProxyTest {
    private SDKActivity activity;
    private PlatformProxy proxy;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(SDKActivity.class).setup().get();
        proxy = (PlatformProxy) SDKFactory.getProxy();
        // Set before every test, so each assertion can expect the SDKReceiver prefix.
        proxy.setSdkCallBackReceiver("SDKReceiver");
    }

    private List<String> unity() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private String last() {
        List<String> messages = unity();
        // With no Unity message logged, get(-1) throws and the test fails.
        return messages.get(messages.size() - 1);
    }

    @Test
    public void startReadsConfigAndStartsAppsFlyer() {
        // AppID and the AppsFlyer DevKey come from the config read while the activity started.
        assertEquals("1001", proxy.getAppID());
        assertEquals("placeholder-dev-key",
                SDKFactory.getPlugin("com.ixtetra.plugins.appsflyer.AppsFlyerFactory").getConfig("DevKey"));
    }

    @Test
    public void loginSendsTokenAndSuccess() {
        proxy.login("");
        assertEquals("SDKReceiver.loginCallBack({\"code\":0,\"msg\":\"\"})", last());
        // The token layout is uid@…&time@digits&sign@32 hex digits. Parts 0 and 1 must equal the
        // uid and time inside the token, and part 3 is guest.
        assertTrue(proxy.getToken().matches("uid@.*&time@\\d+&sign@[0-9a-f]{32}"));
        assertEquals(4, proxy.getTokenCount());
        assertEquals("guest", proxy.getTokenByIndex(3));
        assertTrue(proxy.getToken().startsWith("uid@" + proxy.getTokenByIndex(0) + "&time@" + proxy.getTokenByIndex(1)));
    }

    @Test
    public void initFailingThreeTimesShowsExitDialog() {
        // Forces the uninitialised state and blanks AppID. Login is then expected to bring
        // init_count to 3, show a dialog and send nothing to Unity.
        proxy.is_initSucc = false;
        proxy.init_count = 0;
        ((Map<String, String>) ReflectionUtils.getFieldValue(proxy, "configInfo")).put("AppID", "");
        proxy.login("");
        assertEquals(3, proxy.init_count);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(unity().isEmpty());
    }

    @Test
    public void accountCentreAndLogoutSendLogoutFinish() {
        proxy.login("");
        proxy.openUserCenter("");
        // After login, openUserCenter ends in logoutCallBack with code 2; logout then adds the
        // third message, again with code 2.
        assertEquals("SDKReceiver.logoutCallBack({\"code\":2,\"msg\":\"\"})", last());
        proxy.logout("");
        assertEquals(3, unity().size());
        assertEquals("SDKReceiver.logoutCallBack({\"code\":2,\"msg\":\"\"})", last());
    }

    @Test
    public void exitSendsExitSuccessOnlyAfterInit() {
        // With platform null and init not done, exit sends nothing; after login, exit sends code 3
        // through logoutCallBack.
        ReflectionUtils.setFieldValue(proxy, "platform", null);
        proxy.is_initSucc = false;
        proxy.exit("");
        assertTrue(unity().isEmpty());
        proxy.login("");
        proxy.exit("");
        assertEquals("SDKReceiver.logoutCallBack({\"code\":3,\"msg\":\"\"})", last());
    }

    @Test
    public void payAnswersFailUnlessPaidOnBothPaths() {
        proxy.login("");
        String order = "{\"productId\":\"gem.60\",\"productName\":\"60 gems\",\"totalAmount\":30,"
                + "\"serverId\":\"1.2\",\"roleId\":\"r9\",\"customInfo\":\"o1\"}";
        KIYUGamePlatform platform = KIYUGamePlatform.getInstance();
        // Covers both payment paths. The first pay answers 5; setNextPaymentPaid makes the next
        // one answer 4, and serverId "1.2" reaches the channel SDK as ppsmobile_s12.
        for (boolean googlePay : new boolean[] {false, true}) {
            proxy.isGooglePay = googlePay;
            proxy.pay(order);
            assertEquals("SDKReceiver.payCallBack({\"code\":5,\"msg\":\"\"})", last());
            platform.setNextPaymentPaid();
            proxy.pay(order);
            assertEquals("SDKReceiver.payCallBack({\"code\":4,\"msg\":\"\"})", last());
            assertEquals("ppsmobile_s12", platform.serverId);
        }
    }

    @Test
    public void appstoreCommentOpensMarketForIdOrOwnPackage() {
        proxy.openAppstoreComment("com.example.other");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.other", intent.getDataString());
        // An empty id falls back to the app's own package.
        proxy.openAppstoreComment("");
        assertEquals("market://details?id=com.ixtetra.xingchen", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void levelupSendsEventsOnlyAtLevel90AndVip4() throws Exception {
        // Level 89 with VIP 3 must send nothing, while 90 with VIP 4 sends both events, each with
        // af_roleLevel. That gives exactly two such keys and none with 89.
        proxy.playerLevelup("{\"uid\":\"u1\",\"roleId\":\"r1\",\"roleLevel\":89,\"roleVipLevel\":3}");
        proxy.playerLevelup("{\"uid\":\"u1\",\"roleId\":\"r1\",\"roleLevel\":90,\"roleVipLevel\":4}");
        String events = String.join("\n", PluginsTest.appsFlyerEvents(activity, "af_level_90", "af_VIP4"));
        assertTrue(events, events.contains("af_level_90 ") && events.contains("af_VIP4 "));
        assertEquals(events, 2, events.split("\"af_roleLevel\":\"").length - 1);
        assertTrue(events, !events.contains("\"af_roleLevel\":\"89\""));
    }
}
