/*
 * Deletes the stored stream data on disk for the live, VOD and series types and resets their cache
 * state. The file and directory helpers accept null and report success as a boolean. Errors are
 * caught and logged rather than thrown, so callers only ever see false or nothing.
 */
package org.quatetix.tv.support.utils;

import com.elvishew.xlog.XLog;

import java.io.File;

import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.player.api.cache.StreamCacheV2;
import org.quatetix.tv.player.utils.DataStorage;
import org.quatetix.tv.support.enums.StreamType;

public class Files {
    private static final String TAG = "【Files】";

    /**
     * For each stream type, removes the versioned data directory and the data file named by the
     * preferences, then resets the region and cleans the cache through StreamCacheV2. A single
     * catch wraps the whole loop, so a throw on one type skips the types after it.
     */
    public static void cleanAllDataFiles(TVPreferences sp) {
        try {
            StreamType[] streamTypes = {StreamType.LIVE, StreamType.VOD, StreamType.SERIES};
            for (StreamType streamType : streamTypes) {
                String versionName = sp.getStreamDataVersionName(streamType);
                XLog.i("%s deleteDirectory type: %s, versionName: %s", TAG, streamType.name(), versionName);
                deleteDirectory(DataStorage.defaultStorage().createDirectory(versionName));
                deleteFile(sp.getStreamDataFilePath(streamType));
                StreamCacheV2.resetStreamDataRegion(streamType, sp);
                StreamCacheV2.doCleanCache(streamType);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            XLog.i("%s cleanAllDataFiles exception: %s", TAG, e.getMessage());
        }
    }

    /**
     * Depth-first: children are deleted before the directory itself, because File.delete fails on
     * a non-empty directory. Null or missing input returns false. The result is only the final
     * delete of this node, since the children's results are not checked. Synchronized on the
     * class, so concurrent tree deletions run one at a time.
     */
    public static synchronized boolean deleteDirectory(File file) {
        try {
            if (file == null || !file.exists()) {
                return false;
            }
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles returns null when the directory cannot be read, which is treated as
                // zero children.
                int len = files == null ? 0 : files.length;
                for (int i = 0; i < len; i++) {
                    deleteDirectory(files[i]);
                }
            }
            return file.delete();
        } catch (Throwable e) {
            e.printStackTrace();
            XLog.i("%s deleteDirectory exception: %s", TAG, e.getMessage());
            return false;
        }
    }

    /**
     * A blank path returns false without touching the file system.
     */
    public static boolean deleteFile(String filePath) {
        if (Strs.isBlank(filePath)) {
            return false;
        }
        return deleteFile(new File(filePath));
    }

    /**
     * True only if the file existed and File.delete succeeded; a non-empty directory gives false
     * because nothing here recurses.
     */
    public static boolean deleteFile(File file) {
        boolean result = false;
        try {
            if (file != null && file.exists()) {
                result = file.delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            XLog.i("%s deleteFile exception: %s", TAG, e.getMessage());
        }
        return result;
    }

    public static String getAbsolutePath(File file) {
        if (file == null) {
            return null;
        } else {
            return file.getAbsolutePath();
        }
    }
}
