/*
 * Links NextActivity's view fields and its back-button handler to the views in a layout, and
 * undoes those links on unbind. The one-argument constructor searches the activity window's decor
 * view; the two-argument one looks up each id under the given root. A lookup fails when an id is
 * missing or its view has the wrong type. unbind clears every reference and the back listener; a
 * second call throws.
 */
package vmos.com.feedback;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NextActivity_ViewBinding implements Unbinder
{
    private NextActivity target;

    private View llBackView;

    public NextActivity_ViewBinding(NextActivity target)
    {
        // The activity's content has to be set before this runs, or the lookups find nothing.
        this(target, target.getWindow().getDecorView());
    }

    public NextActivity_ViewBinding(final NextActivity target, View source)
    {
        this.target = target;

        View view;
        // The back view is kept in llBackView so unbind can remove its click listener later.
        view = Utils.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'OnFeedBack'");
        target.llBack = Utils.castView(view, R.id.ll_back, "field 'llBack'", LinearLayout.class);
        llBackView = view;
        // The debouncing listener ignores taps that follow too quickly, so one burst of taps calls
        // OnFeedBack only once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.OnFeedBack();
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvQuestion = Utils.findRequiredViewAsType(source, R.id.tv_question, "field 'tvQuestion'", TextView.class);
        target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecycleView'", RecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swiperereshlayout_app, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind()
    {
        NextActivity target = this.target;
        // A null target means unbind has already run; this is how a second call is detected.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.llBack = null;
        target.tvTitle = null;
        target.tvQuestion = null;
        target.mRecycleView = null;
        target.mSwipeRefreshLayout = null;

        // Removing the listener drops the anonymous class's hold on the activity.
        llBackView.setOnClickListener(null);
        llBackView = null;
    }
}
