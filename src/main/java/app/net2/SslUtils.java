/*
 * Builds the TLS pieces an HTTP client needs: an SSLSocketFactory and the X509TrustManager its
 * context was initialised with, bundled in SslConfig. buildSslConfig loads optional certificates
 * into trust managers and an optional BKS key store into key managers. It then picks the trust
 * manager: FallbackTrustManager over the given certificates when any loaded, otherwise the
 * platform default. The loaders print errors and return null, so an unreadable certificate or key
 * stream leads to the default path instead of an exception.
 */
package app.net2;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {



    public static X509TrustManager getTrustManager(TrustManager[] trustManagers) {
        // Same result as findX509TrustManager.
        return findX509TrustManager(trustManagers);
    }

    public static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        // The first X509TrustManager in array order wins; with none, null is returned.
        for (TrustManager tm : trustManagers) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    public static SslConfig createDefaultConfig() {
        // No certificates and no key, so buildSslConfig takes the platform-default trust path and
        // passes no key managers.
        return buildSslConfig(null, null, null);
    }

    /**
     * Both fields come from one buildSslConfig call, so the socket factory checks certificates
     * with exactly the trust manager stored beside it.
     */
    public static class SslConfig {

        public SSLSocketFactory socketFactory;

        public X509TrustManager trustManager;
    }

    public static class FallbackTrustManager implements X509TrustManager {

        public final X509TrustManager systemTrustManager;
        public final X509TrustManager customTrustManager;


        public FallbackTrustManager(X509TrustManager customTrustManager) throws NoSuchAlgorithmException, KeyStoreException {
            // Initialising with a null KeyStore makes the factory use the platform's installed CA
            // certificates.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            systemTrustManager = getTrustManager(tmf.getTrustManagers());
            this.customTrustManager = customTrustManager;
        }

        /**
         * 先使用默认的证书管理器检查证书链，失败时使用自定义的证书管理器
         * @param chain 不受信任的证书链。
         * @param authType 用于检查证书链的身份验证类型。
         */
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                // Only a CertificateException from the system check moves on to the custom
                // manager, whose own exception propagates; a chain is refused only when both
                // refuse it. For example, a server certificate absent from the system CAs but
                // among the loaded certificates passes the second check.
                systemTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                customTrustManager.checkServerTrusted(chain, authType);
            }
        }

        /**
         *
         * @param chain 不受信任的证书链。
         * @param authType 用于检查证书链的身份验证类型。
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }


    public static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }


    /**
     * 加载本地密钥
     */
    public static KeyManager[] loadKeyManagers(InputStream keyInputStream, String keyPassword) {
        // Both the stream and the password are required; either being null gives null, and
        // SSLContext.init treats null key managers as a request for its defaults.
        if (keyInputStream == null) {
            return null;
        }
        if (keyPassword == null) {
            return null;
        }
        try {
            // BKS is the Bouncy Castle key store format found on Android; one password opens both
            // the store and its keys.
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(keyInputStream, keyPassword.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, keyPassword.toCharArray());
            return keyManagerFactory.getKeyManagers();
        } catch (KeyStoreException | UnrecoverableKeyException | NoSuchAlgorithmException | CertificateException | IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static TrustManager[] loadTrustManagers(InputStream... certificates) {
        // Null or no streams gives null, and buildSslConfig then uses the platform trust.
        if (certificates == null || certificates.length <= 0) {
            return null;
        }
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store to add the certificates to.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                // Aliases are "0", "1", … in argument order, giving each certificate its own
                // entry.
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null) {
                        // Each stream is closed once parsed, so callers need not close them.
                        certificate.close();
                    }
                } catch (IOException ignored) {
                }
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            // These managers accept chains that lead to the loaded certificates only.
            return trustManagerFactory.getTrustManagers();
        } catch (NoSuchAlgorithmException | CertificateException | KeyStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在获取到秘钥和证书后构造配置，返回配置
     */
    public static SslConfig buildSslConfig(InputStream[] certificates, InputStream keyInputStream, String password) {
        SslConfig sslConfig = new SslConfig();
        try {
            TrustManager[] trustManagers = loadTrustManagers(certificates);
            KeyManager[] keyManagers = loadKeyManagers(keyInputStream, password);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            final X509TrustManager trustManager;
            if (trustManagers != null) {
                // The first X509 manager built from the loaded certificates is tried after the
                // system one.
                trustManager = new FallbackTrustManager(findX509TrustManager(trustManagers));
            } else {
                // 未提供证书时使用系统默认的证书校验
                TrustManagerFactory defaultFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                defaultFactory.init((KeyStore) null);
                trustManager = findX509TrustManager(defaultFactory.getTrustManagers());
            }
            // A null SecureRandom makes the context use its default source of randomness.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            sslConfig.socketFactory = sslContext.getSocketFactory();
            sslConfig.trustManager = trustManager;
            return sslConfig;
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // Checked setup errors become AssertionError, so the method declares no checked
            // exceptions and callers never receive a half-filled config.
            throw new AssertionError(e);
        }
    }

}
