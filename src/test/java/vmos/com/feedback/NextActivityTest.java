package vmos.com.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A2 a section's questions from its intent, A3 a question's details.
 */
@RunWith(RobolectricTestRunner.class)
public class NextActivityTest {

    private static final String QUESTIONS = "[{\"questionId\":\"q1\",\"questionName\":\"How to root\","
            + "\"questionDescription\":\"Open settings.\"},{\"questionId\":\"q2\",\"questionName\":\"No sound\","
            + "\"questionDescription\":\"Check volume.\"}]";

    private static NextActivity start(String nextListInfo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextActivity.class)
                .putExtra("title", "Root").putExtra("nextListInfo", nextListInfo);
        return Robolectric.buildActivity(NextActivity.class, intent).setup().get();
    }

    private static String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void listsTheSectionRereadsOnRefreshAndGoesBack() {
        NextActivity activity = start(QUESTIONS);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swiperereshlayout_app);
        assertEquals("Root", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("No sound", row(list, 1));
        assertTrue(!refresh.isRefreshing());

        activity.getIntent().putExtra("nextListInfo", "[{\"questionName\":\"Other\"}]");
        activity.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Other", row(list, 0));

        activity.findViewById(R.id.ll_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTappedQuestionOpensItsDetailsWithoutPostingOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        NextActivity activity = start(QUESTIONS);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_item).performClick();

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        DetailsActivity shown = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        assertEquals("Root", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("How to root", ((TextView) shown.findViewById(R.id.tv_second_title)).getText().toString());
        assertEquals("Open settings.", ((TextView) shown.findViewById(R.id.tv_description)).getText().toString());
        shown.findViewById(R.id.ll_back).performClick();
        assertTrue(shown.isFinishing());
    }
}
