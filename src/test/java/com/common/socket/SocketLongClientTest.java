/*
 * Drives the SocketLongClient singleton against an EngineStandIn framed peer, checking through a
 * Recorder that each sendData overload gets its text echoed back with an ok: prefix. It also
 * checks that the peer closing is reported as a break, and that a send while disconnected reports
 * an error and then connects. Recorder turns every callback into a prefixed string on a queue.
 * next skips queued events until one with the wanted prefix arrives, so events of other kinds
 * never fail an assertion.
 */
package com.common.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.EngineStandIn;

@RunWith(RobolectricTestRunner.class)
public class SocketLongClientTest {

    static class Recorder extends SocketViewCallBack {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        View view;

        @Override
        public void addView(View view) {
            this.view = view;
        }

        @Override
        public void connectSuc() {
            events.add("connected");
        }

        @Override
        public void connectBreak() {
            events.add("break");
        }

        @Override
        public void Error(String str) {
            events.add("error:" + str);
        }

        @Override
        public void getData(String str) {
            events.add("data:" + str);
        }

        /**
         * Returns the first event that starts with prefix and discards the others; it returns null
         * after 5 s with no event, so a missing callback fails the assertEquals instead of
         * hanging.
         */
        String next(String prefix) throws InterruptedException {
            while (true) {
                String event = events.poll(5, TimeUnit.SECONDS);
                if (event == null || event.startsWith(prefix)) {
                    return event;
                }
            }
        }
    }

    @Test
    public void sendsEveryFormReadsFramedRepliesAndReconnects() throws Exception {
        // The client is a singleton, so its connection state and listener carry over from the
        // first block into the second.
        SocketLongClient client = SocketLongClient.getinstance();
        Recorder second = new Recorder();
        try (EngineStandIn engine = EngineStandIn.framed("long_client")) {
            Recorder recorder = new Recorder();
            View view = new View(RuntimeEnvironment.getApplication());
            client.setConnectionListener(recorder, view);
            assertSame(view, recorder.view);
            client.connect("long_client");
            assertEquals("connected", recorder.next("connected"));

            client.sendData("hello");
            assertEquals("data:ok:hello", recorder.next("data:"));
            client.sendData("url/", "body");
            assertEquals("data:ok:url/body", recorder.next("data:"));

            // A 120-character run of x, built by replacing the NULs of a fresh char array, must
            // come back whole; the reply goes to second, the listener given to this overload.
            client.sendData(String.valueOf(new char[120]).replace('\0', 'x'), second);
            assertEquals("data:ok:" + String.valueOf(new char[120]).replace('\0', 'x'), second.next("data:"));
            client.sendData("a/", "b", second);
            assertEquals("data:ok:a/b", second.next("data:"));
        }
        // The engine closing the connection is reported.
        assertEquals("break", second.next("break"));

        // A send while the connection is down reports the error and connects again.
        Recorder recorder = new Recorder();
        client.setConnectionListener(recorder);
        client.connect("long_late");
        try (EngineStandIn engine = EngineStandIn.framed("long_late")) {
            client.sendData("lost");
            assertEquals("error:没有连接服务器", recorder.next("error:"));
            assertEquals("connected", recorder.next("connected"));
            client.sendData("again");
            assertEquals("data:ok:again", recorder.next("data:"));
            client.socketColse();
            // A failed connect leaves nothing behind that stops the next one.
            client.connect("long_gone");
            client.connect("long_late");
            assertEquals("connected", recorder.next("connected"));
            client.socketColse();
        }
    }
}
