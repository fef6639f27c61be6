/*
 * Tests NextActivity built from the intent MainActivityTest.openSection records, so each test
 * first loads and taps a section in MainActivity. NextActivity shows the questions from the
 * intent's "nextListInfo" extra and re-reads that extra on refresh. A tapped question opens
 * DetailsActivity, and the click is reported to the server, which api.clicks counts per question
 * id. With no active network the details still open but no click is counted.
 */
package vmos.com.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnedex.vmossocket.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.FeedbackApiServer;

/**
 * A section's questions from its intent; a tapped question is counted by the API stand-in
 * and opens its details.
 */
@RunWith(RobolectricTestRunner.class)
public class NextActivityTest {

    private FeedbackApiServer api;

    @Before
    public void setUp() throws Exception {
        api = MainActivityTest.serve();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private static String row(RecyclerView list, int position) {
        return MainActivityTest.<TextView>row(list, position, R.id.tv_name).getText().toString();
    }

    @Test
    public void listsTheSectionRereadsOnRefreshAndGoesBack() throws Exception {
        // Section 0 brings its title and two questions through the intent alone; no list request
        // is made here.
        NextActivity activity = Robolectric.buildActivity(NextActivity.class, MainActivityTest.openSection(0)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swiperereshlayout_app);
        assertEquals("Installing and starting", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Starting takes very long", row(list, 1));
        assertTrue(!refresh.isRefreshing());

        // Replacing the extra and refreshing shows that onRefresh re-reads the intent. Idling the
        // main looper runs the posted update before the count is checked.
        activity.getIntent().putExtra("nextListInfo", "[{\"questionName\":\"Other\"}]");
        activity.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Other", row(list, 0));

        // The finish is posted, so the looper is idled before isFinishing is checked.
        activity.findViewById(R.id.ll_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTappedQuestionIsCountedAndOpensItsDetails() throws Exception {
        NextActivity activity = Robolectric.buildActivity(NextActivity.class, MainActivityTest.openSection(0)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_item).performClick();
        // The question at position 1 has id "102"; the count must reach exactly 1, so one tap is
        // reported once.
        assertTrue(Await.within(10000, () -> api.clicks("102") == 1));

        // The details intent carries the section title, question name and description that
        // DetailsActivity shows.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        DetailsActivity shown = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        assertEquals("Installing and starting", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Starting takes very long", ((TextView) shown.findViewById(R.id.tv_second_title)).getText().toString());
        assertEquals("The first start unpacks the system image and can take a few minutes.",
                ((TextView) shown.findViewById(R.id.tv_description)).getText().toString());
        shown.findViewById(R.id.ll_back).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void withoutNetworkATapIsNotCounted() throws Exception {
        Intent section = MainActivityTest.openSection(0);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed only after openSection, so MainActivity's section load still
        // succeeded.
        shadowOf(manager).setActiveNetworkInfo(null);
        NextActivity activity = Robolectric.buildActivity(NextActivity.class, section).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_item).performClick();
        assertEquals(DetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Await.within returns false when the condition never holds in time, so the count for
        // "101" stays 0 for 500 ms.
        assertFalse(Await.within(500, () -> api.clicks("101") > 0));
    }
}
