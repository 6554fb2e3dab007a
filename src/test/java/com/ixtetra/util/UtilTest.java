/*
 * Robolectric tests of the util package. They cover Content's app info, battery level, config
 * lookup, asset reading and background zip extraction, the notification service, and MsgPusher's
 * choice of a message by weekday. They also cover LOG's on/off switch and exit dialog, and
 * ReflectionUtils on private members declared in a superclass. Every test first launches an
 * SDKActivity, while the static calls under test take no context argument.
 */
package com.ixtetra.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ixtetra.sdk.SDKActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private SDKActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(SDKActivity.class).setup().get();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void contentGivesAppInfoBatteryConfigAndAssets() throws Exception {
        assertEquals("星辰物语", Content.getApplicationName());
        assertEquals("xingchenwuyu", Content.getEnglishApplicationName());
        assertEquals("1.0.0", Content.getAppVersion());
        assertEquals(1, Content.getAppVersionCode());
        // The battery level comes from the sticky ACTION_BATTERY_CHANGED broadcast, so a sticky
        // send with level 42 sets it.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
        assertEquals(42, Content.getBatteryLevel());
        assertEquals("1001", Content.getConfig("AppID"));
        // A missing config key gives an empty string, not null, and a missing asset gives an empty
        // array.
        assertEquals("", Content.getConfig("NoSuchKey"));
        assertArrayEquals(Files.readAllBytes(Paths.get("src/test/assets/data.zip")), Content.getFileData("data.zip"));
        assertEquals(0, Content.getFileData("missing.bin").length);
    }

    @Test
    public void extractZipUnpacksEveryFileToCompletion() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Extraction needs mounted storage and room to write. Registering 100 blocks in each count
        // gives room for data.zip.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        File out = new File(activity.getFilesDir(), "out");
        // Returns at once with a context that a background task updates, so the test polls for up
        // to 5 s.
        Content.ExtractContext ec = Content.ExtractZipFile("data.zip", out.getPath());
        for (int i = 0; i < 50 && !ec.IsComplete(); i++) Thread.sleep(100);
        assertTrue(ec.IsComplete());
        assertFalse(ec.HaveError());
        // data.zip holds two files, one of them in a subfolder that must be created.
        assertEquals(2, ec.GetExtractedCount());
        assertEquals("hello\n", read(new File(out, "a.txt")));
        assertEquals("world\n", read(new File(out, "sub/b.txt")));
    }

    @Test
    public void extractZipWithoutRoomReturnsNullAndShowsDialog() {
        // Without the mounted state and the StatFs stats of the previous test, no context comes
        // back. A dialog is posted to the main looper, so the looper is idled before the dialog is
        // checked.
        assertNull(Content.ExtractZipFile("data.zip", new File(activity.getFilesDir(), "out").getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(new File(activity.getFilesDir(), "out/a.txt").exists());
    }

    @Test
    public void notifyServicePostsDueMessageFromDataFolderFirst() throws Exception {
        while (Calendar.getInstance().get(Calendar.SECOND) >= 57) Thread.sleep(500);
        // The earlier wait skips the last seconds of a minute, so the hour and minute taken here
        // are still current when the service checks the message.
        Calendar now = Calendar.getInstance();
        File data = new File(activity.getExternalFilesDir(null), "res/txt/msgpush.txt");
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), ("{\"title\":\"T\",\"msgs\":[{\"dayofweek\":-1,\"hour\":" + now.get(Calendar.HOUR_OF_DAY)
                + ",\"minutes\":" + now.get(Calendar.MINUTE) + ",\"msg\":\"M\"}]}").getBytes("UTF-8"));
        // startService only asks the activity to start the service. The test builds the service
        // from that started intent and runs create and onStartCommand itself.
        ZwwxNotifyService.startService();
        ServiceController<ZwwxNotifyService> service = Robolectric.buildService(ZwwxNotifyService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        ShadowNotificationManager nm = shadowOf(service.get().getSystemService(NotificationManager.class));
        // The notification is posted off the main thread, so the test polls for up to 5 s.
        for (int i = 0; i < 50 && nm.getAllNotifications().isEmpty(); i++) Thread.sleep(100);
        service.destroy();
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("T", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("M", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void weekdayMessageFiresOnlyOnItsDay() {
        PushConfig config = new PushConfig();
        config.msgs = new NotifyMsg[] {new NotifyMsg(1, 20, 0, "monday"), new NotifyMsg(7, 20, 0, "sunday")};
        // Null for the last two arguments is enough for getPushMsg.
        MsgPusher pusher = new MsgPusher(0, config, null, null);
        // 2 June 2024 is a Sunday; the pusher's calendar keeps it whatever time it is given
        ReflectionUtils.setFieldValue(pusher, "calendar", new GregorianCalendar(2024, Calendar.JUNE, 2, 20, 0) {
            @Override
            public void setTimeInMillis(long millis) {}
        });
        // Here 1 means Monday and 7 means Sunday, unlike Calendar, where SUNDAY is 1. So on a
        // Sunday at 20:00, only the day-7 message is due.
        assertEquals("sunday", pusher.getPushMsg());
    }

    @Test
    public void logDropsMessagesWhenClosed() {
        // LOG.open is static and is restored in finally, so other tests keep their setting.
        boolean was = LOG.open;
        try {
            LOG.open = false;
            LOG.i("dropped");
            LOG.open = true;
            LOG.i("kept");
        } finally {
            LOG.open = was;
        }
        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LOG.logTag)) msgs.add(item.msg);
        assertTrue(msgs.toString(), msgs.contains("kept") && !msgs.contains("dropped"));
    }

    @Test
    public void alertDialogButtonFinishesActivity() {
        LOG.ShowAlertDialog("title", "content");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The click posts its work, and idling the main looper runs it, which finishes the
        // activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * The private members exist only in Base, so lookups starting from Sub's class must walk up to
     * the superclass.
     */
    static class Base {
        private int count = 1;

        private String greet(String name) {
            return "hi " + name;
        }
    }

    static class Sub extends Base {}

    @Test
    public void reflectionReachesPrivateMembersOfSuperclass() {
        Sub sub = new Sub();
        assertEquals("hi x", ReflectionUtils.invokeMethod(sub, "greet", new Class<?>[] {String.class}, "x"));
        assertEquals(1, ReflectionUtils.getFieldValue(sub, "count"));
        ReflectionUtils.setFieldValue(sub, "count", 5);
        // The cast reads the private field directly, which is allowed because both classes are
        // nested in UtilTest.
        assertEquals(5, ((Base) sub).count);
    }
}
