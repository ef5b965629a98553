// Stand-in for the watch app's encrypted Wi-Fi receiver, with the network between phone and
// watch. The watch's test host is a network namespace on this machine, "wt-watch", joined to it by a
// veth pair: 10.213.7.1 on this side ("wt-phone"), 10.213.7.2 in the namespace, a private LAN of the
// run's own. WatchRelay listens on 10.213.7.2 inside the namespace and passes connections to this
// receiver, which listens on 10.213.7.1: it reads the prefix and the ciphertext, decrypts them with
// the session key the Bluetooth LE side agreed, keeps the book and answers the receipt. The
// watch's Bluetooth LE side gives 10.213.7.2 and the relay's port as its LAN endpoint. The phone's
// Wi-Fi network is one that Robolectric's connectivity shadows are given.
package com.aldalin.wristtale;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.CryptoConstants;

public final class WifiWatch implements AutoCloseable {
    public static final String NAMESPACE = "wt-watch";
    public static final String PHONE_SIDE = "wt-phone";
    public static final String PHONE_ADDRESS = "10.213.7.1";
    public static final String WATCH_ADDRESS = "10.213.7.2";

    private final BleWatch watch;
    private final ServerSocket receiver;
    private final Process relay;
    /** Stops the receiver after the prefix. */
    final HoldPoint afterPrefix = new HoldPoint();
    /** The phone closed the connection before the watch answered. */
    public volatile boolean closedByPhone;

    private WifiWatch(BleWatch watch, ServerSocket receiver, Process relay) {
        this.watch = watch;
        this.receiver = receiver;
        this.relay = relay;
    }

    /**
     * Makes the watch's test host (if this machine does not have it yet), starts the relay in it and
     * the receiver here, gives the phone a Wi-Fi network, and has the watch announce its endpoint.
     */
    public static WifiWatch start(Context context, BleWatch watch) throws IOException, InterruptedException {
        makeTestHost();
        // Bound to the phone end of the pair, so the test host must exist first. Port 0 takes any
        // free port.
        ServerSocket receiver = new ServerSocket(0, 8, InetAddress.getByName(PHONE_ADDRESS));
        String java = System.getProperty("java.home") + "/bin/java";
        // The relay runs inside the namespace from the test classes. Its standard input stays open
        // while this process holds it, and the relay exits once it closes.
        Process relay = new ProcessBuilder("ip", "netns", "exec", NAMESPACE, java, "-cp", new File("target/test-classes").getAbsolutePath(),
                WatchRelay.class.getName(), WATCH_ADDRESS, "0", PHONE_ADDRESS, String.valueOf(receiver.getLocalPort()))
                .redirectErrorStream(true).start();
        // The relay's first line is "listening <port>". Anything else, or no line at all, means it
        // failed.
        String line = new BufferedReader(new InputStreamReader(relay.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null || !line.startsWith("listening ")) {
            relay.destroy();
            receiver.close();
            throw new IOException("The watch's relay did not start: " + line);
        }
        int port = Integer.parseInt(line.substring("listening ".length()).trim());
        WifiWatch wifi = new WifiWatch(watch, receiver, relay);
        Thread accept = new Thread(wifi::serve, "wifi-watch");
        accept.setDaemon(true);
        accept.start();
        joinWifi(context);
        // Seven bytes: 2, the four IPv4 bytes of the watch address, then the relay port as two
        // big-endian bytes. For example, port 8080 gives 2,10,213,7,2,0x1F,0x90.
        watch.lanEndpoint = ByteBuffer.allocate(7).put((byte) 2).put(InetAddress.getByName(WATCH_ADDRESS).getAddress())
                .putShort((short) port).array();
        return wifi;
    }

    /** The namespace and the veth pair; each step only where it is missing. Needs root (CI and this machine run as root). */
    static synchronized void makeTestHost() throws IOException, InterruptedException {
        if (run("ip", "netns", "list").contains(NAMESPACE)) {
            // A route through wt-phone means the pair is already up and addressed.
            if (run("ip", "route", "get", WATCH_ADDRESS).contains("dev " + PHONE_SIDE)) {
                return;
            }
        } else {
            must("ip", "netns", "add", NAMESPACE);
        }
        if (!run("ip", "-o", "link", "show").contains(" " + PHONE_SIDE + "@")) {
            must("ip", "link", "add", PHONE_SIDE, "type", "veth", "peer", "name", NAMESPACE, "netns", NAMESPACE);
        }
        // Uses run, not must, because the address may already be there and adding it again fails.
        // A /30 holds four addresses, .0 to .3, so .1 and .2 are the only hosts on this link.
        run("ip", "addr", "add", PHONE_ADDRESS + "/30", "dev", PHONE_SIDE);
        must("ip", "link", "set", PHONE_SIDE, "up");
        run("ip", "-n", NAMESPACE, "addr", "add", WATCH_ADDRESS + "/30", "dev", NAMESPACE);
        must("ip", "-n", NAMESPACE, "link", "set", NAMESPACE, "up");
        must("ip", "-n", NAMESPACE, "link", "set", "lo", "up");
        // Never send to that address unless it is the namespace's end of the pair.
        if (!run("ip", "route", "get", WATCH_ADDRESS).contains("dev " + PHONE_SIDE)) {
            throw new IOException("The watch's test host could not be made (needs root and iproute2)");
        }
    }

    private static void must(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + out.trim());
        }
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    /** A connected Wi-Fi network in the phone's ConnectivityManager. */
    static void joinWifi(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // Both the NetworkInfo and the capabilities report Wi-Fi and connected.
        Network network = ShadowNetwork.newInstance(7213);
        shadowOf(manager).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(manager).setNetworkCapabilities(network, capabilities);
    }

    private void serve() {
        // One connection at a time. A failure ends only that connection, and close() ends the
        // loop.
        while (!receiver.isClosed()) {
            try (Socket phone = receiver.accept()) {
                receive(phone);
            } catch (IOException | GeneralSecurityException ignored) {
            }
        }
    }

    /** One stream: the magic "WTL2", the 80-byte prefix, the ciphertext; answers 1 and the 32-byte receipt. */
    private void receive(Socket phone) throws IOException, GeneralSecurityException {
        phone.setSoTimeout(30_000);
        DataInputStream in = new DataInputStream(phone.getInputStream());
        byte[] key = watch.sessionKey();
        // Without a session key, or with another magic, the connection is dropped without an
        // answer.
        if (in.readInt() != 0x57544C32 || key == null) {
            return;
        }
        byte[] prefix = new byte[80];
        in.readFully(prefix);
        // Prefix layout: bytes 0–3 hold the ciphertext length, 4–15 the GCM nonce, 16–47 the
        // SHA-256 of the ciphertext, and 48–79 this tag over bytes 0–47.
        byte[] tag = CryptoConstants.deriveKey(key, BleWatch.concat(CryptoConstants.headerLabel, Arrays.copyOf(prefix, 48)));
        if (!MessageDigest.isEqual(tag, Arrays.copyOfRange(prefix, 48, 80))) {
            return;
        }
        // Tests can hold the receiver here, after the prefix checked out and before the ciphertext
        // is read.
        afterPrefix.pass();
        // The length comes from the first four bytes, big-endian.
        byte[] sealed = new byte[ByteBuffer.wrap(prefix).getInt()];
        try {
            in.readFully(sealed);
            // The phone now waits for the receipt; an end of stream means it went away.
            phone.setSoTimeout(200);
            // A timeout means the phone is still connected and waiting. An end of stream marks it
            // as closed by the phone.
            if (in.read() < 0) {
                throw new EOFException();
            }
        } catch (SocketTimeoutException waiting) {
            phone.setSoTimeout(30_000);
        } catch (IOException e) {
            closedByPhone = true;
            return;
        }
        if (!MessageDigest.isEqual(BleWatch.sha256(sealed), Arrays.copyOfRange(prefix, 16, 48))) {
            return;
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The AES key is the first 16 bytes of the derived book key.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(CryptoConstants.deriveKey(key, CryptoConstants.bookLabel), 16), "AES"),
                new GCMParameterSpec(128, Arrays.copyOfRange(prefix, 4, 16)));
        // The first 16 prefix bytes, length and nonce, are bound into the GCM tag as associated
        // data.
        cipher.updateAAD(BleWatch.concat(CryptoConstants.bookLabel, Arrays.copyOf(prefix, 16)));
        byte[] book = cipher.doFinal(sealed);
        // The receipt covers the whole 80-byte prefix.
        byte[] receipt = CryptoConstants.deriveKey(key, BleWatch.concat(CryptoConstants.receiptLabel, prefix));
        if (watch.forgeReceipt) {
            // One flipped bit, so the phone's receipt check fails.
            receipt[0] ^= 1;
        }
        OutputStream out = phone.getOutputStream();
        out.write(1);
        out.write(receipt);
        out.flush();
        // The book is handed over only after the receipt is sent.
        watch.imported(book);
    }

    @Override
    public void close() throws IOException {
        // Closing the socket makes accept fail and ends the serve loop.
        receiver.close();
        relay.destroy();
    }
}
