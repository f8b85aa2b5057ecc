/*
 * Builds on first use, and then caches, the SSL socket factory and hostname verifier that
 * HttpsUrlConnectPostAsync installs on its connections. The factory's trust manager checks the
 * server chain itself before passing it to the platform's default X509 trust manager. The verifier
 * requires a host to pass HttpConstant.checkHost as well as the platform's default verifier. Both
 * live in static fields, so all callers share the same objects once they are built.
 */
package com.fennolor.sdk.http;

import android.util.Log;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.util.LogUtil;

import java.security.KeyStore;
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

public class ZLSSLSocketUtil {
    public static final String TAG = ZLSSLSocketUtil.class.getSimpleName();
    private static ZLSSLSocketFactoryNew defaultSslSocketFactory;
    private static HostnameVerifier defaultHostnameVerifier;

    private static ZLSSLSocketUtil instance;

    public static ZLSSLSocketUtil getInstance() {
        if (instance == null) {
            synchronized (ZLSSLSocketUtil.class) {
                if (instance == null) {
                    instance = new ZLSSLSocketUtil();
                }
            }
        }
        return instance;
    }

    /**
     * If building fails, the error is logged and null is returned; the field stays null, so the
     * next call tries again.
     */
    public static SSLSocketFactory getDefaultSslSocketFactory(){
        if(defaultSslSocketFactory == null){
            try
            {
                // 系统默认的证书校验，用于验证服务端证书链
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's installed CA certificates.
                trustManagerFactory.init((KeyStore) null);
                X509TrustManager systemTrustManager = null;
                // The first X509TrustManager is kept; if there is none, platformTrustManager stays
                // null and every server check below fails.
                for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        systemTrustManager = (X509TrustManager) trustManager;
                        break;
                    }
                }
                final X509TrustManager platformTrustManager = systemTrustManager;

                X509TrustManager myX509TrustManager = new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[] {};
                    }
                    @Override
                    public void checkServerTrusted(X509Certificate[] x509CertificateArray, String authType) throws CertificateException {
                        // Rejects a null or empty chain or a null leaf, checks that the leaf is
                        // within its validity dates, and then has the platform trust manager
                        // verify the whole chain. Every failure, including the
                        // IllegalArgumentExceptions, is rethrown as the same CertificateException,
                        // so the specific cause is not passed on.
                        try {
                            if(x509CertificateArray == null){
                                throw new IllegalArgumentException("X509Certificate array is null");
                            }
                            if(x509CertificateArray.length <= 0){
                                throw new IllegalArgumentException("X509Certificate is empty");
                            }
                            if(x509CertificateArray[0] == null){
                                throw new CertificateException("AuthType is not RSA");
                            }
                            x509CertificateArray[0].checkValidity();
                            if(platformTrustManager == null){
                                throw new CertificateException("No system trust manager");
                            }
                            platformTrustManager.checkServerTrusted(x509CertificateArray, authType);
                        } catch (Exception e) {
                            throw new CertificateException("Certificate not valid or trusted.");
                        }
                    }
                    @Override
                    public void checkClientTrusted(X509Certificate[] arg0, String authType) throws CertificateException {
                    }
                };

                SSLContext ctx = SSLContext.getInstance("TLS");
                // The custom trust manager is the only one given, so it decides server trust for
                // every socket from this context.
                ctx.init(null, new TrustManager[]{myX509TrustManager}, null);
                defaultSslSocketFactory = new ZLSSLSocketFactoryNew(ctx.getSocketFactory());
            }
            catch (Exception e)
            {
                Log.e("", "", e);
                LogUtil.LogE(TAG + "getSslSocketFactory error!");
            }
        }
        return defaultSslSocketFactory;
    }

    /**
     * A host is accepted only if HttpConstant.checkHost passes and the platform verifier then also
     * agrees; && skips the platform check when the first one fails. The platform verifier is
     * captured once here, so later changes to HttpsURLConnection's default do not affect it.
     */
    public static HostnameVerifier getDefaultHostnameVerifier(){
        if(defaultHostnameVerifier == null){
            try
            {
                final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                defaultHostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpConstant.checkHost(hostname)
                                && platformHostnameVerifier.verify(hostname, session);
                    }
                };

            }
            catch (Exception e)
            {
                Log.e("", "", e);
                LogUtil.LogE(TAG + "getHostnameVerifier error!");
            }
        }
        return defaultHostnameVerifier;
    }
}
