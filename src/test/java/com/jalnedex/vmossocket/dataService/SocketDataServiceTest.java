/*
 * Exercises SocketDataService, which connects on the com.vmos.test channel path and forwards
 * ServiceSocketBean requests to a server there. Requests arrive two ways: intents from
 * SendDataServiceUtil.sendData, answered by broadcasting to the named action, and a bound
 * Messenger, answered on the caller's Handler. The tests use method 0 for a plain send and 1 for a
 * request that gets a reply. Robolectric does not run started intents on its own, so each test
 * takes the next started intent and calls onStartCommand itself. Every test waits with Await until
 * the server lists the channel as connected before sending.
 */
package com.jalnedex.vmossocket.dataService;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Messenger;

import com.jalnedex.vmossocket.Await;
import com.jalnedex.vmossocket.ReceiverListener;
import com.jalnedex.vmossocket.SocketManagerListener;
import com.jalnedex.vmossocket.SocketSubsidiary;
import com.jalnedex.vmossocket.bean.SocketBean;
import com.jalnedex.vmossocket.server.ServerConnectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocketDataServiceTest {

    /**
     * Builds a request whose action_id equals its action; callers override action_id where the
     * pairing matters.
     */
    private static ServiceSocketBean bean(int action, int method, String data) {
        ServiceSocketBean bean = new ServiceSocketBean();
        bean.setAction(action);
        bean.setAction_id(action);
        bean.setMethod(method);
        bean.setData(data);
        return bean;
    }

    /** The data of each plain send to action 40 that reaches the server. */
    private static LinkedBlockingQueue<String> recordSends(SocketManagerListener server) {
        final LinkedBlockingQueue<String> sent = new LinkedBlockingQueue<>();
        server.registerAction(40, new ReceiverListener<String>() {
            @Override
            public SocketBean receiver(SocketBean<String> socketBean) {
                sent.add(socketBean.getData());
                return null;
            }
        });
        return sent;
    }

    @Test
    public void serviceConnectsOnItsChannelThenPassesStartedAndBoundCalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server listens where a channel's client connects (VMOS maps the two paths onto one).
        String path = SocketSubsidiary.getInstance().getConnectPath("com.vmos.test", true);
        SocketManagerListener server = SocketSubsidiary.getInstance().startServer(true, path);
        LinkedBlockingQueue<String> sent = recordSends(server);
        server.registerAction(41, new ReceiverListener<String>() {
            @Override
            public SocketBean receiver(SocketBean<String> socketBean) {
                socketBean.setData("pong " + socketBean.getData());
                return socketBean;
            }
        });

        SocketDataService.startDataSocket(app, "com.vmos.test");
        ServiceController<SocketDataService> controller =
                Robolectric.buildService(SocketDataService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Await.until("channel connected", 5000,
                () -> ServerConnectManager.getInstance().isSocketServerConnect(ServerSocketConnect.VMOS_SERVER_NAME));

        final List<ServiceSocketBean> replies = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each reply arrives as a parcelable ServiceSocketBean under VMOS_DATA.
                replies.add(intent.getParcelableExtra(SocketDataService.VMOS_DATA));
            }
        }, new IntentFilter("back.action"), Context.RECEIVER_NOT_EXPORTED);
        SendDataServiceUtil.sendData(app, bean(40, 0, "hello"), "back.action");
        // The intent queued by sendData is handed over by hand; start ids 2 and 3 continue after
        // the first start.
        controller.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertEquals("hello", sent.poll(5, TimeUnit.SECONDS));
        SendDataServiceUtil.sendData(app, bean(41, 1, "ping"), "back.action");
        controller.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        Await.until("broadcast reply", 5000, () -> replies.size() == 1);
        assertEquals("pong ping", replies.get(0).getData());

        // Registers the service's own onBind result for its component, so bindService below
        // returns that binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SocketDataService.class), controller.get().onBind(new Intent()));
        final Messenger[] service = new Messenger[1];
        SendDataServiceUtil.bindSocketService(app, new BindDataService() {
            @Override
            public void bindServiceSucceed(Messenger messenger) {
                service[0] = messenger;
            }

            @Override
            public void bindServiceFailed() {
            }
        });
        Await.until("bound", 5000, () -> service[0] != null);
        HandlerThread replyThread = new HandlerThread("reply");
        replyThread.start();
        // Replies over the Messenger arrive on this thread's looper, not the main one, and are
        // unpacked with getBindDataReception.
        Handler client = new Handler(replyThread.getLooper(), msg -> replies.add(SendDataServiceUtil.getBindDataReception(msg)));
        ServiceSocketBean get = bean(41, 1, "bound");
        get.setPackageName("com.caller");
        assertTrue(SendDataServiceUtil.bindSendData(service[0], client, get));
        // The reply comes back asynchronously, so the test waits for a second entry instead of
        // checking at once.
        Await.until("messenger reply", 5000, () -> replies.size() == 2);
        assertEquals("pong bound", replies.get(1).getData());

        // Destroying the service, closing the server and quitting the thread free the channel and
        // thread for the next test.
        controller.destroy();
        server.close();
        replyThread.quit();
    }

    /** Starts the service on the test channel, where a server listens, and waits for the connection. */
    private static ServiceController<SocketDataService> startOnChannel(Application app) throws Exception {
        SocketDataService.startDataSocket(app, "com.vmos.test");
        ServiceController<SocketDataService> controller =
                Robolectric.buildService(SocketDataService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Await.until("channel connected", 5000,
                () -> ServerConnectManager.getInstance().isSocketServerConnect(ServerSocketConnect.VMOS_SERVER_NAME));
        return controller;
    }

    @Test
    public void boundRequestsWhoseActionAndIdAddUpAlikeEachGetTheirReply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SocketManagerListener server = SocketSubsidiary.getInstance().startServer(true,
                SocketSubsidiary.getInstance().getConnectPath("com.vmos.test", true));
        // No answer goes out before all three requests are pending.
        final CountDownLatch pending = new CountDownLatch(3);
        // Each call counts down and then blocks until all three have arrived or 5 s pass, so all
        // three requests are outstanding when the replies are built.
        ReceiverListener<String> echo = new ReceiverListener<String>() {
            @Override
            public SocketBean receiver(SocketBean<String> socketBean) {
                pending.countDown();
                try {
                    pending.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                socketBean.setData("re " + socketBean.getData());
                return socketBean;
            }
        };
        server.registerAction(3, echo);
        server.registerAction(5, echo);
        server.registerAction(7, echo);
        ServiceController<SocketDataService> controller = startOnChannel(app);
        Messenger service = new Messenger(controller.get().onBind(new Intent()));
        HandlerThread replyThread = new HandlerThread("reply");
        replyThread.start();
        final List<String> replies = new CopyOnWriteArrayList<>();
        Handler client = new Handler(replyThread.getLooper(), msg -> replies.add(SendDataServiceUtil.getBindDataReception(msg).getData()));
        // 3 + 5 = 5 + 3; a zero action_id stands for the action.
        for (int[] request : new int[][]{{3, 5}, {5, 3}, {7, 0}}) {
            ServiceSocketBean get = bean(request[0], 1, "to " + request[0]);
            get.setAction_id(request[1]);
            get.setPackageName("com.caller");
            assertTrue(SendDataServiceUtil.bindSendData(service, client, get));
        }
        // 8 s leaves room for the echo listener's 5 s wait.
        Await.until("three replies", 8000, () -> replies.size() == 3);
        assertTrue(replies.containsAll(Arrays.asList("re to 3", "re to 5", "re to 7")));

        controller.destroy();
        server.close();
        replyThread.quit();
    }

    @Test
    public void channelStartedAgainAfterItsConnectionClosedConnectsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SocketManagerListener server = SocketSubsidiary.getInstance().startServer(true,
                SocketSubsidiary.getInstance().getConnectPath("com.vmos.test", true));
        LinkedBlockingQueue<String> sent = recordSends(server);
        ServiceController<SocketDataService> controller = startOnChannel(app);
        // The connection reports itself closed, as on a broken pipe.
        ServerSocketConnect.getInstance().getSocketClientManager().closeSocket(0, null);
        // After the close, isSocketClose turns false, the same sense the client test relies on.
        Await.until("connection closed", 5000, () -> !ServerSocketConnect.getInstance().isSocketClose());

        // Starting the same channel again must reconnect, which the send below proves by reaching
        // action 40.
        SocketDataService.startDataSocket(app, "com.vmos.test");
        controller.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        SendDataServiceUtil.sendData(app, bean(40, 0, "again"), "back.action");
        controller.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        assertEquals("again", sent.poll(5, TimeUnit.SECONDS));

        // Closing both ends leaves the channel path free for the other tests.
        controller.destroy();
        server.close();
    }
}
