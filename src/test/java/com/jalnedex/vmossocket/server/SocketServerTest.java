/*
 * Exercises the local-socket server started through SocketSubsidiary with two kinds of client.
 * RawClient speaks the length-prefixed frames by hand, and client() builds a library client on
 * SocketClientManager. Every test reads which names the server knows through the shared
 * ServerConnectManager singleton. tearDown closes every client and the server, so each test opens
 * its own socket name and leaves nothing bound behind it.
 */
package com.jalnedex.vmossocket.server;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.HandlerThread;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnedex.vmossocket.Await;
import com.jalnedex.vmossocket.ReceiverListener;
import com.jalnedex.vmossocket.SocketManagerListener;
import com.jalnedex.vmossocket.SocketSubsidiary;
import com.jalnedex.vmossocket.bean.SocketBean;
import com.jalnedex.vmossocket.client.SocketClientManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SocketServerTest {

    /**
     * Process-wide singleton: registrations from one test are visible to the next until the owning
     * clients and server are closed in tearDown.
     */
    private final ServerConnectManager connects = ServerConnectManager.getInstance();
    /**
     * Filled by client() before it waits, so a client whose registration times out is still closed
     * in tearDown.
     */
    private final List<SocketManagerListener> clients = new ArrayList<>();
    private SocketManagerListener server;

    @After
    public void tearDown() {
        for (SocketManagerListener client : clients) {
            client.close();
        }
        if (server != null) {
            server.close();
        }
    }

    /** A client speaking the wire format by hand: "length\njson" frames; a null-action frame at end of stream. */
    private static class RawClient {
        final LocalSocket socket = new LocalSocket();
        /**
         * Filled only by the reader thread; its last entry is always an empty JsonObject marking
         * end of stream or a read/parse failure.
         */
        final LinkedBlockingQueue<JsonObject> frames = new LinkedBlockingQueue<>();
        Writer out;

        RawClient(String name) throws IOException {
            socket.connect(new LocalSocketAddress(name));
            out = new OutputStreamWriter(socket.getOutputStream());
            final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Each frame is a decimal length line, then exactly that many chars. The inner loop
            // keeps reading because one read may return fewer chars than asked. For example
            // "13\n{"action":-1}" yields a 13-char body.
            new Thread(() -> {
                try {
                    for (String size; (size = in.readLine()) != null; ) {
                        char[] body = new char[Integer.parseInt(size)];
                        for (int n = 0; n < body.length; ) {
                            n += in.read(body, n, body.length - n);
                        }
                        frames.put(JsonParser.parseString(new String(body)).getAsJsonObject());
                    }
                } catch (Exception ignored) {
                }
                // add rather than put because the queue is unbounded; the marker has no "action",
                // so next() hands it to any caller.
                frames.add(new JsonObject());
            }).start();
        }

        /**
         * Frames with a different action are dropped, and each wait lasts up to 10 s. A test
         * passing an action it never expects, such as -99, therefore waits only for the
         * end-of-stream marker, which it checks with has("action").
         */
        JsonObject next(int action) throws InterruptedException {
            for (JsonObject frame; (frame = frames.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (!frame.has("action") || frame.get("action").getAsInt() == action) {
                    return frame;
                }
            }
            throw new AssertionError("no frame with action " + action);
        }

        /**
         * action_id always equals action and sendTarget is fixed. The "data" member is left out
         * when data is null. The length prefix is json.length() in chars, the same unit the reader
         * counts.
         */
        void send(int action, int method, String connectName, String data) throws IOException {
            String json = "{\"action\":" + action + ",\"action_id\":" + action + ",\"method\":" + method
                    + ",\"isGSON\":true,\"connectName\":\"" + connectName + "\",\"sendTarget\":\"server_socket_name\""
                    + (data == null ? "" : ",\"data\":\"" + data + "\"") + "}";
            out.write(json.length() + "\n" + json);
            out.flush();
        }
    }

    /**
     * Waits up to 8 s for the server to list the name, so a caller can address this client as soon
     * as the helper returns.
     */
    private SocketManagerListener client(String name, String socketName) throws Exception {
        SocketManagerListener client = SocketSubsidiary.getInstance().startClient(new SocketClientManager(), name, false, socketName);
        clients.add(client);
        Await.until(name + " registered", 8000, () -> connects.isSocketServerConnect(name));
        return client;
    }

    @Test
    public void serverLearnsNamesSendsHeartbeatsListsAndClosesClients() throws Exception {
        // Robolectric empties background loopers after each test: start a live heartbeat thread.
        HandlerThread stale = ReflectionHelpers.getField(connects, "mHandlerThread");
        if (stale != null) {
            stale.quit();
            stale.join(1000);
        }
        server = SocketSubsidiary.getInstance().startServer(false, "server_socket");
        assertTrue(server.isSocketClose());

        RawClient raw = new RawClient("server_socket");
        // The first frame from the server carries action -1 and a temporary name in sendTarget.
        // Replying with action -1 on that name and data "raw" makes the server register the
        // connection as "raw".
        JsonObject hello = raw.next(-1);
        String tempName = hello.get("sendTarget").getAsString();
        assertTrue(tempName.startsWith("socket_temp_tag_"));
        raw.send(-1, 2, tempName, "raw");
        Await.until("raw registered", 5000, () -> connects.isSocketServerConnect("raw"));
        client("other", "server_socket");

        // With only "raw" and "other" registered, the -4 reply's data is exactly "other", so the
        // asking client is not in the list.
        raw.send(-4, 1, "raw", null);
        assertEquals("other", raw.next(-4).get("data").getAsString());
        // Start of the idle time the heartbeat check measures.
        long lastSend = System.currentTimeMillis();

        // A heartbeat goes to a connection idle for over 6 s, on the 3 s tick.
        Thread.sleep(Math.max(0, lastSend + 6500 - System.currentTimeMillis()));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        JsonObject beat = raw.next(-2);
        assertEquals("raw", beat.get("sendTarget").getAsString());

        // After -3 the server ends the stream, so next(-99) returns the marker. Only "raw" is
        // unregistered; "other" keeps its connection.
        raw.send(-3, 0, "raw", null);
        assertFalse(raw.next(-99).has("action"));
        assertFalse(connects.isSocketServerConnect("raw"));
        assertTrue(connects.isSocketServerConnect("other"));

        // Closing the server drops the remaining registration and unbinds the name, so a fresh
        // connect must throw IOException.
        server.close();
        assertFalse(connects.isSocketServerConnect("other"));
        try {
            new LocalSocket().connect(new LocalSocketAddress("server_socket"));
            fail("the server still accepts after close");
        } catch (IOException expected) {
        }
    }

    @Test
    public void clientThatNeverAnswersTheHandshakeIsDropped() throws Exception {
        server = SocketSubsidiary.getInstance().startServer(false, "silent_socket");
        RawClient raw = new RawClient("silent_socket");
        // This client never answers the handshake. The test passes only if the server ends the
        // stream within the 10 s poll that next(-99) allows.
        assertEquals(-1, raw.next(-1).get("action").getAsInt());
        assertFalse("end of stream", raw.next(-99).has("action"));
    }

    @Test
    public void relayPassesAMessageToTheClientNamedAsTarget() throws Exception {
        server = SocketSubsidiary.getInstance().startServer(false, "relay_socket");
        SocketManagerListener alice = client("alice", "relay_socket");
        SocketManagerListener bob = client("bob", "relay_socket");
        final LinkedBlockingQueue<SocketBean<String>> got = new LinkedBlockingQueue<>();
        // Bob's listener catches action 20 only; the relayed bean keeps the sender's name in
        // connectName.
        bob.registerAction(20, new ReceiverListener<String>() {
            @Override
            public SocketBean receiver(SocketBean<String> socketBean) {
                got.add(socketBean);
                return null;
            }
        });
        // Longer than one 8192-char read, and not ASCII: frame lengths count chars on both sides.
        StringBuilder text = new StringBuilder();
        // Each append adds 9 chars, so the loop stops after 2223 appends at 20007 chars.
        while (text.length() < 20000) {
            text.append("中文 relay ");
        }
        alice.sendData(20, "bob", text.toString());
        SocketBean<String> bean = got.poll(10, TimeUnit.SECONDS);
        assertNotNull(bean);
        assertEquals(text.toString(), bean.getData());
        assertEquals("alice", bean.getConnectName());
    }

    @Test
    public void serverSendToAnUnknownClientReportsAnError() throws Exception {
        server = SocketSubsidiary.getInstance().startServer(false, "unknown_socket");
        final LinkedBlockingQueue<Exception> errors = new LinkedBlockingQueue<>();
        SocketBean bean = new SocketBean();
        bean.setAction(5);
        bean.setSendTarget("nobody");
        // The error listener is the only channel checked; the exception message must name the
        // unknown target.
        bean.setErrorReceiverListener(errors::add);
        server.sendData(bean);
        assertTrue(errors.poll(1, TimeUnit.SECONDS).getMessage().contains("nobody"));
    }
}
