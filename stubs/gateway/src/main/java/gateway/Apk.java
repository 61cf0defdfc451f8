/*
 * Part of the stand-in for the app's server (stubs/gateway), for tests and local tries; not the real
 * server.
 */
package gateway;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The app's update package that download.do serves, built when asked for: Debian's aapt (which the
 * build needs anyway) links a manifest with the version's code and name, and a classes.dex goes in
 * beside it. It holds no code: the app only checks that it is a zip with classes.dex whose manifest
 * gives a newer version code, and the installer is the device's.
 */
public class Apk {

    /** The app's package, which an update keeps. */
    static final String PACKAGE = "org.quatetix.tv.player";
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    static byte[] build(long versionCode, String versionName) throws IOException, InterruptedException {
        Path dir = Files.createTempDirectory("gateway-apk");
        try {
            Path manifest = dir.resolve("AndroidManifest.xml");
            Files.write(manifest, ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + PACKAGE + "\"\n"
                    + "    android:versionCode=\"" + versionCode + "\" android:versionName=\"" + escape(versionName) + "\">\n"
                    + "    <application />\n"
                    + "</manifest>\n").getBytes(StandardCharsets.UTF_8));
            Path raw = Files.createDirectory(dir.resolve("raw"));
            // The dex magic and version only; nothing runs it.
            Files.write(raw.resolve("classes.dex"), "dex\n035\0".getBytes(StandardCharsets.ISO_8859_1));
            Path apk = dir.resolve("update.apk");
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(), "-I", FRAMEWORK,
                    "-F", apk.toString(), raw.toString()).redirectErrorStream(true).start();
            String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!aapt.waitFor(60, TimeUnit.SECONDS) || aapt.exitValue() != 0) {
                throw new IOException("aapt could not build the APK: " + output);
            }
            return Files.readAllBytes(apk);
        } finally {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
