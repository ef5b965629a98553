/*
 * Sends one exported book JSON file from the app's AppleWatchExports folder to a watch, either
 * entirely over Bluetooth or over Wi-Fi after a Bluetooth handshake returns the watch's LAN
 * endpoint and a session secret. invokeSuspend reads and checks the file and confirms its
 * sourceKey matches the requested book id. When an expected device id is given, it also requires a
 * single matching stored credential. The Wi-Fi branch encrypts with AES-GCM, streams a framed
 * header and ciphertext over the phone's Wi-Fi network and verifies a keyed receipt. Both branches
 * return a statistics map, BleState exposes the live transport and socket, and failures are
 * rethrown unchanged.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.JsonReader;
import android.util.JsonToken;

import com.aldalin.wristtale.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import java.util.Objects;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/**
 * Coroutine body of arity two: invoke builds a fresh copy through create and runs invokeSuspend,
 * which does all its work without suspending and returns the statistics map directly.
 */
public final class BookTransferTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Supplies the file path, book id, expected device id, secret, transport choice and the
     * progress sink used throughout the transfer.
     */
    public final LocalTransferRequest request;
    public final MainActivity activity;

    public BookTransferTask(LocalTransferRequest request, Continuation continuation, MainActivity activity) {
        super(2, continuation);
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new BookTransferTask(this.request, continuation, this.activity);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Unit is passed as the initial result, so the throwOnFailure call at the start of
        // invokeSuspend has nothing to rethrow on a fresh start.
        return ((BookTransferTask) this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            File dir = this.activity.getFilesDir();
            int maxSize = this.request.useWifi ? 50 * 1024 * 1024 : 2 * 1024 * 1024; // 2MB for BLE, 50MB for WiFi
            // Canonical forms resolve symlinks and dot segments, so the parent comparison accepts
            // only files sitting directly inside the export folder, not in subfolders or
            // elsewhere.
            File export = new File(dir, "AppleWatchExports").getCanonicalFile();
            File path = new File(this.request.filePath);
            File file = path.getCanonicalFile();
            if (Objects.equals(file.getParentFile(), export)) {
                String fileName = file.getName();
                if (fileName.endsWith(".json") && file.isFile()) {
                    long fileSize = file.length();
                    // Both bounds are inclusive. For example, on Bluetooth a 2,097,152-byte file
                    // passes and a 2,097,153-byte one does not; an empty file fails too, and every
                    // rejection falls through to the exception at the end.
                    if (1 <= fileSize && fileSize <= maxSize) {
                        // Read the whole export into memory, also if it grew after the size check
                        FileInputStream input = new FileInputStream(file);
                        byte[] payload;
                        try {
                            // Length is read again because the file may have changed since the
                            // size check; the loop below copes with it shrinking or growing.
                            long length = file.length();
                            if (length > Integer.MAX_VALUE) {
                                String message = "File " + file + " is too big (" + length
                                        + " bytes) to fit in memory.";
                                throw new OutOfMemoryError(message);
                            }
                            int size = (int) length;
                            payload = new byte[size];
                            int offset = 0;
                            int remaining = size;
                            while (remaining > 0) {
                                int read = input.read(payload, offset, remaining);
                                // End of stream before the expected size means the file shrank
                                // meanwhile.
                                if (read < 0) {
                                    break;
                                }
                                remaining -= read;
                                offset += read;
                            }
                            // Shrunk file: keep only the bytes actually read.
                            if (remaining > 0) {
                                payload = Arrays.copyOf(payload, offset);
                            } else {
                                // A full buffer may still hide more data, so one probe byte
                                // decides whether the rest must be gathered in 8 KiB chunks.
                                int extra = input.read();
                                if (extra != -1) {
                                    GrowableByteBuffer overflow = new GrowableByteBuffer(8193);
                                    overflow.write(extra);
                                    byte[] chunk = new byte[8192];
                                    for (int read = input.read(chunk); read >= 0; read = input.read(chunk)) {
                                        overflow.write(chunk, 0, read);
                                    }
                                    // A negative sum means int overflow, that is, more than
                                    // Integer.MAX_VALUE bytes in total.
                                    int total = overflow.size() + size;
                                    if (total < 0) {
                                        String message = "File " + file + " is too big to fit in memory.";
                                        throw new OutOfMemoryError(message);
                                    }
                                    byte[] overflowBytes = overflow.getBuffer();
                                    // Grow to the combined size and append the overflow after the
                                    // first size bytes; the overflow buffer is read only up to its
                                    // reported size.
                                    payload = Arrays.copyOf(payload, total);
                                    System.arraycopy(overflowBytes, 0, payload, size, overflow.size());
                                }
                            }
                        } catch (Throwable e) {
                            // Closes the stream with the failure attached and rethrows it; on
                            // success the stream is closed just below. The same pattern guards the
                            // JSON reader, the Bluetooth transport and the socket.
                            try {
                                throw e;
                            } finally {
                                CloseableKt.closeFinally(input, e);
                            }
                        }
                        input.close();

                        // Extract book ID from incoming payload for integrity check
                        String payloadBookId = null;
                        String payloadTitle = "";
                        // The payload must be one top-level JSON object; sourceKey and title must
                        // be strings when present, other members are skipped, and a repeated key
                        // keeps its last value.
                        JsonReader jsonReader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(payload), Charsets.UTF_8));
                        try {
                            jsonReader.beginObject();
                            while (jsonReader.hasNext()) {
                                String name = jsonReader.nextName();
                                if (Objects.equals(name, "sourceKey")) {
                                    if (jsonReader.peek() != JsonToken.STRING) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    payloadBookId = jsonReader.nextString();
                                } else if (Objects.equals(name, "title")) {
                                    if (jsonReader.peek() != JsonToken.STRING) {
                                        throw new IllegalArgumentException("Failed requirement.");
                                    }
                                    payloadTitle = jsonReader.nextString();
                                } else jsonReader.skipValue();

                            }
                            jsonReader.endObject();
                            // Trailing content after the object, or a sourceKey differing from the
                            // requested book id, rejects the export before any device is
                            // contacted.
                            if (jsonReader.peek() != JsonToken.END_DOCUMENT || !Objects.equals(payloadBookId, this.request.bookId)) {
                                throw new IllegalArgumentException("Book identifier does not match the export");
                            }
                        } catch (Throwable e) {
                            try {
                                throw e;
                            } finally {
                                CloseableKt.closeFinally(jsonReader, e);
                            }
                        }
                        jsonReader.close();

                        Credential trustedDevice = null;

                        // Check if we have a trusted device with matching ID
                        if (this.request.expectedId != null) {
                            Context storeContext = this.activity.getApplicationContext();
                            WatchTrustStore store = new WatchTrustStore(storeContext);
                            List trusted;
                            synchronized (WatchTrustStore.LOCK) {
                                trusted = store.load();
                            }
                            // A trusted device is used only when exactly one entry is stored and
                            // its id matches; zero or several entries both end in
                            // TrustException.
                            Credential only = trusted.size() == 1 ? (Credential) trusted.get(0) : null;

                            if (only != null && Objects.equals(IdUtil.toIdString(only.id), this.request.expectedId)) {
                                trustedDevice = only;
                            }
                            if (trustedDevice == null) {
                                throw new TrustException();
                            }
                        }

                        // Cancellation checkpoint before any radio work; a cancelled job throws
                        // here and nothing is sent.
                        JobKt.ensureActive(this.getContext());
                        // First progress report, with zero counts, marks the request phase.
                        this.request.report(new ProgressInfo("requesting", 0, 0), false);

                        if (this.request.useWifi) {
                            long connectStartedNs;
                            DiscoveredLan lan;

                            Context appContext = this.activity.getApplicationContext();

                            LocalTransferRequest request = this.request;

                            ProgressListener listener = new ProgressListener(request, 0);

                            BleTransport bluetooth = new BleTransport(appContext, listener);

                            try {
                                // Publishing the transport in BleState makes it reachable outside
                                // this method while the handshake runs; this branch clears it
                                // again after closing.
                                BleState.transport = bluetooth;
                                JobKt.ensureActive(this.getContext());
                                // Credential precedence: a matched trusted device first, then a
                                // secret that PairingCodes accepts, passed as text, and otherwise
                                // the secret decoded by IdUtil; only the first two modes pass the
                                // title and payload along.
                                if (trustedDevice != null) {
                                    lan = BleTransport.fetchLanAddress(bluetooth, null, null, payloadTitle, payload, trustedDevice, 16);
                                } else if (PairingCodes.isValid(this.request.secret)) {
                                    lan = BleTransport.fetchLanAddress(bluetooth, null, this.request.secret, payloadTitle, payload, null, 32);
                                } else {
                                    lan = BleTransport.fetchLanAddress(bluetooth, IdUtil.decodeSecret(this.request.secret), null, null, null, null, 60);
                                }
                            } catch (Throwable e) {
                                try {
                                    throw e;
                                } finally {
                                    CloseableKt.closeFinally(bluetooth, e);
                                }
                            }

                            bluetooth.close();
                            BleState.transport = null;
                            JobKt.ensureActive(this.getContext());

                            // The endpoint is seven bytes: a version byte that must be 2, four
                            // IPv4 address bytes and a big-endian port.
                            byte[] ip = lan.endpoint;
                            if (ip == null) throw new IllegalStateException("Watch Wi-Fi is unavailable; select Bluetooth instead");
                            if (ip.length != 1 + 4 + 2)
                                throw new IllegalArgumentException("Invalid watch LAN endpoint");
                            if (ip[0] != 2)
                                throw new VersionMismatchException("Update both phone and watch apps for encrypted Wi-Fi transfer");

                            var addr = InetAddress.getByAddress(ArraysKt.copyOfRange(ip, 1, 5));

                            // Masking with 0xffff undoes sign extension: bytes 0xC3 0x50 read as
                            // short -15536 and mask to 50000, while 0x1F 0x90 give 8080.
                            int port = ByteBuffer.wrap(ip, 5, 2).getShort() & 0xffff;
                            // Only site-local IPv4 addresses such as 192.168.x.x are accepted, and
                            // port 0 is rejected.
                            if (!addr.isSiteLocalAddress() || 1 > port || port >= 65536)
                                throw new IllegalArgumentException("Not a local watch address");

                            ConnectivityManager manager = this.activity.getSystemService(ConnectivityManager.class);

                            if(manager == null){
                                throw new IllegalStateException("Network service unavailable");
                            }
                            Network[] allNetworks = manager.getAllNetworks();
                            Network match = null;
                            for (Network network : allNetworks) {
                                NetworkCapabilities cap = manager.getNetworkCapabilities(network);
                                // The first Wi-Fi network found is used so the socket binds to it
                                // rather than to mobile data.
                                if (cap != null && cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                    match = network;
                                    break;
                                }
                            }
                            Network wifi = match;
                            if(wifi == null){
                                throw new IllegalStateException("Phone Wi-Fi is off; use the Bluetooth fallback");
                            }

                            byte[] sessionKey = lan.secret;
                            int bookLen = payload.length;
                            // Checked again here since the payload may have grown after the
                            // earlier size check; 52,428,800 bytes is the inclusive cap.
                            if (1 > bookLen || bookLen >= 52428800 +1) throw new IllegalArgumentException("Book exceeds 50 MiB");
                            // The header is 16 bytes: a big-endian int holding the ciphertext
                            // length, payload plus the 16-byte GCM tag, then a random 12-byte
                            // nonce. For example, a 1,000-byte book gives 1,016.
                            var lenPrefix = ByteBuffer.allocate(12 + 4).putInt(payload.length + 16);
                            byte[] nonce = new byte[12];
                            CryptoConstants.random.nextBytes(nonce);
                            byte[] header = lenPrefix.put(nonce).array();
                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            // Only the first 16 bytes of the derived value are kept, giving an
                            // AES-128 key.
                            byte[] key = Arrays.copyOf(CryptoConstants.deriveKey(sessionKey, CryptoConstants.bookLabel), 16);
                            SecretKeySpec aes = new SecretKeySpec(key, "AES");
                            // Bytes 4 to 15 of the header are exactly the nonce, so the IV travels
                            // in the clear header.
                            byte[] iv = ArraysKt.copyOfRange(header, 12 - 8, 12 + 4);
                            cipher.init(Cipher.ENCRYPT_MODE, aes, new GCMParameterSpec(128, iv));
                            // The whole header, prefixed by the book label, is authenticated as
                            // AAD, so altering the length or nonce makes decryption fail.
                            cipher.updateAAD(ArraysKt.plus(CryptoConstants.bookLabel, header));
                            byte[] encrypted = cipher.doFinal(payload);
                            // prefix becomes the 16-byte header plus the 32-byte SHA-256 of the
                            // ciphertext, 48 bytes in all.
                            byte[] cipherDigest = MessageDigest.getInstance("SHA-256").digest(encrypted);
                            byte[] prefix = ArraysKt.plus(header, cipherDigest);

                            // A value derived from the session key over the header label and
                            // prefix is appended, binding header and digest to this session; the
                            // receipt later covers this whole framed prefix.
                            byte[] framedPrefix = ArraysKt.plus(prefix, CryptoConstants.deriveKey(sessionKey, ArraysKt.plus(CryptoConstants.headerLabel, prefix)));
                            connectStartedNs = System.nanoTime();
                            // The socket comes from the Wi-Fi network's own factory so its traffic
                            // goes over that network.
                            Socket socket = wifi.getSocketFactory().createSocket();

                            long connectMs;
                            int payloadByteCount;
                            long wireMs;
                            try {
                                // Publishing the socket in BleState makes it reachable outside
                                // this method while the transfer runs.
                                BleState.socket = socket;
                                Job connection = BleState.transferJob;

                                // A missing or inactive connection closes the socket so the connect below fails
                                if(connection == null || !connection.isActive()) {
                                    socket.close();
                                }

                                // Connect waits at most 5 seconds; afterwards each read may block
                                // up to 30 seconds.
                                socket.connect(new InetSocketAddress(addr, port), 5000);
                                connectMs = (System.nanoTime() - connectStartedNs) / 1000000;

                                socket.setSoTimeout(30000);
                                long transferStartedNs = System.nanoTime();
                                OutputStream outOutputStream = socket.getOutputStream();
                                BufferedOutputStream out = new BufferedOutputStream(outOutputStream, 32768);
                                var writer = new DataOutputStream(out);
                                // The stream starts with this fixed 4-byte int, then the framed
                                // prefix, then the ciphertext.
                                writer.writeInt(1465142322);
                                writer.write(framedPrefix);

                                try {
                                    // Progress reports are best-effort: any throwable from report
                                    // is swallowed, so a reporting failure cannot abort the
                                    // transfer.
                                    request.report(new ProgressInfo("transferring", 0, encrypted.length), false);
                                } catch (Throwable ignored) {
                                }

                                int position = 0;
                                while(position < encrypted.length) {
                                    // Ciphertext goes out in 32 KiB slices, each flushed before
                                    // progress is reported. For example, 100,016 bytes are sent as
                                    // three 32,768-byte slices and one of 1,712.
                                    int chunk = Math.min(32768, encrypted.length - position);
                                    writer.write(encrypted, position, chunk);
                                    writer.flush();
                                    position += chunk;

                                    try {
                                        request.report(new ProgressInfo("transferring", position, encrypted.length), false);
                                    } catch (Throwable ignored) {
                                    }
                                }

                                try {
                                    request.report(new ProgressInfo("completing", position, encrypted.length), false);
                                } catch (Throwable ignored) {
                                }

                                var inInputStream = socket.getInputStream();

                                DataInputStream in = new DataInputStream(new BufferedInputStream(inInputStream));
                                // The watch must answer with status byte 1 followed by a 32-byte
                                // receipt; any other status, or an early end of stream, fails the
                                // transfer.
                                if (1 != in.readUnsignedByte()) throw new IOException("Watch did not save the book");

                                byte[] receipt = new byte[32];
                                in.readFully(receipt);
                                // The expected receipt is derived from the session key over the
                                // receipt label and the framed prefix, so a match shows the watch
                                // acknowledged this exact header.
                                byte[] receiptDigest = CryptoConstants.deriveKey(sessionKey, ArraysKt.plus(CryptoConstants.receiptLabel, framedPrefix));
                                if (!MessageDigest.isEqual(receipt, receiptDigest)) throw new IOException("Unauthenticated watch receipt");

                                payloadByteCount = payload.length;
                                wireMs = (System.nanoTime() - transferStartedNs) / 1000000;
                            } catch (Throwable e) {
                                try {
                                    throw e;
                                } finally {
                                    CloseableKt.closeFinally(socket, e);
                                }
                            }
                            socket.close();
                            // Statistics count plaintext bytes, and wireMs spans from the first
                            // write until the receipt is checked. For example, 1,000,000 bytes in
                            // 400 ms give 2,500,000 bytes per second, and a 0 ms time divides by
                            // 1.
                            return MapsKt.mapOf(new Pair[]{
                                    new Pair("transport", "wifi"),
                                    new Pair("bytes", payloadByteCount),
                                    new Pair("mtu", 0),
                                    new Pair("scanMs", lan.scanMs),
                                    new Pair("wireMs", wireMs),
                                    new Pair("bytesPerSecond", (payloadByteCount * 1000L) / (wireMs >= 1L ? wireMs : 1L)),
                                    new Pair("retries", 0),
                                    new Pair("connectMs", connectMs)});
                        }

                        // Bluetooth branch, reached only when useWifi is false; the whole payload
                        // goes over the BLE transport.
                        Context appContext = this.activity.getApplicationContext();
                        ProgressListener progress = new ProgressListener(this.request, 1);
                        BleTransport bluetooth = new BleTransport(appContext, progress);

                        SendResult sendResult;
                        try {
                            BleState.transport = bluetooth;
                            JobKt.ensureActive(this.getContext());
                            // use previously paired device if it exists
                            if (trustedDevice != null) {
                                // Same credential precedence as the Wi-Fi handshake; the payload
                                // is always passed, and the title is left out only in the
                                // decoded-secret mode.
                                sendResult = BleTransport.send(bluetooth, payload, null, null, new IgnoredAckListener(1), payloadTitle, trustedDevice, 32);
                            } else if (PairingCodes.isValid(this.request.secret)) {
                                sendResult = BleTransport.send(bluetooth, payload, null, this.request.secret, new IgnoredAckListener(1), payloadTitle, null, 64);
                            } else {
                                sendResult = BleTransport.send(bluetooth, payload, IdUtil.decodeSecret(this.request.secret), null, new IgnoredAckListener(1), null, null, 112);
                            }
                        } catch (Throwable e) {
                            try {
                                throw e;
                            } finally {
                                CloseableKt.closeFinally(bluetooth, e);
                            }
                        }

                        bluetooth.close();
                        // bytesPerSecond uses the same divide-by-at-least-one rule as the Wi-Fi
                        // statistics.
                        Map stats = MapsKt.mapOf(new Pair[]{
                                new Pair("transport", "ble"),
                                new Pair("bytes", sendResult.bytes),
                                new Pair("mtu", sendResult.mtu),
                                new Pair("scanMs", sendResult.scanMs),
                                new Pair("wireMs", sendResult.wireMs),
                                new Pair("bytesPerSecond", (sendResult.bytes * 1000L) / (sendResult.wireMs >= 1L ? sendResult.wireMs : 1L)),
                                new Pair("retries", sendResult.retries)
                        });
                        return stats;
                    }
                }
            }

            // Reached when the file is not directly in the export folder, is not a regular .json
            // file, or its size lies outside 1 to maxSize.
            throw new IllegalArgumentException("Invalid BLE export");
        } catch (Throwable e) {
            // Rethrows the original throwable unchanged, checked ones such as IOException
            // included, since invokeSuspend cannot declare them.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
