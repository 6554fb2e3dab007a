/*
 * Tests GameAdPlatform's init, which checks the plugin version with the local stub GameServer,
 * downloads and md5-checks the ad plugin APK, loads it and reports to an SDKInitListener. Other
 * tests cover ad calls before init, ping-back reports and the update service. The listener adds
 * "success" or the failure message to results. The server records each requested path in paths and
 * each ping-back's parameters in pingBacks. GameAdPlatform is a singleton holding the loaded
 * plugin, so setUp clears it and SDKVERSION before each test. await idles the main looper while
 * background work finishes.
 */
package com.selnorio.single.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import com.iqiyi.sdk.platform.GamePlatformConstans;
import com.ixtetra.util.ReflectionUtils;
import com.selnorio.plugin.GamePluginUpdateService;
import com.selnorio.plugin.internal.GamePluginManager;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GamePluginDownload;
import com.selnorio.plugin.utils.PingBackController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameAdPlatformTest {
    /**
     * The built plugin that GameServer serves, and the URL path it is served under.
     */
    private static final File APK = new File("target/plugin/PPSGameSingleAdSDK.apk");
    private static final String APK_PATH = "/plugin/PPSGameSingleAdSDK.apk";
    private final GameAdPlatform platform = GameAdPlatform.getInstance();
    private final List<String> results = new ArrayList<>();
    private final SDKInitListener listener = new SDKInitListener() {
        public void onSuccess() { results.add("success"); }
        public void onFail(String msg) { results.add(msg); }
    };
    private Activity activity;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the loaded plugin is static in GameAdPlatform: each test starts with none
        ReflectionUtils.setFieldValue(platform, "api", null);
        GamePlatformConstans.SDKVERSION = "";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new GameServer(activity, APK);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstInitDownloadsChecksAndLoadsPlugin() {
        platform.initGameAdSDK(activity, "1001", listener);
        // Checking, download and loading run in the background and post their result to the main
        // looper, which await keeps idling.
        await(() -> !results.isEmpty());
        assertEquals(Arrays.asList("success"), results);
        assertTrue(server.paths.contains(APK_PATH));
        assertEquals("v5.7.0", GamePlatformConstans.SDKVERSION);
        platform.showPopUpAdView(activity);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GameAdApiImpl");
        // The loaded plugin logs each ad call under GameAdApiImpl, so the last entry is this call.
        assertEquals("showPopUpAdView", logs.get(logs.size() - 1).msg);
        assertEquals("v5.7.0", platform.getSDKVersion(activity));
        // Ping-backs read as yx_func/update_type/fail_type/game_name/qd_source. Here func 30 with
        // update type 1 and no fail type marks success, following a func 29 start.
        String success = "30/1/null/" + GameServer.GAME_NAME + "/ch_google";
        await(() -> pingBacks().contains(success));
        assertTrue(pingBacks().containsAll(Arrays.asList("29/1/null/" + GameServer.GAME_NAME + "/ch_google", success)));
    }

    @Test
    public void presentPluginLoadsAfterDelayWithoutDownload() {
        platform.initGameAdSDK(activity, "1001", listener);
        await(() -> !results.isEmpty());
        results.clear();
        server.paths.clear();
        platform.initGameAdSDK(activity, "1001", listener);
        // A plugin already on disk loads after a 3000 ms delay. At 2999 ms nothing has reported,
        // and one more millisecond gives success. Init also starts GamePluginUpdateService, and
        // the APK is not fetched again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertTrue(results.isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("success"), results);
        assertEquals(GamePluginUpdateService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertFalse(server.paths.contains(APK_PATH));
    }

    @Test
    public void presentPluginThatFailsToLoadFailsInit() throws Exception {
        File plugin = new File(GamePluginDownload.getPluginPath(), "PPSGameSingleAdSDK.apk");
        plugin.getParentFile().mkdirs();
        // A one-byte file cannot load as an APK.
        Files.write(plugin.toPath(), new byte[] {1});
        // DEBUG loads a present plugin without checking its md5
        GamePlatformConstans.DEBUG = true;
        try {
            platform.initGameAdSDK(activity, "1001", listener);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        } finally {
            GamePlatformConstans.DEBUG = false;
        }
        // The double space is part of the reported message.
        assertEquals(Arrays.asList("plugin load  error"), results);
    }

    @Test
    public void unreachableServerFailsInit() {
        // With the server stopped, the version check fails, no version is set and no plugin file
        // is left.
        server.stop();
        platform.initGameAdSDK(activity, "1001", listener);
        await(() -> !results.isEmpty());
        assertEquals(Arrays.asList("checkPluginVersion fail"), results);
        assertEquals("", GamePlatformConstans.SDKVERSION);
        assertFalse(new File(GamePluginDownload.getPluginPath(), "PPSGameSingleAdSDK.apk").exists());
    }

    @Test
    public void adCallsBeforeInitShowToast() {
        // Before init, each call toasts "未初始化成功" and getSDKVersion returns "". The two calls make
        // two toasts in all.
        platform.showVideoAdView(activity, "http://ad.test/1");
        assertEquals("未初始化成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", platform.getSDKVersion(activity));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void pingBacksCarryFuncTypesAndGameInfo() {
        // With no cached GAME_NAME, ping-backs still carry GameServer.GAME_NAME, fetched from
        // /production/game.info as asserted below.
        GameConfigs.GAME_NAME = null;
        GamePluginDownload.PPSPluginDownloadListener download = new GamePluginDownload.PPSPluginDownloadListener() {
            public void onSuccess(File file) { results.add("success"); }
            public void onFail() { results.add("fail"); }
        };
        PingBackController.getInstance().beginInitPB(activity);
        // Both downloads point at an unreachable host and fail. The expected list holds a 29 and a
        // 31 ping-back for update types 2 and 1, the 31s with fail types 6 and 2, and func 2 from
        // beginInitPB.
        GamePluginDownload.downloadPlugin(activity, "none", "http://cdn.test/none.apk", "2", "0", download);
        GamePluginDownload.downloadPlugin(activity, "none", "https://cdn.test/none.apk", "2", "1", download);
        String g = "/" + GameServer.GAME_NAME + "/ch_google";
        List<String> expected = Arrays.asList("2/null/null" + g, "29/2/null" + g, "31/2/6" + g, "29/1/null" + g, "31/1/2" + g);
        await(() -> pingBacks().containsAll(expected));
        assertTrue(pingBacks().containsAll(expected));
        assertTrue(server.paths.contains("/production/game.info"));
        assertEquals(Arrays.asList("fail", "fail"), results);
    }

    @Test
    public void updateServiceStopsWhenPluginIsCurrent() {
        // Loading the served APK first makes the installed plugin current. The update service then
        // calls /production/plugin.check and stops itself without downloading.
        GamePluginManager.getInstance(activity).loadApk(APK.getPath());
        GamePluginUpdateService service = Robolectric.buildService(GamePluginUpdateService.class).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(server.paths.contains("/production/plugin.check"));
        assertFalse(server.paths.contains(APK_PATH));
    }

    private List<String> pingBacks() {
        List<String> list = new ArrayList<>();
        for (Map<String, String> pb : server.pingBacks) {
            // A parameter that is absent appears as "null" in its slot.
            list.add(pb.get("yx_func") + "/" + pb.get("update_type") + "/" + pb.get("fail_type") + "/" + pb.get("game_name") + "/" + pb.get("qd_source"));
        }
        return list;
    }

    /** idles the main looper until done, 10 s at most */
    private static void await(BooleanSupplier done) {
        // Runs up to 1000 passes of 10 ms and idles the looper after each pass so main-thread
        // posts run. It returns quietly on timeout, leaving the assertion to the caller.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(getMainLooper()).idle();
        }
    }
}
