/*
 * Binds OpinionNewActivity's view fields to views looked up by id under a source view, and sends
 * clicks on five views (back, commit, clear, image and ok) to target.onViewClicked through
 * debouncing listeners. The one-argument constructor searches the window's decor view, so the
 * activity's content must already be set or the required lookups throw. unbind undoes both halves:
 * it nulls every bound field and removes every listener it set. It may run only once, because a
 * second call throws.
 */
package vmos.com.feedback;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Written by hand in the form ButterKnife's processor generates: the @BindView fields and the
 * @OnClick ids of OpinionNewActivity.
 */
public class OpinionNewActivity_ViewBinding implements Unbinder
{
    /**
     * Doubles as the bound flag: unbind sets it to null, and a null target makes any later unbind
     * fail.
     */
    private OpinionNewActivity target;

    /**
     * Keeps the exact views that got listeners, including ll_back and bt_ok, which have no field
     * in the activity, so unbind can detach the same five.
     */
    private View[] clickViews;

    public OpinionNewActivity_ViewBinding(OpinionNewActivity target)
    {
        // The decor view covers the whole window, so every id below is searched in the layout the
        // activity has already installed.
        this(target, target.getWindow().getDecorView());
    }

    public OpinionNewActivity_ViewBinding(final OpinionNewActivity target, View source)
    {
        this.target = target;

        // The quoted text is the description ButterKnife puts in its exception when the id is
        // missing or the view has another type.
        target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecycleView'", RecyclerView.class);
        target.edPhone = Utils.findRequiredViewAsType(source, R.id.ed_phone, "field 'edPhone'", EditText.class);
        target.edContext = Utils.findRequiredViewAsType(source, R.id.ed_context, "field 'edContext'", EditText.class);
        target.tvnNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvnNum'", TextView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperereshlayout_app, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        // commit, ivClear and imTupian are both stored and clickable, so their descriptions name
        // the field and the method.
        target.commit = Utils.findRequiredViewAsType(source, R.id.commit, "field 'commit' and method 'onViewClicked'", Button.class);
        target.llSuccess = Utils.findRequiredViewAsType(source, R.id.ll_success, "field 'llSuccess'", LinearLayout.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
        target.ivClear = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'ivClear' and method 'onViewClicked'", ImageView.class);
        target.imTupian = Utils.findRequiredViewAsType(source, R.id.im_tupian, "field 'imTupian' and method 'onViewClicked'", ImageView.class);

        // Back and ok are found here only to attach listeners; the other three reuse the fields
        // just bound, so each view is looked up once.
        clickViews = new View[] {
                Utils.findRequiredView(source, R.id.ll_back, "method 'onViewClicked'"),
                target.commit,
                target.ivClear,
                target.imTupian,
                Utils.findRequiredView(source, R.id.bt_ok, "method 'onViewClicked'")
        };
        for (View view : clickViews)
        {
            // ButterKnife's DebouncingOnClickListener drops a click that arrives before an earlier
            // one's re-enable has run on the main thread, so a quick double tap on any of these
            // views calls onViewClicked once.
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View p0)
                {
                    // Passes the clicked view itself, so onViewClicked can tell the five sources
                    // apart by their ids.
                    target.onViewClicked(p0);
                }
            });
        }
    }

    @Override
    public void unbind()
    {
        // Local copy: the field is cleared next, and the fields of the activity still have to be
        // reached through it.
        OpinionNewActivity target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Dropping the references lets the activity release its views after unbinding.
        target.mRecycleView = null;
        target.edPhone = null;
        target.edContext = null;
        target.tvnNum = null;
        target.mSwipeRefreshLayout = null;
        target.commit = null;
        target.llSuccess = null;
        target.scrollView = null;
        target.ivClear = null;
        target.imTupian = null;

        // The null-target check above throws on a repeat call, so this loop never runs with
        // clickViews already null.
        for (View view : clickViews)
        {
            view.setOnClickListener(null);
        }
        clickViews = null;
    }
}
