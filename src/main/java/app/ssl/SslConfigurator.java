package app.ssl;

import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.dratelix.rollo.utils.Tls12SocketFactory;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import java.security.cert.CertificateFactory;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

/**
 * Pins an OkHttp client to the certificates shipped in the assets: a TLS server is trusted only
 * when its chain ends in one of them. Plain HTTP is not affected.
 */
public class SslConfigurator {

    private SSLSocketFactory socketFactory;
    private X509TrustManager trustManager;

    /** paths is a comma-separated list of asset paths of X.509 certificate files (DER or PEM). */
    public void loadCertificatesFromPath(OkHttpClient.Builder builder, AssetManager assets, String paths) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);

            String[] files = paths.split(",");
            for (int i = 0; i < files.length; i++) {
                InputStream stream = assets.open(files[i].trim());
                try {
                    keyStore.setCertificateEntry("certificate" + i, certificateFactory.generateCertificate(stream));
                } finally {
                    stream.close();
                }
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            socketFactory = sslContext.getSocketFactory();

            builder.sslSocketFactory(socketFactory, trustManager);
        } catch (Exception e) {
            Log.e("SslConfigurator", "Unable to load certificates " + paths, e);
        }
    }

    /**
     * Android 4.1 up to 5.0 supports TLS 1.2 but does not enable it by default, so there it is
     * forced on the pinned socket factory.
     */
    public void configureClient(OkHttpClient.Builder builder) {
        if (socketFactory != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder.sslSocketFactory(new Tls12SocketFactory(socketFactory), trustManager);

            List<ConnectionSpec> specs = new ArrayList<>();
            specs.add(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build());
            specs.add(ConnectionSpec.COMPATIBLE_TLS);
            specs.add(ConnectionSpec.CLEARTEXT);
            builder.connectionSpecs(specs);
        }
    }
}
