package com.aldalin.wristtale;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The app's update server, on this machine, for the update tests and the start: HTTPS on
 * 127.0.0.1, serving the test update package (resources update/update.apk: the app's next version,
 * com.aldalin.wristtale 2 "1.0.1", JAR-signed with the test key; update/make.sh made it) at
 * /wristtale-update.apk, and at /slow/wristtale-update.apk the same package held after its first
 * bytes until release(). start() also sets this machine up for it: the app's HTTPS connections
 * trust the server's self-signed certificate, and the app as installed here is signed with the
 * update's key.
 */
public final class UpdateServer implements AutoCloseable {
    public static final String PACKAGE_PATH = "/wristtale-update.apk";
    public static final String SLOW_PATH = "/slow" + PACKAGE_PATH;
    private static final char[] PASSWORD = "wristtale".toCharArray();

    private final HttpsServer server;
    private final byte[] apk;
    private final CountDownLatch released = new CountDownLatch(1);
    public final String apkSha256;
    public final String certificateSha256;

    private UpdateServer(Context context, int port) throws Exception {
        // The resource is copied to a file because jarSigners takes a path. The resource itself
        // may sit inside a jar.
        File copy = File.createTempFile("wristtale-update", ".apk");
        try (InputStream in = UpdateServer.class.getResourceAsStream("/update/update.apk")) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        apk = Files.readAllBytes(copy.toPath());
        Signature[] signers = ApkArchiveShadow.jarSigners(copy.getPath());
        copy.delete();
        apkSha256 = sha256(apk);
        // The certificate hash is taken from the first signer only.
        certificateSha256 = sha256(signers[0].toByteArray());

        // The installed app is re-signed in place with the update's signers, so the update's
        // signature matches the running app.
        PackageInfo installed = Shadows.shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        installed.signatures = signers;
        // Both signatures and signingInfo are set, since newer APIs read signingInfo.
        installed.signingInfo = new SigningInfo();
        Shadows.shadowOf(installed.signingInfo).setSignatures(signers);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = UpdateServer.class.getResourceAsStream("/update/server.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust store is the same p12, so the server's self-signed certificate is trusted.
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        // This is process-wide: every HttpsURLConnection opened afterwards in this JVM uses this
        // context, other tests included.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        // The server binds to loopback only. A backlog of 0 takes the system default.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(PACKAGE_PATH, exchange -> serve(exchange, false));
        server.createContext(SLOW_PATH, exchange -> serve(exchange, true));
        server.start();
    }

    /** Starts the server on the port (0: any free one). */
    public static UpdateServer start(Context context, int port) throws Exception {
        return new UpdateServer(context, port);
    }

    /**
     * The start's host action {"host":"update-server","port":N}: starts the server (kept until the
     * process ends) and prints its package's hashes. Returns false for any other action.
     */
    public static boolean host(Context context, Map<String, ?> action) throws Exception {
        if (!"update-server".equals(action.get("host"))) {
            return false;
        }
        // A missing or non-numeric port falls back to 0, meaning any free port.
        int port = action.get("port") instanceof Number ? ((Number) action.get("port")).intValue() : 0;
        UpdateServer server = start(context, port);
        System.out.println("update server " + server.url(PACKAGE_PATH) + " apk_sha256 " + server.apkSha256
                + " signing_certificate_sha256 " + server.certificateSha256);
        return true;
    }

    public String url(String path) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The version info of the served package, downloaded from path, as Dart gives it. */
    public Map<String, Object> versionInfo(String path) {
        Map<String, Object> info = new LinkedHashMap<>();
        // Build 2 and "1.0.1" are the version the served package carries.
        info.put("build_number", 2);
        info.put("version", "1.0.1");
        info.put("apk_sha256", apkSha256);
        info.put("signing_certificate_sha256", certificateSha256);
        info.put("download_url", url(path));
        return info;
    }

    /** Lets the held slow download go on. */
    public void release() {
        released.countDown();
    }

    @Override
    public void close() {
        // The release comes first, so a held slow download does not keep its handler waiting up to
        // 60 s.
        release();
        server.stop(0);
    }

    private void serve(HttpExchange exchange, boolean slow) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        // The full length is announced up front, so a slow client sees a partial body until
        // release.
        exchange.sendResponseHeaders(200, apk.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // The slow path sends 1024 bytes first and the rest after release().
            int first = slow ? 1024 : apk.length;
            out.write(apk, 0, first);
            out.flush();
            if (slow) {
                // await returns false after 60 s. The rest is written either way.
                released.await(60, TimeUnit.SECONDS);
                out.write(apk, first, apk.length - first);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the server thread.
            Thread.currentThread().interrupt();
        } catch (IOException closedByTheApp) {
            // a cancelled download closes its connection
        }
    }

    private static String sha256(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            // Each byte becomes two lowercase hex digits (-1 prints as ff), giving 64 characters
            // for SHA-256.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
