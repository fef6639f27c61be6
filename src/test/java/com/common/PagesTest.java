/*
 * Hosts pages in a Robolectric HostAct whose setUp places a Page in the window's content frame.
 * Fragment transactions are posted, so the tests idle the main looper before reading
 * getCurrentFmt. The tests cover page swapping and the back stack, toolbar texts and visibility,
 * lazy fetching, the shared loading dialog, the error dialog and its running check,
 * BootProgressBar clamping, CFLoadingView's dot layout, and a page saving a setting between
 * dialogs. closeDialogs dismisses whatever a test left open so the next test starts with none
 * showing.
 */
package com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.base.BaseAct;
import com.common.base.BaseFmt;
import com.common.utils.SettingUtil;
import com.common.widget.BootProgressBar;
import com.common.widget.CFLoadingView;
import com.common.widget.DialogActivityInterface;
import com.common.widget.ErrorMessageDialog;
import com.common.widget.LoadingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The caller's activity and pages (below) on the library's host, page, dialogs and widgets. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /** The caller's activity: pages go into the window's content frame. */
    public static class HostAct extends BaseAct implements DialogActivityInterface {
        /**
         * True only between onResume and onPause; isRunning reports it, and the error-dialog test
         * shows no dialog while it is false.
         */
        boolean running;

        @Override protected int getLayoutId() { return android.R.layout.simple_list_item_1; }
        /**
         * The pages' container is the window's content frame, so pages are placed in it alongside
         * the host's own layout.
         */
        @Override public int getReplaceId() { return android.R.id.content; }
        @Override protected void setUp() { replaceFmt(new Page()); }
        @Override protected void onResume() { super.onResume(); running = true; }
        /**
         * Cleared before super.onPause, so the activity already reports not running during the
         * rest of pausing.
         */
        @Override protected void onPause() { running = false; super.onPause(); }
        @Override public boolean isRunning() { return running; }
    }

    /** The caller's page: its toolbar texts are set before it is shown. */
    public static class Page extends BaseFmt {
        /**
         * An empty left or title hides that view, and so does a null right: the first Page hides
         * left and title, while the second hides right.
         */
        String left = "", title = "", right = "Done";
        /**
         * Counts lazyFetchData calls, letting tests see whether fetching waited for the page to
         * become visible.
         */
        int fetched;

        @Override protected int contentLayoutId() { return android.R.layout.simple_list_item_1; }
        @Override protected void setUp(View contentView) {
            setToolBar(left, title, right);
            setLeftOnClick();
        }
        @Override protected void lazyFetchData() { fetched++; }
    }

    /**
     * A separate class, because replacing the current page with one of the same class leaves the
     * current page in place.
     */
    public static class Other extends Page {}

    /** The example of the report: a page storing a setting and telling it in the error dialog. */
    public static class HomeFmt extends BaseFmt {
        @Override protected int contentLayoutId() { return android.R.layout.simple_list_item_1; }
        @Override protected void setUp(View contentView) {
            setToolBar("back", "Home", "Save");
            setLeftOnClick();
            rightView.setOnClickListener(v -> save());
        }
        /**
         * Shows the loading dialog, stores STYLE2, hides the loading dialog, then shows the stored
         * value read back with STYLE1 as the default. The expected "Saved: button_style2" proves
         * the write was seen.
         */
        void save() {
            showLoadingDialog();
            SettingUtil.setButtonStyle(SettingUtil.SETTING_BUTTION_STYLE2);
            dismiDialog();
            showErrorDialog("Saved: " + SettingUtil.getButtonStyle(SettingUtil.SETTING_BUTTION_STYLE1));
        }
    }

    private static void idle() {
        // Runs everything posted to the main looper, which includes committed fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HostAct host() {
        // setup() goes through create, start and resume, so the host is running when it is
        // returned.
        HostAct act = Robolectric.buildActivity(HostAct.class).setup().get();
        idle();
        return act;
    }

    private static Other other(String left, String title, String right) {
        Other o = new Other();
        o.left = left;
        o.title = title;
        o.right = right;
        return o;
    }

    private static View view(BaseFmt page, int id) {
        return page.getView().findViewById(id);
    }

    private static String text(Dialog d, int id) {
        TextView v = d.findViewById(id);
        // Gives null for a hidden view, so tests can tell a hidden message apart from an empty
        // one.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    @After
    public void closeDialogs() {
        // getBuilder returns a shared builder whose dialog is reused across calls, so it is
        // dismissed here explicitly.
        LoadingDialog.Builder.getBuilder().dismiss();
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
    }

    @Test
    public void hostSwapsPagesWithBackStackAndClearsToTop() {
        HostAct act = host();
        BaseFmt first = act.getCurrentFmt();
        assertTrue(first instanceof Page);
        // The new page has the same class as the current one, so the current page stays
        // (assertSame below).
        act.replaceFmt(new Page());
        idle();
        assertSame(first, act.getCurrentFmt());

        act.replaceFmtWithBackStack(new Other());
        act.replaceFmtWithBackStack(new Page());
        idle();
        // Each back-stack replacement adds one entry, giving 2.
        assertEquals(2, act.fragmentManager.getBackStackEntryCount());

        Other top = new Other();
        // Adding to the top clears the whole back stack (0 entries) and makes the new page
        // current.
        act.addFragmentToTop(top);
        idle();
        assertEquals(0, act.fragmentManager.getBackStackEntryCount());
        assertSame(top, act.getCurrentFmt());
    }

    @Test
    public void pageToolbarBackLazyFetchAndToast() {
        HostAct act = host();
        Page first = (Page) act.getCurrentFmt();
        // Fetched once, on being shown with the default visible hint.
        assertEquals(1, first.fetched);
        assertEquals(View.GONE, view(first, R.id.leftView).getVisibility());
        assertEquals(View.GONE, view(first, R.id.titleView).getVisibility());
        assertEquals("Done", ((TextView) view(first, R.id.rightView)).getText().toString());
        // The page's own layout view (text1) sits at child index 1 of the page root.
        assertEquals(android.R.id.text1, ((ViewGroup) first.getView()).getChildAt(1).getId());

        Other second = other("back", "Second", null);
        // Hidden before it is added: no fetch while shown (0), and exactly one when the hint turns
        // true (1).
        second.setUserVisibleHint(false);
        act.replaceFmtWithBackStack(second);
        idle();
        assertEquals(0, second.fetched);
        second.setUserVisibleHint(true);
        assertEquals(1, second.fetched);
        assertEquals(View.VISIBLE, view(second, R.id.leftView).getVisibility());
        assertEquals("Second", ((TextView) view(second, R.id.titleView)).getText().toString());
        assertEquals(View.GONE, view(second, R.id.rightView).getVisibility());

        second.showErrorMessage("oops");
        assertEquals("oops", ShadowToast.getTextOfLatestToast());
        // An empty message shows no toast, so the count stays at 1.
        second.showErrorMessage("");
        assertEquals(1, ShadowToast.shownToastCount());

        // The left button pops the back stack and returns to the first page.
        view(second, R.id.leftView).performClick();
        idle();
        assertSame(first, act.getCurrentFmt());
    }

    @Test
    public void loadingDialogShowsMessageAndDismisses() {
        HostAct act = host();
        LoadingDialog dialog = LoadingDialog.Builder.getBuilder().setMessage("Loading").show(act);
        assertTrue(dialog.isShowing());
        assertEquals("Loading", text(dialog, R.id.txtMessage));

        // The page reuses the same shared dialog, and with no message given the message view is
        // hidden.
        act.getCurrentFmt().showLoadingDialog();
        assertNull(text(dialog, R.id.txtMessage));
        act.getCurrentFmt().dismiDialog();
        assertFalse(dialog.isShowing());

        // a dialog left showing by a destroyed activity is not reused for the next one
        ActivityController<HostAct> gone = Robolectric.buildActivity(HostAct.class).setup();
        LoadingDialog left = LoadingDialog.Builder.getBuilder().show(gone.get());
        // Once its activity is destroyed, the builder shows a new dialog for the next activity
        // instead of reusing the old one.
        gone.pause().stop().destroy();
        LoadingDialog next = LoadingDialog.Builder.getBuilder().show(act);
        assertNotSame(left, next);
        assertTrue(next.isShowing());
    }

    @Test
    public void errorDialogShowsTextsAndListener() {
        HostAct act = host();
        List<View> clicks = new ArrayList<>();
        ErrorMessageDialog dialog = ErrorMessageDialog.Builder.newBuilder()
                .setTitle("Title").setMessage("Message").setBtnListener(clicks::add).show(act);
        assertTrue(dialog.isShowing());
        assertEquals("Title", text(dialog, R.id.tv_title));
        assertEquals("Message", text(dialog, R.id.tv_message));
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals(1, clicks.size());

        // The page's error dialog reuses the instance already shown, so only its message changes.
        act.getCurrentFmt().showErrorDialog("Other");
        assertEquals("Other", text(dialog, R.id.tv_message));
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void errorDialogOnlyOnRunningActivity() {
        // After pause, isRunning is false, so showErrorDialog shows nothing.
        ActivityController<HostAct> paused = Robolectric.buildActivity(HostAct.class).setup().pause();
        idle();
        paused.get().getCurrentFmt().showErrorDialog("late");
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        HostAct act = host();
        act.getCurrentFmt().showErrorDialog("now");
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("now", text(shown, R.id.tv_message));
    }

    @Test
    public void bootProgressClampsAndLoadingDotsFollowAttributes() {
        HostAct act = host();
        BootProgressBar bar = new BootProgressBar(act, Robolectric.buildAttributeSet().build());
        // Progress is clamped to 0..100: 150 becomes 100 and "100%", and -3 becomes 0 and "0%".
        bar.setProgress(150, "Booting");
        assertEquals(100, bar.getProgress());
        assertEquals("100%", ((TextView) bar.findViewById(R.id.tv_tips)).getText().toString());
        assertEquals("Booting", ((TextView) bar.findViewById(R.id.tv_text)).getText().toString());
        bar.setProgress(-3, "");
        assertEquals(0, bar.getProgress());
        assertEquals("0%", ((TextView) bar.findViewById(R.id.tv_tips)).getText().toString());

        // Four dots of radius 5 px on a 30 px inner circle; the selected dot is red and the others
        // green.
        CFLoadingView dots = new CFLoadingView(act, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cfloading_dot_numble, "4")
                .addAttribute(R.attr.cfloading_dot_radius, "5px")
                .addAttribute(R.attr.cfloading_inside_radius, "30px")
                .addAttribute(R.attr.cfloading_dot_select_color, "#FF0000")
                .addAttribute(R.attr.cfloading_dot_default_color, "#00FF00").build());
        List<float[]> circles = new ArrayList<>();
        // The canvas records each circle as x, y, radius and colour instead of drawing it; on a
        // 101 px square the centre is checked as (51, 51) with a 1 px tolerance.
        dots.draw(new Canvas(Bitmap.createBitmap(101, 101, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles.add(new float[]{cx, cy, radius, paint.getColor()});
            }
        });
        assertEquals(4, circles.size());
        // Built without attributes and drawn to a plain canvas, so this only checks that the
        // defaults draw without failing.
        new CFLoadingView(act).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // time 0: dot 0 jumps by |sin 0| = 0, so every dot sits on the 30 px inner circle
        assertEquals(Color.RED, (int) circles.get(0)[3]);
        for (int i = 0; i < 4; i++) {
            float[] c = circles.get(i);
            assertEquals(5f, c[2], 0);
            assertEquals(30, Math.hypot(c[0] - 51, c[1] - 51), 1);
            if (i > 0) assertEquals(Color.GREEN, (int) c[3]);
        }
    }

    @Test
    public void example_pageStoresSettingBehindDialogs() {
        HostAct act = host();
        act.replaceFmt(new HomeFmt());
        idle();
        HomeFmt home = (HomeFmt) act.getCurrentFmt();
        assertEquals("Home", ((TextView) view(home, R.id.titleView)).getText().toString());
        view(home, R.id.rightView).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ErrorMessageDialog && shown.isShowing());
        assertEquals("Saved: button_style2", text(shown, R.id.tv_message));
        // The loading dialog must already be dismissed when the error dialog is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadingDialog) assertFalse(d.isShowing());
        }
    }
}
