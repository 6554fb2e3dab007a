/*
 * Robolectric tests that fetch three plugins by class name through SDKFactory.getPlugin on a
 * launched SDKActivity and check what each one sends out or back to the game. The AppsFlyer test
 * reads the request cache the tracker writes to disk. The Helpshift test reads the log written by
 * the stubbed library. The avatar test plays the pick, camera and crop activity results by hand
 * and reads callbacks from the "Unity" log tag. launch must run first, so that a live activity
 * exists and the callback receiver is named "SDKReceiver", which begins every expected callback
 * string.
 */
package com.ixtetra.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixtetra.plugins.appsflyer.AppsFlyerFactory;
import com.ixtetra.plugins.customhead.CustomHeadFactory;
import com.ixtetra.sdk.SDKActivity;
import com.ixtetra.sdk.SDKFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private SDKActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(SDKActivity.class).setup().get();
        // The receiver name set here is the object part of each Unity callback, for example
        // "SDKReceiver.PickHeadCallback(...)" in the avatar test.
        SDKFactory.getProxy().setSdkCallBackReceiver("SDKReceiver");
    }

    /**
     * Event name and values of each request AppsFlyer cached (its server is unreachable), waiting
     * up to 10 s for the expected events.
     */
    public static List<String> appsFlyerEvents(Context context, String... expected) throws Exception {
        // Polls up to 100 times at 100 ms, rebuilding the list from scratch on each pass so that
        // events read earlier are not counted twice. It returns the last read even when the
        // expected events never appear, so callers must assert on the content.
        List<String> events = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            events.clear();
            // listFiles gives null while the cache folder does not exist yet, and that case is
            // read as no files.
            File[] cached = new File(context.getFilesDir(), "AFRequestCache").listFiles();
            for (File file : cached == null ? new File[0] : cached) {
                for (String line : Files.readAllLines(file.toPath())) {
                    // Only "data=" lines carry the request body as JSON, and the 5 skips that
                    // prefix. Each event becomes "name value", for example af_CustomEvent followed
                    // by {"af_param_1":"x"}.
                    if (line.startsWith("data=")) {
                        JSONObject data = new JSONObject(line.substring(5));
                        events.add(data.optString("eventName") + " " + data.optString("eventValue"));
                    }
                }
            }
            if (containsAll(events, expected)) {
                break;
            }
            Thread.sleep(100);
        }
        return events;
    }

    /**
     * True when each expected name, followed by a space, starts some event, so "af_purchase" does
     * not match a longer name such as "af_purchases". An empty expected list gives true.
     */
    private static boolean containsAll(List<String> events, String... expected) {
        for (String name : expected) {
            boolean found = false;
            for (String event : events) {
                found |= event.startsWith(name + " ");
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void appsFlyerEventsReachTheSdk() throws Exception {
        AppsFlyerFactory appsFlyer = (AppsFlyerFactory) SDKFactory.getPlugin("com.ixtetra.plugins.appsflyer.AppsFlyerFactory");
        appsFlyer.CustomEvent("x");
        appsFlyer.setPaySuccess(30, "sp1", "gems", "TWD");
        // Waits for both events. Joining them one per line lets a failing assertion print every
        // event seen.
        String events = String.join("\n", appsFlyerEvents(activity, "af_CustomEvent", "af_purchase"));
        assertTrue(events, events.contains("af_CustomEvent {\"af_param_1\":\"x\"}"));
        assertTrue(events, events.contains("af_purchase "));
        // Each purchase field is checked on its own, so the test does not depend on the order of
        // keys in the JSON.
        assertTrue(events, events.contains("\"af_revenue\":30") && events.contains("\"af_content_id\":\"sp1\"")
                && events.contains("\"af_content_type\":\"gems\"") && events.contains("\"af_currency\":\"TWD\""));
    }

    @Test
    public void helpshiftInstallsFromConfigAndShowsFaqWithMetadata() {
        // The first getPlugin installs Helpshift from the app's config. The stubbed Core logs the
        // domain and app id, and that is the first Helpshift log entry.
        SDKFactory.getPlugin("com.ixtetra.plugins.helpshift.HelpshiftFactory");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Helpshift");
        assertTrue(logs.get(0).msg.contains("domain=placeholder.helpshift.com appId=placeholder_platform_id"));
        ((com.ixtetra.plugins.helpshift.HelpshiftFactory) SDKFactory.getPlugin("com.ixtetra.plugins.helpshift.HelpshiftFactory")).showFAQSection();
        // Index logs.size() picks the entry logged after the install entries. It must show the
        // platform metadata and the 3s3s tag.
        assertEquals("showFAQs metadata={platform=android} tags=[3s3s]", ShadowLog.getLogsForTag("Helpshift").get(logs.size()).msg);
    }

    @Test
    public void avatarPickCropsAndReportsOnlyAKeptCrop() throws Exception {
        CustomHeadFactory head = (CustomHeadFactory) SDKFactory.getPlugin("com.ixtetra.plugins.customhead.CustomHeadFactory");
        // Mode 2 starts a gallery pick. The 200 and 150 must reach the crop intent as outputX and
        // outputY.
        head.takePhoto(2, 200, 150, "head.png");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers a picked image URI as a gallery would. The plugin must then crop that same URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content://media/external/images/media/7", crop.getDataString());
        assertEquals(200, crop.getIntExtra("outputX", 0));
        assertEquals(150, crop.getIntExtra("outputY", 0));
        // A cancelled crop must send nothing to Unity.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
        // No real cropper runs, so the test creates the EXTRA_OUTPUT file itself. The OK result
        // then finds a kept crop and reports code 6.
        File output = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(output.createNewFile());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals("SDKReceiver.PickHeadCallback({\"code\":6,\"msg\":\"\"})", ShadowLog.getLogsForTag("Unity").get(0).msg);

        // A one-slot array lets the anonymous provider hand the inserted path back to the test.
        final String[] photo = new String[1];
        // Stands in for a device's media store, which takes the path insert of API 24 and up.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            // Records the DATA path the plugin inserts and answers with row 1. The camera intent
            // must then carry that row as EXTRA_OUTPUT.
            public Uri insert(Uri uri, ContentValues values) {
                photo[0] = values.getAsString(MediaStore.Images.Media.DATA);
                return Uri.withAppendedPath(uri, "1");
            }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // Mode 1 takes the camera path, and it must first delete the earlier crop output, as the
        // next assertion checks.
        head.takePhoto(1, 200, 200, "head.png");
        assertFalse(output.exists());
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("content://media/external/images/media/1", camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // No camera writes here, so the photo is created at the recorded path before the OK
        // result. The plugin then crops it as a file: URI.
        assertTrue(new File(photo[0]).createNewFile());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("file:" + photo[0], shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());
        // a cancelled capture crops nothing, though the earlier photo is still there
        head.takePhoto(1, 200, 200, "head.png");
        // The next started activity is the camera intent. Cancelling it must start no crop, so the
        // queue stays empty.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
