/*
 * Checks whether external storage is mounted, counts free bytes on external and internal storage,
 * and formats byte counts as text.
 */
package com.ixtetra.util;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * Storage checks for the zip extraction: whether the SD card is mounted and how many bytes are free.
 */
public class MemeryCheck {

    public static boolean sdCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getSDCardRemainRoom() {
        // StatFs needs a path it can query, so callers check sdCardExist first.
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    public static long getSystemRemainRoom() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    /** Bytes as text, e.g. "512B", "1.50KB", "1.50MB", "1.50GB". */
    public static String fileSizeFormat(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        // 1536 gives 1.5 and stays KB as "1.50KB"; 1572864 divides once more to "1.50MB"; the loop
        // stops at GB, so 2 TiB reads "2048.00GB".
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
