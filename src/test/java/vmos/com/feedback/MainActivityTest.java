/*
 * Drives MainActivity under Robolectric against a local FeedbackApiServer started before and
 * stopped after each test. The static helpers serve, refuse, row and openSection are reused by
 * NextActivityTest and OpinionNewActivityTest. Tests wait on view state with Await.within rather
 * than sleeping, and Robolectric shadows record the intents each tap starts.
 */
package vmos.com.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.common.network.HttpUtils;
import com.jalnedex.vmossocket.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

import stubs.FeedbackApiServer;
import vmos.com.feedback.network.VMApiManager;
import vmos.com.feedback.network.model.QuestionListInfo;

/**
 * The launcher lists the sections from the API stand-in and opens one. Also holds the helpers
 * the other feedback tests share.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private FeedbackApiServer api;

    @Before
    public void setUp() throws Exception {
        api = serve();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Starts the API stand-in. HttpUtils keeps one static config, which another test class's
     * ApiManager in this JVM may have replaced, so the app's own is set back first.
     */
    static FeedbackApiServer serve() throws IOException {
        HttpUtils.initConfig(VMApiManager.getInstance().getNetWorkConfig());
        return FeedbackApiServer.start();
    }

    /** Stops the server but keeps the proxy on its port, so a request meets a refused connection. */
    static void refuse(FeedbackApiServer api) {
        // The proxy properties are read before stop and written back after it, so later requests
        // still go to the closed port and fail.
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        api.stop();
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
    }

    static <T extends View> T row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives a holder only for a bound position. Callers first
        // wait for the adapter to hold items.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Launches MainActivity, waits for its sections and taps one: the intent it starts. */
    static Intent openSection(int position) throws Exception {
        // Each call builds a fresh MainActivity, waits up to 10 s for the section list, taps the
        // row and returns the intent the shadow recorded. The tests feed that intent to
        // NextActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        assertTrue(Await.within(10000, () -> list.getAdapter().getItemCount() > 0));
        row(list, position, R.id.ll_item).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void listsTheServersSectionsAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        SwipeRefreshLayout refresh = main.findViewById(R.id.swiperereshlayout_app);
        // Once refreshing stops, the list must hold exactly the server's two sections, in the
        // server's order.
        assertTrue(Await.within(10000, () -> !refresh.isRefreshing()));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Installing and starting", ((TextView) row(list, 0, R.id.tv_name)).getText().toString());
        assertEquals("Files and sharing", ((TextView) row(list, 1, R.id.tv_name)).getText().toString());

        // The tapped section's questions travel to NextActivity as a JSON array in the
        // "nextListInfo" extra, read back here with fastjson.
        row(list, 1, R.id.ll_item).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NextActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Files and sharing", next.getStringExtra("title"));
        List<QuestionListInfo> questions = JSON.parseArray(next.getStringExtra("nextListInfo"), QuestionListInfo.class);
        assertEquals(1, questions.size());
        assertEquals("201", questions.get(0).getQuestionId());
        assertEquals("Where are shared files kept", questions.get(0).getQuestionName());

        main.findViewById(R.id.bt_feedback).performClick();
        assertEquals(OpinionNewActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLoadStopsTheSpinner() throws Exception {
        // The refused load must still end the refresh and leave the adapter empty.
        refuse(api);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout refresh = main.findViewById(R.id.swiperereshlayout_app);
        assertTrue(Await.within(10000, () -> !refresh.isRefreshing()));
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }
}
