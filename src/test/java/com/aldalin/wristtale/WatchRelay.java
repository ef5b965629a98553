// Stand-in for the watch's network presence on its Wi-Fi: a program run inside the watch's test host
// (the network namespace WifiWatch makes) that listens on the watch's LAN address and passes each
// connection through to the watch stand-in's receiver on the other end of the veth pair. It exits
// when its standard input closes (the test run that started it is gone) or after ten minutes.
package com.aldalin.wristtale;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class WatchRelay {
    private WatchRelay() {
    }

    /** Arguments: listen address, listen port (0: any), receiver address, receiver port. */
    public static void main(String[] args) throws IOException {
        // Binds to the given address only, with a backlog of 8. The port it got is printed below.
        ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 8, InetAddress.getByName(args[0]));
        String upstream = args[2];
        int upstreamPort = Integer.parseInt(args[3]);
        Thread stop = new Thread(() -> {
            try {
                while (System.in.read() >= 0) {
                    // Nothing is sent on standard input; it only tells that the caller is alive.
                }
            } catch (IOException ignored) {
            }
            System.exit(0);
        });
        stop.setDaemon(true);
        stop.start();
        Thread limit = new Thread(() -> {
            try {
                Thread.sleep(10 * 60_000L);
            } catch (InterruptedException ignored) {
            }
            System.exit(0);
        });
        limit.setDaemon(true);
        limit.start();
        // WifiWatch reads this first line for the port, so it is printed and flushed before any
        // connection is taken.
        System.out.println("listening " + server.getLocalPort());
        System.out.flush();
        while (true) {
            Socket phone = server.accept();
            Socket watch = new Socket(upstream, upstreamPort);
            // One thread per direction, so either side can send while the other is waiting.
            pipe(phone, watch);
            pipe(watch, phone);
        }
    }

    private static void pipe(Socket from, Socket to) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[32768];
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    // Flushed at every chunk so the short prefix and receipt pass without waiting
                    // for more data.
                    out.flush();
                }
            } catch (IOException ignored) {
            } finally {
                // Closing both sockets also ends the thread of the other direction, whose read
                // then fails.
                try {
                    from.close();
                    to.close();
                } catch (IOException ignored) {
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
