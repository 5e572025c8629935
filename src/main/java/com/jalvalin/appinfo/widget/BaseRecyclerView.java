/*
 * An abstract RecyclerView base. It keeps the constructing Context in mContext and hands setup to
 * the subclass's init, which every constructor calls right after super. It also provides a toggle
 * for a single vertical divider and a way to turn off item animations.
 */
package com.jalvalin.appinfo.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvalin.appinfo.R;

public abstract class BaseRecyclerView extends RecyclerView {
    protected Context mContext;
    /**
     * The divider attached by setVerticalDivider, kept so it can be removed later. Null means no
     * divider is attached.
     */
    private DividerItemDecoration mVerticalDecoration;

    public BaseRecyclerView(Context context) {
        super(context);
        mContext = context;
        init(context, null);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context, attrs);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context, attrs);
    }

    /**
     * Runs inside the base constructor, before the subclass's own field initializers, so an
     * implementation must not rely on values those initializers set.
     */
    protected abstract void init(Context context, AttributeSet attrs);

    /**
     * Toggles one shared vertical divider. It is added once; passing true again changes nothing.
     */
    public void setVerticalDivider(boolean vertical) {
        if(vertical) {
            if(mVerticalDecoration == null) {
                mVerticalDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
                // The list_divider_indent drawable replaces the default divider look.
                mVerticalDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.list_divider_indent));
                addItemDecoration(mVerticalDecoration);
            }
        } else if(mVerticalDecoration != null){
            removeItemDecoration(mVerticalDecoration);
            mVerticalDecoration = null;
        }
    }

    public void closeItemAnimator() {
        // The durations are zeroed on the current animator before it is detached. With no
        // animator, later adds, changes and removals apply without animation.
        getItemAnimator().setAddDuration(0);
        getItemAnimator().setChangeDuration(0);
        getItemAnimator().setRemoveDuration(0);
        setItemAnimator(null);
    }
}
