/*
 * Runs a SocketSubsidiary server and a client named named_client on the client_socket endpoint. It
 * checks one-way sends, a request answered through getData, a push to an action the client
 * registered, and recovery after an error. setUp waits until the server lists the client as
 * connected; tearDown closes both and waits until the client reports closed. Every received
 * payload goes onto got, polled with 5 s limits. The assertions show that isSocketClose returns
 * true while the connection is up.
 */
package com.jalnedex.vmossocket.client;

import com.jalnedex.vmossocket.Await;
import com.jalnedex.vmossocket.ReceiverListener;
import com.jalnedex.vmossocket.SocketManagerListener;
import com.jalnedex.vmossocket.SocketSubsidiary;
import com.jalnedex.vmossocket.bean.SocketBean;
import com.jalnedex.vmossocket.server.ServerConnectManager;
import com.jalnedex.vmossocket.server.SocketServerConnect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

    /**
     * Payload object used to check that both fields survive the trip in either direction.
     */
    public static class Point {
        String name;
        int x;

        Point(String name, int x) {
            this.name = name;
            this.x = x;
        }
    }

    private final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();
    private SocketManagerListener server;
    private SocketManagerListener client;

    /** Puts what arrives on the queue (the library reads T only from a class implementing ReceiverListener<T> itself). */
    private class Collect implements ReceiverListener<String> {
        @Override
        public SocketBean receiver(SocketBean<String> socketBean) {
            // Action-only messages carry no data, so the action number is queued instead; that is
            // how sendAction(8) shows up as 8.
            got.add(socketBean.getData() == null ? socketBean.getAction() : socketBean.getData());
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = SocketSubsidiary.getInstance().startServer(false, "client_socket");
        client = SocketSubsidiary.getInstance().startClient("named_client", false, "client_socket");
        // true right after startClient; tearDown waits for it to turn false.
        assertTrue(client.isSocketClose());
        Await.until("handshake", 5000, () -> ServerConnectManager.getInstance().isSocketServerConnect("named_client"));
    }

    @After
    public void tearDown() throws Exception {
        client.close();
        server.close();
        Await.until("client closed", 5000, () -> !client.isSocketClose());
    }

    @Test
    public void clientSendsGetsAndReceivesPushes() throws Exception {
        server.registerAction(7, new ReceiverListener<Point>() {
            @Override
            public SocketBean receiver(SocketBean<Point> socketBean) {
                got.add(socketBean.getData());
                return null;
            }
        });
        server.registerAction(8, new Collect());
        server.registerAction(9, new ReceiverListener<String>() {
            @Override
            public SocketBean receiver(SocketBean<String> socketBean) {
                // The incoming bean is reused as the reply, keeping everything but its data, which
                // becomes a Point although the request carried a String.
                SocketBean reply = socketBean;
                reply.setData(new Point("answer", 9));
                return reply;
            }
        });

        client.sendData(7, new Point("sent", 7));
        Point sent = (Point) got.poll(5, TimeUnit.SECONDS);
        assertEquals("sent", sent.name);
        client.sendAction(8);
        assertEquals(8, got.poll(5, TimeUnit.SECONDS));

        client.getData(9, new ReceiverListener<Point>() {
            @Override
            public SocketBean receiver(SocketBean<Point> socketBean) {
                got.add(socketBean.getData());
                return null;
            }
        });
        Point answer = (Point) got.poll(5, TimeUnit.SECONDS);
        assertEquals("answer", answer.name);
        assertEquals(9, answer.x);

        // registerAction returns true on success; after closeRegisterReceiver the action is no
        // longer listed.
        assertTrue(client.registerAction(10, new Collect()));
        server.sendData(10, "named_client", "push");
        assertEquals("push", got.poll(5, TimeUnit.SECONDS));
        assertTrue(client.isAddRegisterReceiver(10));
        client.closeRegisterReceiver(10);
        assertFalse(client.isAddRegisterReceiver(10));
    }

    @Test
    public void clientReconnectsAfterAnError() throws Exception {
        final LinkedBlockingQueue<Exception> errors = new LinkedBlockingQueue<>();
        client.setSocketRunErrorListener(errors::add);
        // The current connection object is kept so the wait below can tell a fresh connection from
        // it.
        SocketServerConnect before = ServerConnectManager.getInstance().getSocketServerConnect("named_client");

        Exception readError = new Exception("read failed");
        ((SocketClientManager) client).closeSocket(1, readError);
        assertEquals(readError, errors.poll(1, TimeUnit.SECONDS));
        // The close and reconnect wait 3 s on the handler clock, then 1 s of real time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // Await idles the main looper, so the 3 s delay just advanced now runs; the 8 s limit
        // covers the further real-time wait.
        Await.until("a new connection", 8000, () -> {
            SocketServerConnect now = ServerConnectManager.getInstance().getSocketServerConnect("named_client");
            return now != null && now != before;
        });
        // The new connection must be live, and a push to a newly registered action must still
        // arrive.
        assertTrue(client.isSocketClose());
        assertTrue(client.registerAction(11, new Collect()));
        server.sendData(11, "named_client", "again");
        assertNotNull(got.poll(5, TimeUnit.SECONDS));
    }
}
