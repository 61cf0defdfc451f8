/*
 * Static helpers for downloaded APK files and the running package. They cover MD5 checks of update
 * files, starting the system installer, and reading version codes from the installed app or an
 * archive. They also cover signature digests and install-permission checks. cleanApkDownloadDir
 * uses getApkDownloadDir, isApkFile, the version readers and the newest path saved in
 * TVPreferences to decide which cached files to delete. Most methods catch exceptions and return a
 * fallback such as -1, "", 0 or false.
 */
package org.quatetix.tv.player.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.support.enums.GrantedResult;
import org.quatetix.tv.support.utils.Files;

/**
 * APK操作类
 */
public class Apks {
    /**
     * Log tag and message prefix for this class.
     */
    private static final String TAG = "【APK】";

    /**
     * 校验升级包
     */
    public static boolean validApkMD5Checksum(File upgradeFile, String md5) {
        // The comparison ignores case. getFileMd5 returns "" on any failure, so an unreadable file
        // never matches a non-empty md5, and a null md5 always gives false.
        String fileMd5 = getFileMd5(upgradeFile);
        return md5 != null && md5.equalsIgnoreCase(fileMd5);
    }

    /**
     * 安装APK
     */
    public static void installApk(Context context, File file) {
        try {
            // Makes the file readable, writable and executable for all users (ownerOnly false) so
            // that another app can open it through a file Uri; failures are only printed.
            file.setExecutable(true, false);
            file.setReadable(true, false);
            file.setWritable(true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent it = new Intent();
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setAction(Intent.ACTION_VIEW);

        Uri data = Uri.fromFile(file);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        it.setDataAndType(data, "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
        context.startActivity(it);
    }

    /**
     * 获取版本号
     */
    public static long getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo mPackageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // From P onward the long version code is used; older versions use the int field. A
            // missing package gives -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return mPackageInfo.getLongVersionCode();
            }
            return mPackageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1L;
    }

    public static String getMD5(byte[] buff) {
        // Each byte is written as two lowercase hex digits, with a leading 0 added when needed;
        // for example, 0x0A becomes "0a", so the 16-byte digest gives 32 characters. Null is
        // returned when MD5 is unavailable.
        StringBuffer str = new StringBuffer();

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();

            messageDigest.update(buff);
            byte[] messageDigestMD5 = messageDigest.digest();

            for (int i = 0; i < messageDigestMD5.length; i++) {
                if (Integer.toHexString(0xFF & messageDigestMD5[i]).length() == 1) {
                    str.append("0").append(
                            Integer.toHexString(0xFF & messageDigestMD5[i]));
                } else {
                    str.append(Integer.toHexString(0xFF & messageDigestMD5[i]));
                }
            }
            return str.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean isApkFile(String path) {
        return isApkFile(new File(path));
    }

    public static boolean isApkFile(File f) {
        try {
            if (f != null && f.exists() && f.isFile()) {
                // An empty file is rejected before it is opened as a zip. Otherwise, the file
                // counts as an APK only if the archive has a classes.dex entry; any exception,
                // such as from a non-zip file, is logged and gives false.
                if (f.length() == 0) return false;

                ZipFile apkFile = new ZipFile(f);
                ZipEntry classesEntry = apkFile.getEntry("classes.dex");
                // The zip is closed before the entry is tested; only its presence is needed, not
                // its contents.
                apkFile.close();

                if (classesEntry != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            XLog.e(String.format("%s isApkFile exception: %s, err: %s",
                    TAG,
                    f == null ? "" : f.getAbsolutePath(),
                    e.getMessage()));
        }

        return false;
    }

    /**
     * 返回apk文件的 VersionCode
     */
    public static long getApkFileVersionCode(Context context, String path) {
        try {
            // Parses the archive without installing it; a null result from an unparsable file
            // leads to -1.
            PackageInfo pinfo = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);

            if (pinfo != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    return pinfo.getLongVersionCode();
                }
                return pinfo.versionCode;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1L;
    }

    /**
     * 返回apk文件的 VersionName_VersionCode
     */
    public static String getApkFileShowName(Context context, String path) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);

            if (pinfo != null) {
                // Produces a value such as "1.2.3_123". The int versionCode field is used on every
                // SDK level; "" is returned on failure.
                return pinfo.versionName + "_" + pinfo.versionCode;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getApkFileVersionName(Context context, String path) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);

            if (pinfo != null) {
                return pinfo.versionName;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * An instance method, unlike most here. Setting sourceDir and publicSourceDir to the archive
     * path lets getApplicationLabel read the label from the uninstalled archive.
     */
    public void printApkInfo(String apkPath, Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;

            Log.i(TAG, String.format("APK info: %s",
                    String.format("PackageName: %s, appName: %s, versionName: %s, versionCode: %d",
                            appInfo.packageName,            // 应用包名
                            pm.getApplicationLabel(appInfo).toString(),    // 应用名
                            packageInfo.versionName,    // 版本名
                            packageInfo.versionCode     // 版本code
                    )));
        }
    }

    /**
     * Returns the CRC stored for classes.dex. A missing entry causes a NullPointerException that
     * is caught, as does a non-zip file, and both give 0.
     */
    public static long getClasses_dex_crc32(File f) {
        try {
            ZipFile apkFile = new ZipFile(f);
            ZipEntry classesEntry = apkFile.getEntry("classes.dex");
            apkFile.close();
            return classesEntry.getCrc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Collects the MD5 hex of each signing certificate; duplicates collapse in the set. An empty
     * set is returned if the package lookup fails.
     */
    public static Set<String> getSignatures(Context context) {
        Set<String> set = new HashSet<>();
        Signature[] signatures;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            signatures = packageInfo.signatures;
            for (Signature signature : signatures) {
                String md5 = getMD5(signature.toByteArray());

                if (!TextUtils.isEmpty(md5)) {
                    set.add(md5);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return set;
    }

    /**
     * Reads the file in 1 KB chunks. BigInteger with signum 1 treats the digest as positive, and
     * %032x pads leading zeros, so a digest starting with 0x00 still gives 32 characters. The
     * result is "" for null, a directory, a missing file or any error.
     */
    public static String getFileMd5(File file) {
        String value = "";
        FileInputStream in = null;

        if (file != null && file.isFile()) {
            byte[] buffer = new byte[1024];

            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");

                in = new FileInputStream(file);
                int len;

                while ((len = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
                BigInteger bi = new BigInteger(1, digest.digest());
                value = String.format("%032x", bi);
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                close(in);
            }
        }

        return value;
    }

    /**
     * Close failures are printed and ignored.
     */
    private static void close(FileInputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes everything in the APK cache except one file: a readable APK whose version code is at
     * least the installed one and whose path equals the newest path saved in prefs. For example,
     * with the installed version at 120, v119 is deleted, v121 at the saved path is kept and v121
     * elsewhere is deleted. A plain file in place of the directory is deleted.
     */
    public static void cleanApkDownloadDir(Context context, TVPreferences prefs) {
        try {
            File apkDir = getApkDownloadDir(context);

            if (apkDir != null && apkDir.exists()) {
                if (!apkDir.isDirectory()) {
                    Files.deleteFile(apkDir);
                } else {
                    String newAppPath = prefs.getNewest_apk_path();
                    long currAppCode = getVersionCode(context);

                    // The filter returns true for files to delete, so listFiles yields exactly the
                    // files to remove.
                    File[] files = apkDir.listFiles(f -> {
                        if (f.isFile() && isApkFile(f)) {
                            long versionCode = getApkFileVersionCode(context, f.getAbsolutePath());
                            // This also covers the -1 that getApkFileVersionCode returns when
                            // parsing fails.
                            if (versionCode <= 0) {
                                //无法读取版本信息，删除
                                return true;
                            }
                            if (currAppCode > versionCode) {
                                //旧版本文件，直接删除
                                return true;
                            }

                            // A version equal to the installed one survives only if it is the
                            // saved newest path.
                            return !f.getAbsolutePath().equals(newAppPath);
                        }

                        // Non-APK files and directories are deleted.
                        return true;
                    });

                    if (files != null) {
                        for (File f : files) {
                            Files.deleteFile(f);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including from deletion, is swallowed, so cleanup never fails the
            // caller.
            e.printStackTrace();
        }
    }

    public static File getApkDownloadDir(Context context) {
        // Lives under the app cache directory and is created when missing; the mkdirs result is
        // not checked.
        File targetFile = new File(context.getCacheDir(), "MC_APKs");

        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }

        return targetFile;
    }

    public static File getApkDownloadFileAtCacheDir(Context context, String path) {
        // The path is resolved relative to the APK cache directory, which is created by
        // getApkDownloadDir if needed.
        return new File(Apks.getApkDownloadDir(context), path);
    }

    public boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            // A NameNotFoundException maps to null, so the method returns true only when the
            // package manager knows the package.
            packageInfo = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    public static boolean canInstallApk(Context context) {
        boolean ret = false;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From O onward this is true for both GRANTED and DENIED; only ERROR makes it
                // false. From M to N_MR1 it checks INSTALL_PACKAGES, and below M it is always
                // true.
                GrantedResult result = canRequestPackageInstalls(context);
                ret = result.isGranted() || result.isDenied();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ret = context.checkSelfPermission(Manifest.permission.INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED;
            } else {
                ret = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static GrantedResult canRequestPackageInstalls(Context context) {
        // Returns GRANTED or DENIED from the package manager, ERROR if the call throws, and
        // SDK_VERSION below O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return context.getPackageManager().canRequestPackageInstalls() ? GrantedResult.GRANTED : GrantedResult.DENIED;
            } catch (Throwable e) {
                e.printStackTrace();
                return GrantedResult.ERROR;
            }
        }

        return GrantedResult.SDK_VERSION;
    }

    public static boolean isFromGooglePlay(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            // Each signing certificate's SHA-256 is compared, ignoring case, with a fixed hex
            // constant. The first match returns true; no match or a failed lookup returns false.
            for (android.content.pm.Signature sign : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(sign.toByteArray());

                final String GOOGLE_PLAY_SIGNING_CERTIFICATE_SHA_256
                        = "1048679e8c95506c1ea366c84646f62e3f6c5c4b8d16879e6364469f5ad79334";

                if (GOOGLE_PLAY_SIGNING_CERTIFICATE_SHA_256.equalsIgnoreCase(bytesToHex(md.digest()))) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return false;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x on a negative byte formats it as unsigned, so 0xF0 gives "f0", and 0x05 gives
            // "05".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
