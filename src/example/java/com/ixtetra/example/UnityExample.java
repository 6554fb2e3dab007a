/*
 * Drives the SDK from a Robolectric test the way a Unity game's scripts would. main runs the one
 * test through JUnitCore and exits 0 or 1. playAsUnity builds SDKActivity and starts a GameServer
 * serving the built plugin apk. It then calls login, pay, role reporting, two plugins, the
 * database helper and the ad SDK in turn. After each step printAnswers echoes the log lines
 * written since its previous call under the tags in TAGS, so every call is followed by its own
 * answers.
 */
package com.ixtetra.example;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.ixtetra.adapter.ProxyBase;
import com.ixtetra.plugins.appsflyer.AppsFlyerFactory;
import com.ixtetra.plugins.helpshift.HelpshiftFactory;
import com.ixtetra.sdk.SDKActivity;
import com.ixtetra.sdk.SDKFactory;
import com.ixtetra.sqlite_helper.DataBaseHelper;
import com.kiyu.sdk.platform.KIYUGamePlatform;
import com.selnorio.single.sdk.GameAdPlatform;
import com.selnorio.single.sdk.SDKInitListener;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import stub.GameServer;

/**
 * Does a Unity game's part on a Robolectric device: starts the game activity, then calls the SDK as
 * the game's C# scripts do, printing what comes back. Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * Log tags that count as SDK answers; printAnswers never prints lines under any other tag.
     */
    private static final String[] TAGS = {"Unity", "KIYUGamePlatform", "Helpshift", "GameAdApiImpl"};
    /**
     * How many ShadowLog entries printAnswers has already seen; it starts from here and then moves
     * to the end, so each line prints once.
     */
    private int printed;

    public static void main(String[] args) {
        // JUnitCore honours @RunWith, so the Robolectric runner provides the Android environment
        // the test needs.
        Result result = new JUnitCore().run(UnityExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Prints the SDK's answers logged since the last call. */
    private void printAnswers() {
        // subList from printed to the current size holds only new entries; the first call starts
        // at 0 and so also includes what activity setup logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(printed, ShadowLog.getLogs().size())) {
            for (String tag : TAGS) {
                if (tag.equals(item.tag)) {
                    System.out.println("  <- " + tag + ": " + item.msg);
                }
            }
        }
        printed = ShadowLog.getLogs().size();
    }

    @Test
    public void playAsUnity() throws Exception {
        // Set before the activity is built, so any code that compares the storage state with
        // MEDIA_MOUNTED finds a card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() runs create, start and resume, so SDKFactory already holds this activity before
        // any proxy call below.
        SDKActivity activity = Robolectric.buildActivity(SDKActivity.class).setup().get();
        // Fixed ANDROID_ID, which GameConfigs.getQiYiID returns as the device id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "8d2f0c61a4b7e935");
        GameServer server = new GameServer(activity, new File("target/plugin/PPSGameSingleAdSDK.apk"));
        server.start();

        // The same PlatformProxy that SDKActivity.onCreate made and created through SDKFactory,
        // since getProxy keeps one instance.
        ProxyBase proxy = SDKFactory.getProxy();
        System.out.println("AppID from zwwxconfig.xml: " + proxy.getAppID());
        // Every later Unity callback goes to the GameObject named SDKReceiver.
        proxy.setSdkCallBackReceiver("SDKReceiver");
        System.out.println("-> login");
        proxy.login("");
        printAnswers();
        System.out.println("   token " + proxy.getToken() + ", " + proxy.getTokenCount() + " parts");

        String order = "{\"productId\":\"gem.60\",\"productName\":\"60 gems\",\"totalAmount\":30,"
                + "\"serverId\":\"1.2\",\"roleId\":\"r9\",\"customInfo\":\"order-1\"}";
        System.out.println("-> pay " + order);
        proxy.pay(order);
        printAnswers();

        String role = "{\"uid\":\"u1\",\"roleId\":\"r9\",\"roleName\":\"Lin\",\"roleLevel\":90,\"roleVipLevel\":4,\"serverId\":\"3\"}";
        System.out.println("-> playerLogin and playerLevelup " + role);
        proxy.playerLogin(role);
        proxy.playerLevelup(role);
        System.out.println("   channel SDK entered server " + KIYUGamePlatform.getInstance().serverId);

        System.out.println("-> AppsFlyer CustomEvent, Helpshift FAQ");
        ((AppsFlyerFactory) SDKFactory.getPlugin("com.ixtetra.plugins.appsflyer.AppsFlyerFactory")).CustomEvent("example");
        ((HelpshiftFactory) SDKFactory.getPlugin("com.ixtetra.plugins.helpshift.HelpshiftFactory")).showFAQSection();
        printAnswers();

        System.out.println("-> database");
        SQLiteDatabase db = DataBaseHelper.openDB(new File(activity.getFilesDir(), "save.db").getPath(),
                SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READWRITE);
        DataBaseHelper.execSQL(db, "CREATE TABLE items(name TEXT, count INTEGER)");
        DataBaseHelper.execSQL(db, "INSERT INTO items VALUES('gem', 60), ('key', 2)");
        // The ? binds "1", so only rows with count above 1 come back: gem with 60 and key with 2.
        Cursor cursor = DataBaseHelper.query(db, "SELECT name, count FROM items WHERE count > ?", "1");
        while (DataBaseHelper.moveToNext(cursor)) {
            System.out.println("   " + DataBaseHelper.getColumnValue(cursor, 0) + " x" + DataBaseHelper.getColumnValue(cursor, 1));
        }
        DataBaseHelper.queryOff(cursor);
        DataBaseHelper.closeDB(db);

        System.out.println("-> ad SDK init");
        // A one-element array lets the anonymous listener store its result; null means no callback
        // has come yet.
        final String[] init = new String[1];
        GameAdPlatform.getInstance().initGameAdSDK(activity, proxy.getAppID(), new SDKInitListener() {
            public void onSuccess() { init[0] = "onSuccess"; }
            public void onFail(String error) { init[0] = "onFail " + error; }
        });
        // Up to 100 rounds of 100 ms, about 10 seconds, each idling the main looper so work posted
        // to the main thread can run; stops as soon as either listener method has set init[0].
        for (int i = 0; i < 100 && init[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // init[0] is still null here if neither callback came within the wait.
        System.out.println("   " + init[0] + ", plugin " + GameAdPlatform.getInstance().getSDKVersion(activity));
        GameAdPlatform.getInstance().showBannerAdView(activity);
        printAnswers();
        System.out.println("   plugin server saw " + server.paths);
        // list() returns null when the AFRequestCache directory does not exist, and that is
        // printed as 0.
        String[] cached = new File(activity.getFilesDir(), "AFRequestCache").list();
        System.out.println("AppsFlyer, its server unreachable, cached " + (cached == null ? 0 : cached.length) + " requests");
        server.stop();
    }
}
