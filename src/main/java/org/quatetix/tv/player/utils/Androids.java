/*
 * Static Android helpers for music-stream mute and volume through AudioManager, reading the
 * ANDROID_ID setting, and TLS setup. The TLS part has a trust manager that delegates to the
 * platform default, an SSLSocketFactory built on it, and a hostname verifier that delegates to the
 * HttpsURLConnection default. Most helpers catch exceptions, print them and return a fallback
 * value instead of throwing.
 */
package org.quatetix.tv.player.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

import com.elvishew.xlog.XLog;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class Androids {

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean isStreamMute(Context context) {
        AudioManager am = getAudioManager(context);

        // From M onward the music stream's own mute state is read; earlier versions treat any
        // non-normal ringer mode, silent or vibrate, as muted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return am.isStreamMute(AudioManager.STREAM_MUSIC);
        }

        return am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    public static int getVolumePercent(Context context) {
        try {
            AudioManager am = getAudioManager(context);
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int value = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The division is done in double and then truncated; for example, volume 7 of max 15
            // gives 46. An exception returns -1, so callers can tell a failure from 0.
            return (int) ((value * 1.0 / max) * 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static void setStreamMute(Context context, boolean mute) {
        try {
            getAudioManager(context).setStreamMute(AudioManager.STREAM_MUSIC, mute);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void incVolume(Context context, boolean isIncrease) {
        try {
            AudioManager am = getAudioManager(context);
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int v = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Moves one step and is clamped to [0, max]. At the limit, setStreamVolume is still
            // called, so the volume UI and sound still appear.
            int nv = isIncrease ? Math.min(max, v + 1) : Math.max(0, v - 1);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, nv, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String get_android_id(Context context) {
        // Stays "" when the context is null or the lookup throws.
        String android_id = "";
        try {
            if (context != null) {
                android_id = Settings.System.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android_id;
    }

    /**
     * 证书校验交由系统默认的 TrustManager 完成
     */
    public static class TrustAllManager implements X509TrustManager {
        /**
         * Resolved once per instance at construction; it is null when no default X509 manager
         * could be found.
         */
        private final X509TrustManager mDefaultManager = getDefaultTrustManager();

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            // With no default manager, every check throws instead of accepting the chain.
            if (mDefaultManager == null) {
                throw new CertificateException("No default trust manager");
            }
            mDefaultManager.checkClientTrusted(x509Certificates, s);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            if (mDefaultManager == null) {
                throw new CertificateException("No default trust manager");
            }
            mDefaultManager.checkServerTrusted(x509Certificates, s);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty issuer list when there is no default manager.
            return mDefaultManager == null ? new X509Certificate[]{} : mDefaultManager.getAcceptedIssuers();
        }
    }

    private static X509TrustManager getDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store. The first
            // X509TrustManager found is returned; null is returned on error or when none exists.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建 https 使用的 SSLSocketFactory
     *
     * @return 创建失败时返回 null
     */
    public static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered. Server chains are
            // checked by TrustAllManager, which means the platform default. Any failure is logged
            // and null is returned.
            sc.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            XLog.e(String.format("【Androids】 createSSLSocketFactory exception: %s", e.getMessage()), e);
            ssfFactory = null;
        }
        return ssfFactory;
    }

    public static HostnameVerifier getHostnameVerifier() {
        HostnameVerifier hv = new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                // The default verifier is fetched on every verify call, so later changes to the
                // HttpsURLConnection default take effect.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        };

        return hv;
    }
}
