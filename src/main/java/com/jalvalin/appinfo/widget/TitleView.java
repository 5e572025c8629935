/*
 * Builds a horizontal title bar: a back button, a single-line bold title taking the width left
 * over, and optionally a thin divider and a right-hand view inflated later. Attributes read in
 * init set the title text, size and color, whether the back button shows, whether the divider is
 * added, and whether the light or dark back icon is used. The menu listener must be set before
 * addRightView, since it is attached to the menu and search views only when that view is added.
 */
package com.jalvalin.appinfo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalvalin.appinfo.R;
import com.jalvalin.appinfo.utils.UIUtils;

public class TitleView extends LinearLayout {

    private TextView mTextView;
    private BackButton mBackButton;
    /**
     * Handed to the menu and search views found in a right view; held until addRightView runs.
     */
    private OnClickListener onButtonClickListener;
    private View mRightView;
    /**
     * Default for the color attribute lookup; without that attribute the light or dark choice
     * below replaces it.
     */
    private int mTextColor = Color.WHITE;

    public TitleView(Context context) {
        super(context);
        init(null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mBackButton = new BackButton(getContext());
        addView(mBackButton);

        mTextView = new TextView(getContext());
        // Long titles lose their beginning, so the end of the text stays visible.
        mTextView.setEllipsize(TextUtils.TruncateAt.START);
        mTextView.setSingleLine();
        mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_normal));
        mTextView.setTypeface(Typeface.DEFAULT_BOLD);
        // Width 0 with weight 1 lets the title take whatever width the other children of the row
        // leave.
        addView(
                mTextView,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        boolean showBackButton = true, showDivider = false, lightRes = false, hasTextColor = false;
        // This default is already in pixels, like the attribute read below, so both are applied
        // with the pixel unit.
        int textSize = UIUtils.dip2px(16);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleView);
            String text = typedArray.getString(R.styleable.TitleView_tvText);
            mTextView.setText(text);
            showBackButton =
                    typedArray.getBoolean(R.styleable.TitleView_tvBackButton, true);
            showDivider =
                    typedArray.getBoolean(R.styleable.TitleView_tvShowDivider, false);
            lightRes =
                    typedArray.getBoolean(R.styleable.TitleView_tvLightRes, false);
            // Checked apart from the value because getColor returns the default when the attribute
            // is missing, which couldn't be told from an explicit white.
            hasTextColor = typedArray.hasValue(R.styleable.TitleView_tvTextColor);
            mTextColor =
                    typedArray.getColor(R.styleable.TitleView_tvTextColor, mTextColor);
            textSize =
                    typedArray.getDimensionPixelSize(R.styleable.TitleView_tvTextSize, textSize);
            typedArray.getBoolean(R.styleable.TitleView_tvTextBold, false);
        }
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTextView.setTextColor(mTextColor);
        // Without a text color attribute the text is white or black, as chosen here.
        if (lightRes) {
            mBackButton.setImageResource(R.drawable.ic_back_light);
            if (!hasTextColor) mTextView.setTextColor(Color.WHITE);
        } else {
            mBackButton.setImageResource(R.drawable.ic_back_dark);
            if (!hasTextColor) mTextView.setTextColor(Color.BLACK);
        }

        if (showBackButton)
            mBackButton.setVisibility(VISIBLE);
        else {
            mBackButton.setVisibility(GONE);
            // With the back button gone, the title gets 16 dip of padding through UIUtils in its
            // place.
            UIUtils.setPaddingDip(mTextView, 16f, null, null, null);
        }
        if (showDivider) {
            View divider = new View(getContext());
            divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.list_divider));
            // The divider is 0.5 dip tall and, added after the title, follows it in this row.
            addView(
                    divider,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(0.5f)
                    )
            );
        }

    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }

    public BackButton getBackButton() {
        return mBackButton;
    }

    public void setOnBackButtonClickListener(OnClickListener l) {
        BackButton bb = getBackButton();
        if (bb != null) bb.setOnClickListener(l);
    }

    public TextView getRawTextView() {
        return mTextView;
    }

    public void addRightView(int resId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating against this layout without attaching resolves the XML layout params for a
        // LinearLayout; addView then appends the view at the end of the row.
        View view = inflater.inflate(resId, this, false);
        if (view != null) {
            // Each call adds another view; this field keeps only the latest.
            mRightView = view;
            addView(view);
            View v1 = mRightView.findViewById(R.id.mMainMenuView);
            View v2 = mRightView.findViewById(R.id.mSearchView);
            // The listener current at this moment is used; a later setOnMenuClickListener doesn't
            // reach views already added.
            if (v1 != null) v1.setOnClickListener(onButtonClickListener);
            if (v2 != null) v2.setOnClickListener(onButtonClickListener);
        }
    }

    public void setOnMenuClickListener(OnClickListener l) {
        this.onButtonClickListener = l;
    }

}
