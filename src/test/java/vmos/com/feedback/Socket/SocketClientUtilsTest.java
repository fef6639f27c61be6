/*
 * Tests the app's two socket clients against EngineStandIn, opened in try-with-resources so it
 * closes when each block ends. SocketClientUtils is a singleton whose callback client() replaces,
 * and SocketLongClient is shared through getinstance. Both callbacks push replies and breaks into
 * one events queue, which the tests poll with timeouts. The engine answers each message with "ok:"
 * plus the message and records what it received for waitFor.
 */
package vmos.com.feedback.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.EngineStandIn;
import vmos.com.feedback.utils.Constant;

@RunWith(RobolectricTestRunner.class)
public class SocketClientUtilsTest {

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    /**
     * The instance is shared, so each call replaces the listener set by an earlier test.
     */
    private SocketClientUtils client() {
        SocketClientUtils client = SocketClientUtils.getInstance();
        client.setConnectionListener(new SocketCallBack() {
            @Override
            public void connectSuc() {
            }

            @Override
            public void connectBreak() {
                events.add("break");
            }

            @Override
            public void getData(String s) {
                events.add(s);
            }
        });
        return client;
    }

    private static void waitFor(EngineStandIn engine, String message) throws InterruptedException {
        // Checks up to 50 times at 100 ms, about 5 s, and then asserts with the received list in
        // the message.
        for (int i = 0; i < 50 && !engine.received().contains(message); i++) {
            Thread.sleep(100);
        }
        assertTrue(engine.received() + " lacks " + message, engine.received().contains(message));
    }

    @Test
    public void plainAndBigExchangesReachTheEngine() throws Exception {
        try (EngineStandIn engine = EngineStandIn.plain(Constant.VIRTUAL)) {
            SocketClientUtils client = client();
            client.sendData("hello");
            assertEquals("ok:hello", events.poll(5, TimeUnit.SECONDS));
            client.LogSockete("boom");
            // LogSockete sends the text behind Constant.SOCKETLOG, and the engine echoes the whole
            // prefixed string.
            assertEquals("ok:" + Constant.SOCKETLOG + "boom", events.poll(5, TimeUnit.SECONDS));

            String big = new String(new char[20000]).replace('\0', 'b');
            client.sendBigData(big);
            assertEquals("ok:" + big, events.poll(10, TimeUnit.SECONDS));
            // Index 2 follows "hello" and the log line. The engine sees Constant.Big before the
            // payload, but the echo carries the payload alone.
            assertEquals(Constant.Big + big, engine.received().get(2));

            // The int form gets no reply check here; the engine must simply record "7".
            client.sendData(7);
            waitFor(engine, "7");
        }
    }

    @Test
    public void withoutTheEngineTheConnectionBreaks() throws Exception {
        client().sendData(1);
        // With nothing listening the send ends in connectBreak within 5 s.
        assertEquals("break", events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void theLongClientIsSharedAndTalksToTheEngine() throws Exception {
        SocketLongClient client = SocketLongClient.getinstance();
        assertSame(client, SocketLongClient.getinstance());
        com.common.socket.SocketCallBack callBack = new com.common.socket.SocketCallBack() {
            @Override
            public void connectSuc() {
                events.add("connected");
            }

            @Override
            public void connectBreak() {
                events.add("break");
            }

            @Override
            public void getData(String str) {
                events.add(str);
            }
        };
        client.setConnectionListener(callBack);
        // a first attempt before the engine is up fails; a later connect still connects
        client.connect(Constant.LOONG_SOCKET_NAME);
        assertEquals("break", events.poll(5, TimeUnit.SECONDS));
        try (EngineStandIn engine = EngineStandIn.framed(Constant.LOONG_SOCKET_NAME)) {
            client.connect(Constant.LOONG_SOCKET_NAME);
            assertEquals("connected", events.poll(5, TimeUnit.SECONDS));
            // This overload takes its callback directly, so the reply reaches events through that
            // callback.
            client.sendData("ping", callBack);
            assertEquals("ok:ping", events.poll(5, TimeUnit.SECONDS));
        }
        // the engine going away is reported
        assertEquals("break", events.poll(5, TimeUnit.SECONDS));
    }
}
