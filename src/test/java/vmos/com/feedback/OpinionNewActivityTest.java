/*
 * Tests OpinionNewActivity, which loads feedback types from FeedbackApiServer into a grid. It
 * colours the commit button by form state, counts and caps the description, and checks type,
 * length and contact before posting. open() must run first; it fills the activity and view fields
 * that the helpers use. The server's feedbacks() returns each posted body as a map, and the tests
 * compare its fields one by one.
 */
package vmos.com.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.utils.VMProperUtil;
import com.jalnedex.vmossocket.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import stubs.FeedbackApiServer;
import vmos.com.feedback.adapter.OpinionAdapter;
import vmos.com.feedback.utils.SocketConstant;

/**
 * The feedback form with the types from the API stand-in, its checks and the post.
 */
@RunWith(RobolectricTestRunner.class)
public class OpinionNewActivityTest {

    private FeedbackApiServer api;
    private OpinionNewActivity activity;
    private RecyclerView grid;
    private EditText content;
    private Button commit;

    @Before
    public void setUp() throws Exception {
        api = MainActivityTest.serve();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** Opens the form and, unless the server refuses, waits for its types. */
    private void open(boolean types) throws Exception {
        // A new activity each call; the grid holds 4 types when served and none when refused.
        activity = Robolectric.buildActivity(OpinionNewActivity.class).setup().get();
        grid = activity.findViewById(R.id.recyclerview);
        content = activity.findViewById(R.id.ed_context);
        commit = activity.findViewById(R.id.commit);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swiperereshlayout_app);
        assertTrue(Await.within(10000, () -> !refresh.isRefreshing()));
        assertEquals(types ? 4 : 0, grid.getAdapter().getItemCount());
    }

    /**
     * ButterKnife drops a click until the main looper has run the previous one's re-enable.
     */
    private static void click(View view) {
        view.performClick();
        // Running the looper here lets the next click() be taken.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView type(int position) {
        return MainActivityTest.row(grid, position, R.id.tv_name);
    }

    private int colour(int id) {
        return activity.getResources().getColor(id);
    }

    /**
     * Clicks commit and reads the message of the latest toast; the caller's form state decides
     * which toast that is.
     */
    private String commitToast() {
        click(commit);
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(android.R.id.message)).getText().toString();
    }

    /** Picks the icon as the image, through the chooser the form starts. */
    private void pickImage() {
        // The form starts a chooser for a result; the inner ACTION_GET_CONTENT intent asks for
        // images.
        click(activity.findViewById(R.id.im_tupian));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri uri = Uri.parse("content://pictures/add.png");
        // The content URI is served from the app's icon_add resource, so the result can be decoded
        // like a real pick.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri,
                () -> activity.getResources().openRawResource(R.mipmap.icon_add));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        // A picked image makes the clear button visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_clear).getVisibility());
    }

    /** Fills a valid form, commits and waits for the server to hold the feedback. */
    private Map<String, Object> post(String contact) throws Exception {
        // Type position 1 and a 10-char description pass every check. The helper waits for exactly
        // one posted feedback and returns it.
        click(type(1));
        content.setText("it crashes");
        ((EditText) activity.findViewById(R.id.ed_phone)).setText(contact);
        click(commit);
        assertTrue(Await.within(10000, () -> api.feedbacks().size() == 1));
        return api.feedbacks().get(0);
    }

    @Test
    public void loadsTheServersTypesAndATapChecksOne() throws Exception {
        open(true);
        assertEquals("Crash", type(0).getText().toString());
        assertEquals("Other", type(3).getText().toString());
        click(type(1));
        // Position 1 yields "2" and position 0 yields "1". Checking one type reverts the other's
        // text colour, so only one is checked at a time.
        assertEquals("2", ((OpinionAdapter) grid.getAdapter()).getCheckStr());
        assertEquals(colour(R.color.colorFFFFFF), type(1).getCurrentTextColor());
        // A checked type alone leaves commit grey; it also needs a description.
        assertEquals(colour(R.color.colorCCCCCC), ((ColorDrawable) commit.getBackground()).getColor());

        click(type(0));
        assertEquals("1", ((OpinionAdapter) grid.getAdapter()).getCheckStr());
        assertEquals(colour(R.color.color4A4A4A), type(1).getCurrentTextColor());

        // Five chars switch commit to its active colours and four switch it back, so the threshold
        // is 5.
        content.setText("12345");
        assertEquals(colour(R.color.colorPrimary), ((ColorDrawable) commit.getBackground()).getColor());
        assertEquals(colour(R.color.colorFFFFFF), commit.getCurrentTextColor());
        content.setText("1234");
        assertEquals(colour(R.color.colorCCCCCC), ((ColorDrawable) commit.getBackground()).getColor());
        assertEquals(colour(R.color.color7FFFFFFF), commit.getCurrentTextColor());
    }

    @Test
    public void aFailedTypeLoadStopsTheSpinner() throws Exception {
        MainActivityTest.refuse(api);
        open(false);
    }

    @Test
    public void theDescriptionIsCountedAndTrimmedAt200() throws Exception {
        open(true);
        TextView counter = activity.findViewById(R.id.tv_num);
        content.setText("abc");
        assertEquals("3/200", counter.getText().toString());
        // 205 'x' chars are built by replacing the NULs of a new char array. The field keeps 200
        // and the counter shows 200/200.
        content.setText(new String(new char[205]).replace('\0', 'x'));
        assertEquals(200, content.getText().length());
        assertEquals("200/200", counter.getText().toString());
    }

    @Test
    public void eachCheckShowsItsToastAndPostsNothing() throws Exception {
        open(true);
        // With nothing chosen the first toast is the type check. The length toast follows with a
        // 4-char text, then the contact toast with "12345". Nothing reaches the server during the
        // 500 ms wait.
        assertEquals("请选择问题反馈类型！", commitToast());

        click(type(0));
        content.setText("1234");
        assertEquals("请输入五个字以上的描述！", commitToast());

        content.setText("it crashes");
        ((EditText) activity.findViewById(R.id.ed_phone)).setText("12345");
        assertEquals("请输入正确的手机号码或者邮箱！", commitToast());
        assertFalse(Await.within(500, () -> !api.feedbacks().isEmpty()));
    }

    @Test
    public void aValidFormPostsEveryFieldAndShowsTheSuccessPanel() throws Exception {
        // The uuid is written before the form opens; the post must carry the same value
        // SocketConstant.getUUid returns.
        VMProperUtil.writeDateToLocalFile("uuid", "u-feedback-7");
        open(true);
        pickImage();
        // Clearing the picked image sends "feedbackImage" as an empty string, not a missing field.
        click(activity.findViewById(R.id.iv_clear));
        Map<String, Object> feedback = post("someone@example.org");
        assertEquals("u-feedback-7", SocketConstant.getUUid());
        assertEquals(SocketConstant.getUUid(), feedback.get("uuid"));
        assertEquals("someone@example.org", feedback.get("contactType"));
        assertEquals("it crashes", feedback.get("feedbackContent"));
        assertEquals("2", feedback.get("feedbackType"));
        assertEquals("", feedback.get("feedbackImage"));

        View success = activity.findViewById(R.id.ll_success);
        // On success the form and commit button are hidden, and the OK button finishes the
        // activity.
        assertTrue(Await.within(10000, () -> success.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.GONE, commit.getVisibility());
        click(activity.findViewById(R.id.bt_ok));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPickedImageIsPostedAsJpeg() throws Exception {
        open(true);
        pickImage();
        assertEquals(96, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.im_tupian))
                .getDrawable()).getBitmap().getWidth());
        Map<String, Object> feedback = post("13800138000");
        assertEquals("13800138000", feedback.get("contactType"));
        // The Base64 image must begin with 0xFF 0xD8, the JPEG start-of-image marker, so the
        // picked picture is re-encoded as JPEG.
        byte[] jpeg = Base64.getDecoder().decode((String) feedback.get("feedbackImage"));
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
    }
}
