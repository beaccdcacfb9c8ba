/*
 * An abstract scrolling list: subclasses build rows with addRow and supply the listener through
 * getSlideListener. show() runs onBeforeShow, makes the view visible and slides it in from one own
 * height above; dismiss() hides it at once, with no exit animation. The mShowing flag guards both,
 * so repeated calls do nothing. The Row objects that addRow returns are how subclasses later
 * change a row's picture, count and check.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;

import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

/**
 * A list of rows (picture, title, a check on the chosen one) that slides down over the screen
 * when shown and is hidden otherwise. It starts hidden; the listener hears each show, and each
 * dismiss of a list that was showing.
 */
public abstract class SlideDownListView extends ScrollView {
    /**
     * Length of the slide-in, in milliseconds.
     */
    private static final int ANIM_DURATION = 200;

    /** Hears the list come and go. */
    public interface OnSlideListener {
        void onShow();

        void onDismiss();
    }

    /** The views of one row that change after it is added. */
    protected static class Row {
        public FrescoImageView icon;
        public TextView count;
        public ImageView check;
    }

    /**
     * The single vertical column inside the ScrollView that holds every row.
     */
    protected final LinearLayout mListLayout;
    private boolean mShowing;

    public SlideDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        mListLayout = new LinearLayout(context);
        mListLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mListLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Starts gone, matching mShowing being false.
        setVisibility(View.GONE);
    }

    /** The listener to tell, or null. */
    protected abstract OnSlideListener getSlideListener();

    /** Brings the rows up to date just before the list shows. */
    protected void onBeforeShow() {
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        if (mShowing) {
            return;
        }
        // The flag is set before onBeforeShow runs, so the hook already sees isShowing() return
        // true.
        mShowing = true;
        onBeforeShow();
        setVisibility(View.VISIBLE);
        // Y moves from -1 to 0 of the view's own height: a 300 px list starts fully above its
        // place and slides down 300 px in 200 ms.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(ANIM_DURATION);
        startAnimation(animation);
        // The listener is fetched from the subclass on each call, and null means nobody is told.
        if (getSlideListener() != null) {
            getSlideListener().onShow();
        }
    }

    /**
     * Hides the list; only a list that is showing tells the listener.
     */
    public void dismiss() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        // Clearing the animation stops a slide-in that is still running, so a quick dismiss hides
        // the list at once.
        clearAnimation();
        setVisibility(View.GONE);
        if (getSlideListener() != null) {
            getSlideListener().onDismiss();
        }
    }

    /**
     * Adds a row at least 56dp high: a picture iconSizeDp wide (a circle when round), the title,
     * a grey count when withCount, and a check that starts hidden. A tap runs onClick.
     */
    protected Row addRow(int iconSizeDp, boolean round, CharSequence title, boolean withCount, OnNotFastClickListener onClick) {
        Context context = getContext();
        // Fifteen dp: the row's side padding and the gap before the title; it is halved for the
        // top and bottom.
        int padding = ScreenUtils.dp2px(context, 15);
        int iconSize = ScreenUtils.dp2px(context, iconSizeDp);
        Row row = new Row();

        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        // A row grows past 56dp only when its icon or text needs more room.
        rowLayout.setMinimumHeight(ScreenUtils.dp2px(context, 56));
        rowLayout.setPadding(padding, padding / 2, padding, padding / 2);

        row.icon = new FrescoImageView(context);
        row.icon.setDraweeHierarchy(ScalingUtils.ScaleType.CENTER_CROP, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER,
                R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER, round ? RoundingParams.asCircle() : null);
        rowLayout.addView(row.icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        // without a count the title takes the free width, so a long one never hides the check
        TextView titleView = new TextView(context);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.c464646));
        titleView.setTextSize(15);
        titleView.setSingleLine(true);
        titleView.setText(title);
        titleView.setPadding(padding, 0, withCount ? 0 : padding, 0);
        // With a count, the title only wraps its text and the count takes the spare width with
        // weight 1. Either way exactly one view has weight, which pushes the check to the right
        // end.
        rowLayout.addView(titleView, new LinearLayout.LayoutParams(withCount ? ViewGroup.LayoutParams.WRAP_CONTENT : 0,
                ViewGroup.LayoutParams.WRAP_CONTENT, withCount ? 0 : 1));

        if (withCount) {
            row.count = new TextView(context);
            row.count.setTextColor(ContextCompat.getColor(context, R.color.c999999));
            row.count.setTextSize(13);
            row.count.setPadding(padding / 2, 0, 0, 0);
            rowLayout.addView(row.count, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        row.check = new ImageView(context);
        row.check.setImageResource(R.drawable.ic_select);
        // INVISIBLE rather than GONE keeps the check's space, so rows line up whether they are
        // checked or not.
        row.check.setVisibility(View.INVISIBLE);
        rowLayout.addView(row.check, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The listener is set on the whole row, so a tap anywhere in it counts.
        rowLayout.setOnClickListener(onClick);
        mListLayout.addView(rowLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
