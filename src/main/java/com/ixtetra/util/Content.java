/*
 * Gives the Unity activity host-side helpers: app name, version, battery level, string settings
 * from an XML asset, raw asset bytes, and zip extraction from assets into a directory. Every call
 * goes through UnityPlayer.currentActivity, so it must be set before any method runs. Extraction
 * is two-phase: ExtractZipFile scans the archive once for its file count and total size, checks
 * free storage, then reopens the asset and hands it to an ExtractThread, returning immediately.
 * The shared ExtractContext is the only link between that thread and the caller, who polls its
 * counters and error flag.
 */
package com.ixtetra.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Xml;

import com.unity3d.player.UnityPlayer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;

public class Content {

    public static String getEnglishApplicationName() {
        return Cn2Spell.getPinYin(getApplicationName());
    }

    public static String getApplicationName() {
        return UnityPlayer.currentActivity.getPackageManager().getApplicationLabel(
                UnityPlayer.currentActivity.getApplicationInfo()).toString();
    }

    //获取应用的版本名
    public static String getAppVersion() {

        // getPackageInfo returns null when the lookup fails, in which case this dereference throws
        // NullPointerException; the same holds for getAppVersionCode.
        return getPackageInfo().versionName;
    }
    //获取应用的版本号
    public static int getAppVersionCode() {
        return getPackageInfo().versionCode;
    }

    //获取当前电池电量
    public static int getBatteryLevel () {
        // Registering a null receiver for the sticky battery broadcast returns the last broadcast
        // intent without subscribing, so nothing has to be unregistered.
        Intent batteryIntent = UnityPlayer.currentActivity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The raw "level" extra is returned with 0 as default; it is not divided by the "scale"
        // extra, so it reads as a percentage only where scale is 100.
        return batteryIntent.getIntExtra("level", 0);
    }

    private static PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {

            PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
            // The app looks itself up by its own package name; any exception is printed and null
            // is returned.
            pi = pm.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Writes every entry of a zip stream under output_dir on its own thread, publishing progress
     * into the shared ExtractContext as it goes.
     */
    static class ExtractThread extends Thread {
        private InputStream stream;
        private String output_dir;
        private ExtractContext ec;
        public ExtractThread(InputStream is, String dir, ExtractContext context) {
            stream = is;
            output_dir = dir;
            ec = context;
        }
        @Override
        public void run() {
            try {
                DoExtract();
            } catch (IOException e) {
                // An IOException at any point stops extraction, sets error for pollers, and shows
                // a modal dialog whose button finishes the activity.
                ec.error = true;
                Log.e("zw_log", "extract zip file exception: " + e.toString());
                LOG.ShowAlertDialog("解压文件失败","解压文件发生异常" + MemeryCheck.fileSizeFormat(ec.total_size));
                e.printStackTrace();
            }
        }
        public void DoExtract() throws IOException {
            File base_dir = new File(output_dir);
            // The target directory and each entry's parent directory are created on demand, so
            // entries can arrive in any order inside the archive.
            if (!base_dir.exists())
                base_dir.mkdirs();
            ZipInputStream zis = new ZipInputStream(stream);
            byte buf[] = new byte[1024 * 4];
            ZipEntry entry = zis.getNextEntry();
            while (entry != null) {
                // Entry names are relative paths, e.g. "a/b.txt" under "/data/x" becomes
                // "/data/x/a/b.txt".
                File file = new File(output_dir + File.separator + entry.getName());
                File parent = new File(file.getParent());
                if(!parent.exists()) {
                    parent.mkdirs();
                }
                if(!entry.isDirectory()) {
                    // Set before writing begins so a poller sees the name of the file currently in
                    // progress.
                    ec.extracting_file = entry.getName();
                    FileOutputStream fos = new FileOutputStream(file);
                    int len = zis.read(buf);
                    // The copy moves 4 KB chunks and stops when read returns -1 at the end of the
                    // current entry.
                    while(len > 0) {
                        fos.write(buf, 0, len);
                        fos.flush();
                        len = zis.read(buf);
                    }
                    fos.close();
                    // The count rises only after a file is fully written and closed, and directory
                    // entries are never counted, matching how GetZipFileCountSize counts.
                    ec.extracted_count++;
                }
                zis.closeEntry();
                entry = zis.getNextEntry();
            }
            zis.closeEntry();
            zis.close();
        }
    }

    /**
     * Progress record shared between ExtractZipFile's caller and the ExtractThread; the volatile
     * fields are written by the thread and read by the polling caller.
     */
    public static class ExtractContext {
        public volatile int total_count;
        public volatile int extracted_count;
        public volatile String extracting_file;
        public volatile long total_size;
        public String zip_file;
        public volatile boolean error = false;
        /**
         * Compares against a total that counts files only, so an archive with no files is complete
         * at once; a failed run never completes, so HaveError must be polled as well.
         */
        public boolean IsComplete() {
            return (total_count == extracted_count);
        }
        public String GetZipFile() {
            return zip_file;
        }
        public int GetTotalCount() {
            return total_count;
        }
        public int GetExtractedCount() {
            return extracted_count;
        }
        public String GetExtractingFile(){
            return extracting_file;
        }
        public boolean HaveError() {
            return error;
        }
    }
    public static ExtractContext ExtractZipFile(String zip_file, String target_dir) {
        try {
            ExtractContext ec = new ExtractContext();
            ec.zip_file = zip_file;
            InputStream is = UnityPlayer.currentActivity.getResources().getAssets().open(zip_file);
            int[] countAndSize = GetZipFileCountSize(is);
            ec.total_count = countAndSize[0];
            // total_size is the sum of the entries' uncompressed sizes as the archive reports
            // them.
            ec.total_size = countAndSize[1];
            // The scan consumed this stream, which is why the asset is opened a second time below
            // for the worker thread.
            is.close();
            String sizeStr = MemeryCheck.fileSizeFormat(ec.total_size);
            // Free space is checked on the SD card when MemeryCheck reports one, otherwise on
            // system storage; a shortfall shows a blocking dialog and ends in the null return
            // below.
            if(MemeryCheck.sdCardExist()){  //sd卡空间检测
                if(MemeryCheck.getSDCardRemainRoom() < ec.total_size){
                    LOG.ShowAlertDialog("sd卡存储不足" + MemeryCheck.getSDCardRemainRoom(),"需要存储空间：" + sizeStr);
                    throw new IOException("sd卡存储不足");
                }
            } else {
                if(MemeryCheck.getSystemRemainRoom() < ec.total_size){ //系统剩余空间检测
                    LOG.ShowAlertDialog("系统存储不足" + MemeryCheck.getSystemRemainRoom(),"需要存储空间：" + sizeStr);
                    throw new IOException("系统存储不足");
                }
            }
            is = UnityPlayer.currentActivity.getResources().getAssets().open(zip_file);
            // The context is returned while extraction is still running, with total_count set and
            // extracted_count still 0.
            new ExtractThread(is, target_dir, ec).start();
            return ec;
        } catch (IOException e) {
            // null covers both an asset that can't be opened or read and insufficient space; in
            // either case no thread is started.
            return null;
        }
    }

    /**
     * Walks the entries without reading their data and returns {file count, summed size}, skipping
     * directories; for entries of 100 and 250 bytes plus one directory it returns {2, 350}.
     */
    private static int[] GetZipFileCountSize(InputStream is) throws IOException {
        int count = 0, size = 0;
        ZipInputStream zis = new ZipInputStream(is);
        ZipEntry entry = zis.getNextEntry();
        while (entry != null) {
            zis.closeEntry();
            if(!entry.isDirectory()) {
                ++count;
                size += entry.getSize();
            }
            entry = zis.getNextEntry();
        }
        zis.close();
        return new int[] {count, size};
    }

    /**
     * Reparses the XML asset on every call; a missing key, or a file that fails to load, yields an
     * empty string rather than null.
     */
    public static String getConfig(String key) {
        Map<String, String> configMap = getConfigInfo("zwwxconfig.xml");
        if (configMap != null && configMap.containsKey(key)) {
            return configMap.get(key);
        }
        return "";
    }

    // 解析xml配置文件数据
    public static Map<String, String> getConfigInfo(String xmlFileName) {
        // Expects data elements holding a value element; the key is the first attribute of data,
        // whatever its name, and the pair is stored when the closing data tag is reached.
        Map<String, String> confMap = new HashMap<String, String>();
        XmlPullParser parser;
        //获取xml文件
        try (InputStream inStream = UnityPlayer.currentActivity.getResources().getAssets().open(xmlFileName)) {
            parser = Xml.newPullParser();
            parser.setInput(inStream, "UTF-8");
            int eventType = parser.getEventType();
            String key = null;
            String value = null;
            // 循环遍历xml文件
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("data".equals(parser.getName())) {
                            key = parser.getAttributeValue(0);
                        }
                        if ("value".equals(parser.getName())) {
                            // nextText consumes through the closing value tag, so the loop's next
                            // event comes after it.
                            value = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("data".equals(parser.getName())) {
                            // A later data element with the same key overwrites the earlier one.
                            confMap.put(key, value);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (IOException e) {
            // Read or parse errors are printed and the pairs collected so far are returned, so the
            // result is never null.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return confMap;
    }


    public static byte[] getFileData(String fileName){
        Log.d("zwwx","getFileData"+fileName);
        try {
            InputStream inputStream = UnityPlayer.currentActivity.getResources().getAssets().open(fileName);
            // The buffer is sized by available(), and readFully fills exactly that many bytes, so
            // the array is as long as available() reported.
            byte[] data = new byte[inputStream.available()];
            new DataInputStream(inputStream).readFully(data);inputStream.close();
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure yields an empty array instead of null.
        return new byte[0];
    }

}
