/*
 * Exercises both roles of the local-socket layer against a hand-written peer. A frame is one digit
 * giving how many length digits follow, then the JSON length, then the JSON; e.g. a 57-character
 * JSON is sent as "2", "57", JSON. The server role publishes its socket name through VMProperUtil,
 * answers GET with REBACK under the same action_id, and can push. The client role reads that name,
 * matches replies to getData listeners, routes pushes to registered actions and copes with split
 * frames. The last test checks that output and the shared filter lose nothing sent right after
 * setup.
 */
package com.common.mysocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.common.utils.VMProperUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Each side runs against a peer that speaks the wire format (a digit, the length, the JSON), as
 * the other process would: both sides share one ReceiverActionFilter per process.
 */
@RunWith(RobolectricTestRunner.class)
public class MySocketTest {

    /**
     * Character reader and writer over one end of a LocalSocket, speaking the same frame format as
     * frame().
     */
    static class Peer {
        final BufferedReader in;
        final Writer out;

        Peer(LocalSocket socket) throws IOException {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            out = new OutputStreamWriter(socket.getOutputStream());
        }

        /** The next frame, passing over the connect notice (action 1). */
        JSONObject read() throws IOException {
            // Only a connect notice in first place is skipped, and only one frame is skipped.
            JSONObject frame = readFrame();
            return frame.getIntValue("action") == SocketProtocol.ACTION_CONTENT_SUCESS ? readFrame() : frame;
        }

        JSONObject readFrame() throws IOException {
            // The first character is the count of length digits, e.g. '3' for a length of 123, so
            // a single digit allows lengths of up to nine digits.
            int digits = in.read() - '0';
            char[] length = new char[digits];
            in.read(length, 0, digits);
            char[] body = new char[Integer.parseInt(new String(length))];
            int n = 0;
            // Loops because one read may return fewer characters than requested; the length counts
            // characters, matching json.length() in frame().
            while (n < body.length) {
                n += in.read(body, n, body.length - n);
            }
            return JSON.parseObject(new String(body));
        }

        void write(int action, long actionId, int method, String data) throws IOException {
            out.write(frame(action, actionId, method, data));
            out.flush();
        }
    }

    static String frame(int action, long actionId, int method, String data) {
        SocketBean<String> bean = new SocketBean<>();
        bean.setAction(action);
        bean.setAction_id(actionId);
        bean.setMethod(method);
        bean.setData(data);
        String json = bean.toString();
        // Example: a 123-character JSON gives "3" + "123" + JSON.
        return String.valueOf(json.length()).length() + "" + json.length() + json;
    }

    @Test
    public void serverPublishesItsNameAnswersGetsAndPushes() throws Exception {
        SocketServiceManager server = SocketServiceManager.Impl.getSocketServiceManager("server");
        server.registerAction(7, new ReceiverListener<String>() {
            @Override
            public SocketBean receiver(SocketBean<String> socketBean) {
                SocketBean<String> reply = new SocketBean<>();
                reply.setData("pong:" + socketBean.getData());
                return reply;
            }
        });
        // init publishes the server's socket name under SOCKET_NAME, which the test reads back to
        // connect.
        assertTrue(server.init());
        String name = VMProperUtil.getConfigProperties(SocketProtocol.SOCKET_NAME);
        assertNotNull(name);

        LocalSocket socket = new LocalSocket();
        socket.connect(new LocalSocketAddress(name));
        Peer client = new Peer(socket);
        // Gives the server's accept thread time to take the connection before the request is sent.
        Thread.sleep(300);
        // A GET with action_id 99 must come back as REBACK with the same id and the listener's
        // data.
        client.write(7, 99, SocketProtocol.SOCKET_METHOD_GET, "ping");
        JSONObject reply = client.read();
        assertEquals(SocketProtocol.SOCKET_METHOD_REBACK, reply.getIntValue("method"));
        assertEquals(99, reply.getLongValue("action_id"));
        assertEquals("pong:ping", reply.getString("data"));

        // sendData pushes a frame for action 8 without any request from the peer.
        server.sendData(8, "push");
        JSONObject push = client.read();
        assertEquals(8, push.getIntValue("action"));
        assertEquals("push", push.getString("data"));
        server.close();
        socket.close();
    }

    @Test
    public void clientFindsTheServerByItsPublishedNameGetsRepliesAndPushes() throws Exception {
        // The client finds its server by this property, so the name is written and the listening
        // socket opened before init.
        VMProperUtil.writeDateToLocalFile(SocketProtocol.SOCKET_NAME, "my_socket_client_test");
        LocalServerSocket serverSocket = new LocalServerSocket("my_socket_client_test");
        SocketServiceManager client = SocketServiceManager.Impl.getSocketServiceManager("client");
        // A role name other than server or client gives null.
        assertNull(SocketServiceManager.Impl.getSocketServiceManager("other"));
        assertTrue(client.init());
        Peer server = new Peer(serverSocket.accept());
        Thread.sleep(300);

        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        // getData sends a GET with its own action_id. The reply must echo that id and use REBACK
        // to reach this listener, which runs on another thread, hence the timed poll.
        client.getData(5, new ReceiverListener<String>() {
            @Override
            public SocketBean receiver(SocketBean<String> socketBean) {
                got.add(socketBean.getData());
                return null;
            }
        });
        JSONObject request = server.read();
        assertEquals(5, request.getIntValue("action"));
        assertEquals(SocketProtocol.SOCKET_METHOD_GET, request.getIntValue("method"));
        server.write(5, request.getLongValue("action_id"), SocketProtocol.SOCKET_METHOD_REBACK, "answer");
        assertEquals("answer", got.poll(5, TimeUnit.SECONDS));

        client.registerAction(6, new ReceiverListener<String>() {
            @Override
            public SocketBean receiver(SocketBean<String> socketBean) {
                got.add("pushed:" + socketBean.getData());
                return null;
            }
        });
        // A SEND for action 6 goes to the listener registered for 6, not to a getData callback.
        server.write(6, 6, SocketProtocol.SOCKET_METHOD_SEND, "news");
        assertEquals("pushed:news", got.poll(5, TimeUnit.SECONDS));
        // the length digits of a frame arriving in two parts
        String split = frame(6, 6, SocketProtocol.SOCKET_METHOD_SEND, "late");
        // The first two characters are the digit count and the first length digit; the rest
        // follows 300 ms later, so the client must wait for the full length before parsing.
        server.out.write(split.substring(0, 2));
        server.out.flush();
        Thread.sleep(300);
        server.out.write(split.substring(2));
        server.out.flush();
        assertEquals("pushed:late", got.poll(5, TimeUnit.SECONDS));

        // sendAction sends a frame carrying only the action; sendData also carries the data.
        client.sendAction(9);
        assertEquals(9, server.read().getIntValue("action"));
        client.sendData(10, "data");
        assertEquals("data", server.read().getString("data"));
        serverSocket.close();
    }

    @Test
    public void framesRightAfterSetupAreNotLost() throws Exception {
        SocketBean<String> bean = new SocketBean<>();
        bean.setAction(4);
        bean.setData("first");
        // The expected bytes, built the same way as frame() but from a bean holding only an action
        // and data.
        String frame = String.valueOf(bean.toString().length()).length() + "" + bean.toString().length() + bean;
        List<ByteArrayOutputStream> written = new ArrayList<>();
        // Twenty fresh streams, each asked to send at once. Each must end up with exactly one
        // whole frame, so a frame sent before the writer is ready is not lost.
        for (int i = 0; i < 20; i++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new SocketOutputStream(out, "t_output").sendAction(bean);
            written.add(out);
        }
        for (ByteArrayOutputStream out : written) {
            // Waits up to 50 × 100 ms = 5 s for the asynchronous write to appear.
            for (int i = 0; i < 50 && out.size() == 0; i++) {
                Thread.sleep(100);
            }
            assertEquals(frame, out.toString());
        }

        SocketBean<String> key = new SocketBean<>();
        key.setAction(3);
        key.setAction_id(3);
        key.setData("now");
        String data = key.toString();
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        ReceiverListener<String> listener = new ReceiverListener<String>() {
            @Override
            public SocketBean receiver(SocketBean<String> socketBean) {
                got.add(socketBean.getData());
                return null;
            }
        };
        // The filter is a static shared by the whole process, so the original is saved and
        // restored in finally for the other tests.
        ReceiverActionFilter shared = ReceiverActionFilter.receiverActionFilter;
        try {
            for (int i = 0; i < 20; i++) {
                // Clearing the static makes getInstance build a new filter each round, so every
                // round tests a fresh setup.
                ReceiverActionFilter.receiverActionFilter = null;
                ReceiverActionFilter filter = ReceiverActionFilter.getInstance("t_filter");
                filter.registerReceiver(key, listener);
                // Data arriving right after registration must still reach the listener; delivery
                // is asynchronous, hence the timed poll.
                filter.onReceiver(data);
                assertEquals("now", got.poll(5, TimeUnit.SECONDS));
            }
        } finally {
            ReceiverActionFilter.receiverActionFilter = shared;
        }
    }
}
