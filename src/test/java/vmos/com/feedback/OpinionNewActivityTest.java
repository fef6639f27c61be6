package vmos.com.feedback;

import static org.junit.Assert.assertEquals;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import vmos.com.feedback.adapter.OpinionAdapter;
import vmos.com.feedback.network.model.DictNameInfo;

/**
 * A4/A5 the feedback form up to the post: type grid, counter, commit colours, checks, image.
 * The type list request goes to a closed loopback port (JVM proxy), so it fails at once.
 */
@RunWith(RobolectricTestRunner.class)
public class OpinionNewActivityTest {

    private OpinionNewActivity activity;
    private RecyclerView grid;
    private EditText content;
    private Button commit;

    @Before
    public void setUp() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        activity = Robolectric.buildActivity(OpinionNewActivity.class).setup().get();
        grid = activity.findViewById(R.id.recyclerview);
        content = activity.findViewById(R.id.ed_context);
        commit = activity.findViewById(R.id.commit);
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Puts types in the activity's list as a loaded type list would (the load needs the API).
     */
    @SuppressWarnings("unchecked")
    private void showTypes(String... values) throws Exception {
        Field field = OpinionNewActivity.class.getDeclaredField("listInfos");
        field.setAccessible(true);
        for (String value : values) {
            DictNameInfo info = new DictNameInfo();
            info.setDictName("name " + value);
            info.setDictValue(value);
            ((List<DictNameInfo>) field.get(activity)).add(info);
        }
        grid.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * ButterKnife drops a click until the main looper has run the previous one's re-enable.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView type(int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name);
    }

    private int colour(int id) {
        return activity.getResources().getColor(id);
    }

    private String commitToast() {
        click(commit);
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aTapChecksOneTypeAndTheCommitButtonFollowsTheForm() throws Exception {
        showTypes("bug", "idea");
        click(type(1));
        assertEquals("idea", ((OpinionAdapter) grid.getAdapter()).getCheckStr());
        assertEquals(colour(R.color.colorFFFFFF), type(1).getCurrentTextColor());
        assertEquals(colour(R.color.colorCCCCCC), ((ColorDrawable) commit.getBackground()).getColor());

        click(type(0));
        assertEquals("bug", ((OpinionAdapter) grid.getAdapter()).getCheckStr());
        assertEquals(colour(R.color.color4A4A4A), type(1).getCurrentTextColor());

        content.setText("12345");
        assertEquals(colour(R.color.colorPrimary), ((ColorDrawable) commit.getBackground()).getColor());
        assertEquals(colour(R.color.colorFFFFFF), commit.getCurrentTextColor());
        content.setText("1234");
        assertEquals(colour(R.color.colorCCCCCC), ((ColorDrawable) commit.getBackground()).getColor());
        assertEquals(colour(R.color.color7FFFFFFF), commit.getCurrentTextColor());
    }

    @Test
    public void theDescriptionIsCountedAndTrimmedAt200() {
        TextView counter = activity.findViewById(R.id.tv_num);
        content.setText("abc");
        assertEquals("3/200", counter.getText().toString());
        content.setText(new String(new char[205]).replace('\0', 'x'));
        assertEquals(200, content.getText().length());
        assertEquals("200/200", counter.getText().toString());
    }

    @Test
    public void eachCheckStopsThePostWithItsToast() throws Exception {
        assertEquals("请选择问题反馈类型！", commitToast());

        showTypes("bug");
        click(type(0));
        content.setText("1234");
        assertEquals("请输入五个字以上的描述！", commitToast());

        content.setText("it crashes");
        ((EditText) activity.findViewById(R.id.ed_phone)).setText("12345");
        assertEquals("请输入正确的手机号码或者邮箱！", commitToast());
    }

    @Test
    public void anImageIsPickedAndCleared() throws Exception {
        ImageView image = activity.findViewById(R.id.im_tupian);
        View clear = activity.findViewById(R.id.iv_clear);
        click(image);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri uri = Uri.parse("content://pictures/add.png");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri,
                () -> activity.getResources().openRawResource(R.mipmap.icon_add));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        click(clear);
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(R.mipmap.icon_add, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
