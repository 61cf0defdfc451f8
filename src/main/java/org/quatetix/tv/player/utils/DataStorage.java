/*
 * Resolves files and directories under one root directory and stores small text values as files in
 * a privacy subdirectory, one file per key. The process-wide default instance exists only after
 * createDefaultDataStorage succeeds; before that, defaultStorage returns null. Privacy reads
 * return null for a blank key, a missing file, empty content or a read error, and a file that
 * fails to read is deleted.
 */
package org.quatetix.tv.player.utils;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.quatetix.tv.support.utils.Files;
import org.quatetix.tv.support.utils.Strs;

/**
 * 应用数据存储
 */
public class DataStorage {

    private static final String TAG = "【Storage】";

    public static final String[] RESERVED_DIRECTORY = {
            "privacy",
    };

    private static final String PRIVACY_DIR = "privacy";

    /**
     * Base for every path this class builds; listFiles returns null when it is null.
     */
    private File rootDir;
    private static DataStorage defaultDataStorage;

    public DataStorage(File rootDir) {
        this.rootDir = rootDir;
    }

    /**
     * Validates before publishing, so defaultStorage never returns an instance over a missing or
     * non-directory root; repeated calls replace the previous default.
     */
    public static void createDefaultDataStorage(File rootDir) {
        if (rootDir == null) {
            throw new ExceptionInInitializerError("DataStorage root dir is null");
        } else if (!rootDir.isDirectory()) {
            throw new ExceptionInInitializerError("DataStorage root dir is not directory");
        } else {
            defaultDataStorage = new DataStorage(rootDir);
        }
    }

    public static DataStorage defaultStorage() {
        return defaultDataStorage;
    }

    /**
     * 创建文件
     *
     * @param path 相对路径
     * @return 文件
     */
    public File createFile(String path) {
        // Only builds the path; neither the file nor its parent directories are created.
        return new File(this.rootDir, path);
    }

    /**
     * 创建文件
     *
     * @param dir  文件夹路径
     * @param name 文件名称
     * @return 文件
     */
    public File createFile(String dir, String name) {
        // Unlike the one-argument overload, this creates the directory first and throws
        // IllegalArgumentException if that fails.
        File directory = createDirectory(dir);
        return new File(directory, name);
    }

    /**
     * 创建目录
     *
     * @param dir 目录路径
     */
    public File createDirectory(String dir) {
        File directory = new File(this.rootDir, dir);
        // An existing path is accepted only if it is a directory; mkdirs also creates any missing
        // parents.
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                throw new IllegalArgumentException("File is not a directory");
            }
        } else if (!directory.mkdirs()) {
            throw new IllegalArgumentException("Failed to create directory");
        }
        return directory;
    }

    /**
     * 获取根目录
     *
     * @return 根目录
     */
    public File getRootDir() {
        return this.rootDir;
    }

    /**
     * 遍历文件夹
     *
     * @param filter 文件过滤
     * @return 文件列表
     */
    public File[] listFiles(FileFilter filter) {
        return this.rootDir != null ? this.rootDir.listFiles(filter) : null;
    }

    /**
     * 存储隐私数据
     *
     * @param key  key
     * @param text 文本数据
     */
    public void savePrivacy(String key, String text) {
        try {
            // A blank key or blank text writes nothing; any error, including failure to create the
            // directory, is logged and swallowed, so callers get no failure signal.
            if (Strs.isNotBlank(key) && Strs.isNotBlank(text)) {
                File dir = createDirectory(PRIVACY_DIR);
                File file = new File(dir, key);
                // FileOutputStream truncates the file, so saving again with the same key replaces
                // the old text.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            XLog.e("%s savePrivacy exception: %s", TAG, e.getMessage());
        }
    }

    /**
     * 判断隐私文件是否存在
     *
     * @param key key
     * @return true/false
     */
    public boolean existPrivacy(String key) {
        // Checks the path directly rather than through createDirectory, so this never creates the
        // privacy directory.
        File file = Strs.isBlank(key) ? null : new File(new File(rootDir, PRIVACY_DIR), key);
        return file != null && file.exists() && file.isFile();
    }

    /**
     * 读取隐私数据
     *
     * @param key key
     * @return 隐私数据
     */
    public byte[] readPrivacyBytes(String key) {
        File file = Strs.isBlank(key) ? null : new File(new File(rootDir, PRIVACY_DIR), key);
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        try {
            return IOUtils.readBytes(file);
        } catch (Throwable e) {
            e.printStackTrace();
            // A file that cannot be read is removed, so later existPrivacy calls return false for
            // this key.
            Files.deleteFile(file);
            return null;
        }
    }


    /**
     * 读取隐私数据
     *
     * @param key key
     * @return 隐私数据
     */
    public String readPrivacy(String key) {
        byte[] bytes = readPrivacyBytes(key);
        // An empty file is treated the same as a missing one.
        if (bytes == null || bytes.length == 0) return null;
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * 隐私文件MD5
     *
     * @param key key
     * @return MD5
     */
    public String md5Privacy(String key) {
        String content = readPrivacy(key);
        // The hash is taken from the decoded string; blank content, like missing content, yields
        // null.
        return Strs.isBlank(content) ? null : Strs.getMD5(content);
    }
}
