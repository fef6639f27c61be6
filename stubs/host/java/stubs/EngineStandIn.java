/*
 * Stand-in for the engine behind the "virtual" local socket and the long connection: a host
 * program that cannot be had here. It listens on a local socket name and answers every message
 * it receives with "ok:" and the message, in the format of the client that talks to it:
 * - plain (SocketClientUtils on "virtual"): the reply as it is; a message that starts with "Big"
 *   is answered with "BigIdentifier" and the reply's length, and the reply itself goes out on the
 *   client's next connection, once that connection has sent the data again;
 * - framed (SocketLongClient): one digit giving the width of the length, the length, the reply.
 */
package stubs;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EngineStandIn implements Closeable {

    private final LocalServerSocket server;
    private final boolean framed;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final List<LocalSocket> clients = Collections.synchronizedList(new ArrayList<>());
    private volatile String pendingBig;

    private EngineStandIn(String name, boolean framed) throws IOException {
        this.server = new LocalServerSocket(name);
        this.framed = framed;
        Thread accept = new Thread(this::acceptLoop, "engine-" + name);
        accept.setDaemon(true);
        accept.start();
    }

    /** The engine on the "virtual" socket that SocketClientUtils talks to. */
    public static EngineStandIn plain(String name) throws IOException {
        return new EngineStandIn(name, false);
    }

    /** The engine end of a long connection, answering in frames. */
    public static EngineStandIn framed(String name) throws IOException {
        return new EngineStandIn(name, true);
    }

    public static String reply(String message) {
        return "ok:" + message;
    }

    /** Every message received so far, in order. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    private void acceptLoop() {
        while (true) {
            LocalSocket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            clients.add(socket);
            Thread client = new Thread(() -> serve(socket), "engine-client");
            client.setDaemon(true);
            client.start();
        }
    }

    private void serve(LocalSocket socket) {
        try (InputStream in = socket.getInputStream()) {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            Writer writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String big = pendingBig;
            pendingBig = null;
            while (true) {
                String message = big != null ? readChars(reader, big.length() - reply("").length())
                        : readMessage(in, reader);
                if (message == null) {
                    return;
                }
                received.add(message);
                String answer;
                if (big != null) {
                    answer = big;
                    big = null;
                } else if (!framed && message.startsWith("Big")) {
                    pendingBig = reply(message.substring(3));
                    answer = "BigIdentifier" + pendingBig.length();
                } else {
                    answer = reply(message);
                }
                if (framed) {
                    String length = String.valueOf(answer.length());
                    answer = length.length() + length + answer;
                }
                writer.write(answer);
                writer.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** What the client has sent in one go: a blocking read, then whatever follows within 100 ms. */
    private static String readMessage(InputStream in, Reader reader) throws IOException {
        char[] buffer = new char[8192];
        int n = reader.read(buffer);
        if (n < 0) {
            return null;
        }
        StringBuilder message = new StringBuilder().append(buffer, 0, n);
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return message.toString();
            }
            if (in.available() <= 0 && !reader.ready()) {
                return message.toString();
            }
            n = reader.read(buffer);
            if (n < 0) {
                return message.toString();
            }
            message.append(buffer, 0, n);
        }
    }

    private static String readChars(Reader reader, int length) throws IOException {
        StringBuilder message = new StringBuilder();
        char[] buffer = new char[8192];
        while (message.length() < length) {
            int n = reader.read(buffer, 0, Math.min(buffer.length, length - message.length()));
            if (n < 0) {
                return null;
            }
            message.append(buffer, 0, n);
        }
        return message.toString();
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (clients) {
            for (LocalSocket client : clients) {
                client.close();
            }
        }
    }
}
