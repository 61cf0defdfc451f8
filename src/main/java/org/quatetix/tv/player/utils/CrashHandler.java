/*
 * Captures uncaught exceptions for the whole process, writes each one with device details to a
 * timestamped trace file in the app's external documents directory, and tries to upload it as a
 * plain-text POST. init must run once with a Context before any crash. It installs this singleton
 * as the default handler and remembers the previous handler so each crash is passed on after
 * dumping. A trace whose immediate upload fails stays on disk. checkIfHasErrors later sends every
 * matching trace file and deletes each one whatever the outcome.
 */
package org.quatetix.tv.player.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.quatetix.tv.player.api.ApiUrls;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "【CRASH】";

    /**
     * Eager singleton whose state is filled by init(); checkIfHasErrors needs init() first,
     * otherwise context is null and the scan ends in its catch block.
     */
    private static final CrashHandler instance = new CrashHandler();

    private Context context;
    /**
     * Handler that was installed before init(); crashes are handed on to it after the dump, so its
     * own behaviour still runs.
     */
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    private static final String FILE_NAME = "crash";
    private static final String SUFFIX_NAME = ".trace";

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context so the singleton does not hold on to a shorter-lived
        // context such as an Activity.
        this.context = context.getApplicationContext();
        // Read before replacing it; read afterwards, the saved handler would be this instance and
        // delegation would call itself.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Every step is wrapped so a failure while dumping or uploading cannot stop delegation to
        // the previous handler below.
        try {
            Log.e(TAG, thread.getName() + ":" + throwable.getMessage());
            File file = dumpThrowable(throwable);
            if (file != null) {
                // delete=false keeps the trace on disk unless the POST returns 200, leaving it for
                // checkIfHasErrors to send later.
                upload(null, file, false);
            }
            throwable.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (defaultUncaughtExceptionHandler != null) {
            defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    }

    private File getCrashLogRootDir() {
        // Writing and scanning both use this directory, so dumps and later uploads meet here; a
        // failed mkdirs is only logged and the directory is still returned.
        File dir = this.context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.w(TAG, "Create crash dir failed: " + dir.getAbsolutePath());
            }
        }
        return dir;
    }

    private boolean isLogFile(File file) {
        if (file != null && file.isFile()) {
            String name = file.getName();
            // Accepts only names built by newCrashLogFile, with the "crash_" prefix at index 0 and
            // the ".trace" suffix, so other documents in the shared directory are not uploaded.
            return name != null && name.indexOf(FILE_NAME + "_") == 0 && name.endsWith(SUFFIX_NAME);
        }
        return false;
    }

    private File newCrashLogFile(String time) {
        File root = getCrashLogRootDir();
        // The timestamp has one-second resolution, so two dumps in the same second resolve to the
        // same name.
        return new File(root, FILE_NAME + "_" + time + SUFFIX_NAME);
    }

    /**
     * Appends the app version and device build fields; if a step fails, such as the package
     * lookup, it is logged and any lines already written stay in the file.
     */
    private void writeDeviceInfo(PrintWriter printWriter) {
        try {
            String appVersionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
            printWriter.println(String.format("APP Version: %s", appVersionName));
            printWriter.println(String.format("OS Version: %s_%d", Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
            printWriter.println(String.format("Vendor: %s", Build.MANUFACTURER));
            printWriter.println(String.format("Model: %s", Build.MODEL));
            printWriter.println(String.format("CPU ABI: %s", Build.CPU_ABI));
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "Dump device info failed.");
        }
    }

    private File dumpThrowable(Throwable throwable) {
        try {
            // Writes only when external storage reports mounted; otherwise it returns null and
            // uncaughtException skips the upload.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                File file = newCrashLogFile(time);
                PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
                // File layout is the timestamp line, then the device info lines, then the stack
                // trace.
                pw.println(time);
                writeDeviceInfo(pw);
                // 调用printStackTrace()即可打印异常的信息
                throwable.printStackTrace(pw);
                // Closing flushes the buffered writer, so the file is returned only after the
                // whole trace has been written.
                pw.close();
                return file;
            } else {
                Log.w(TAG, "外部存储尚未挂载");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "Dump exception info failed.");
        }
        return null;
    }

    /**
     * Uploads every leftover trace file with params as extra request headers; delete=true removes
     * each file whether or not its upload succeeded.
     */
    public void checkIfHasErrors(Map<String, String> params) {
        try {
            File dir = getCrashLogRootDir();
            if (dir != null && dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles(file -> {
                    return file.exists() && isLogFile(file);
                });
                if (files != null && files.length > 0) {
                    for (File crash : files) {
                        upload(params, crash, true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletion rule: with delete=false the file is removed only when post returns true. With
     * delete=true it is removed after a success, a false result or a caught Exception, and also
     * before a non-Exception throwable is rethrown.
     */
    private void upload(Map<String, String> params, File crash, boolean delete) {
        try {
            Log.e(TAG, "Crash file: " + crash.getAbsolutePath());
            if (params != null) {
                // Writes into the caller's map, so across the loop in checkIfHasErrors the same
                // map carries the current file's name.
                params.put("TV_CRASH_FILE", crash.getName());
            }
            // Reads the whole trace into memory as UTF-8 text before sending.
            String text = IOUtils.readText(crash, StandardCharsets.UTF_8);
            if (!post(params, text) && !delete) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!delete) {
                return;
            }
        } catch (Throwable e) {
            if (delete) {
                IOUtils.delete(crash);
            }
            // Throwables that are not Exceptions, such as OutOfMemoryError, reach the caller after
            // the optional delete.
            throw e;
        }
        // 上传成功，或要求删除时，删除文件
        IOUtils.delete(crash);
    }

    /**
     * Sends body as UTF-8 to the crash-log URL and turns each params entry with a non-empty value
     * into a request header. Returns true only for HTTP 200, and false for any other code or any
     * exception.
     */
    private boolean post(Map<String, String> params, String body) {
        HttpURLConnection connection = null;
        try {
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            URL url = new URL(ApiUrls.getCrashlogUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain;charset:utf-8");
            // The length is the UTF-8 byte count, not the character count; the two differ for
            // multi-byte text.
            connection.setRequestProperty("Content-Length", Integer.toString(data.length));
            connection.setUseCaches(false);
            if (params != null && !params.isEmpty()) {
                for (String name : params.keySet()) {
                    String value = params.get(name);
                    if (value == null || value.isEmpty()) {
                        continue;
                    }
                    connection.setRequestProperty(name, value);
                }
            }

            connection.setDoInput(true); //starting to use the connection
            connection.setDoOutput(true);
            connection.connect();
            try (OutputStream os = connection.getOutputStream()) {
                os.write(data);
                os.flush();
            }
            //check the response
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an exception.
            IOUtils.close(connection);
        }
        return false;
    }
}
