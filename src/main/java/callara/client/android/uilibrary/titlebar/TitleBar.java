/*
 * A composite title bar view that inflates one of three layouts chosen by an integer theme read
 * from XML. It then caches its child views so that public setters can change the left, title and
 * right slots. The theme is fixed at construction and is read again by setLeftViewIsBack. The
 * status bar spacer follows Helper.isFullScreen(), both in init and in setFullScreen. Child
 * lookups other than the right image view run only outside edit mode, so the setters without null
 * checks need a real, non-preview instance. A double-click on the whole bar can be wired to scroll
 * a RecyclerView back to its first item.
 */
package callara.client.android.uilibrary.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.uilibrary.materialishprogress.ProgressWheel;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

public class TitleBar extends LinearLayout {
    /**
     * Container around the title. It receives the title click listener, so taps anywhere in it
     * count, not just on the text.
     */
    private LinearLayout mTitleView;

    /**
     * Spacer that init shows only when Helper.isFullScreen() is true; setFullScreen can override
     * it.
     */
    private View mStatusBarFlag;

    /**
     * Left click target. Listeners go on this container rather than on mLeftTextView, so the whole
     * left area reacts.
     */
    private View mLeftViewLayout;

    private TextView mLeftTextView;

    private TextView mLeftTextView2;

    private TextView mTitleTextView;

    private TextView mRightTextView;

    private TextView mRightTextView2;

    /**
     * Looked up in every theme branch and even in edit mode, unlike the other child references.
     */
    private ImageView mRightView;

    private ImageView mTitleRightImageView;

    private ProgressWheel mProgressWheel;

    /**
     * 0 selects the dark layout and 1 the light one; any other value selects the white layout and
     * the black back icon.
     */
    private int mTheme = 0;
    /**
     * Lets the double-click handler fetch the list at click time, so a list created or replaced
     * after registration is still found.
     */
    public interface RecyclerViewGetter {
        RecyclerView getRecyclerView();
    }

    /**
     * Bar height alone, without the status bar spacer.
     */
    public static int getTitleBarHeight(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.height_48);
    }

    /**
     * Adds height_25 only when the spacer is shown. For example, if the dimensions resolve to 144
     * and 75 px, the result is 219 in full screen mode and 144 otherwise.
     */
    public static int getTitleBarAndStatusBarHeight(Context context) {
        return Helper.isFullScreen() ? context.getResources().getDimensionPixelOffset(R.dimen.height_48)
                + context.getResources().getDimensionPixelOffset(R.dimen.height_25) : context.getResources()
                .getDimensionPixelOffset(R.dimen.height_48);
    }

    /**
     * Each constructor chains down to the three-argument one, so init runs exactly once whichever
     * one the inflater calls.
     */
    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // The styleable comes from a different R class than the layouts and ids used below.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, callara.client.android.petstar.R.styleable.TitleBar);
            // Takes titleBarTheme as the theme value, defaulting to 0 when the attribute is absent.
            mTheme = ta.getInt(callara.client.android.petstar.R.styleable.TitleBar_titleBarTheme, 0);
            // Recycling returns the array to the framework pool, so it must come after the value
            // is read.
            ta.recycle();
        }

        // The inflated layout is added as children of this LinearLayout. All three layouts must
        // provide the same view ids for the lookups below to work.
        if (mTheme == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.titlebar_view_dark, this);
            mRightView = (ImageView) findViewById(R.id.rightImageView);
        } else if (mTheme == 1) {
            LayoutInflater.from(getContext()).inflate(R.layout.titlebar_view_light, this);
            mRightView = (ImageView) findViewById(R.id.rightImageView);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.titlebar_view_white, this);
            mRightView = (ImageView) findViewById(R.id.rightImageView);
        }

        // Layout previews skip the lookups, leaving those fields null there.
        if (!isInEditMode()) {
            mStatusBarFlag = findViewById(R.id.statusbar_flag);
            mLeftViewLayout = findViewById(R.id.left_view_layout);
            mLeftTextView = (TextView) findViewById(R.id.leftTextView);
            mLeftTextView2 = (TextView) findViewById(R.id.leftTextView2);
            mTitleTextView = (TextView) findViewById(R.id.titleTextView);
            mRightTextView = (TextView) findViewById(R.id.rightTextView);
            mRightTextView2 = (TextView) findViewById(R.id.rightTextView2);
            mTitleRightImageView = (ImageView) findViewById(R.id.titleRightIcon);
            mTitleView = (LinearLayout) findViewById(R.id.title_layout);
            mProgressWheel = (ProgressWheel) findViewById(R.id.title_progress_wheel);
            // A 2dp bar width converted to pixels for the current density.
            mProgressWheel.setBarWidth(ScreenUtils.dp2px(getContext(), 2.0f));

            if (Helper.isFullScreen()) {
                mStatusBarFlag.setVisibility(VISIBLE);
            } else {
                mStatusBarFlag.setVisibility(GONE);
            }
        }
    }

    /**
     * Passing true always hides the spacer. Passing false restores the same global rule that init
     * applies.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            mStatusBarFlag.setVisibility(GONE);
        } else if (Helper.isFullScreen()) {
            mStatusBarFlag.setVisibility(VISIBLE);
        } else {
            mStatusBarFlag.setVisibility(GONE);
        }
    }

    /**
     * Clears any compound drawable so the left slot shows text only.
     */
    public void setLeftView(String message) {
        mLeftTextView.setText(message);
        ViewUtils.clearCompoundDrawable(mLeftTextView);
    }

    /**
     * Forces the view visible, since a caller may be filling a slot that starts hidden.
     */
    public void setLeftView2(String message) {
        mLeftTextView2.setVisibility(VISIBLE);
        mLeftTextView2.setText(message);
        ViewUtils.clearCompoundDrawable(mLeftTextView2);
    }

    /**
     * Sets empty text and no icon but leaves the view VISIBLE, so it still takes its layout space.
     */
    public void setLeftView2IsGone() {
        setLeftView2("");
    }

    public void setLeftViewTextColor(int color) {
        mLeftTextView.setTextColor(color);
    }

    /**
     * Clears the text and places the icon on the left side. The drawable is loaded with the
     * application context, not the view's context.
     */
    public void setLeftView(@DrawableRes int resId) {
        mLeftTextView.setText("");
        Drawable drawable = ContextCompat.getDrawable(BaseApplication.app, resId);
        ViewUtils.setLeftDrawable(mLeftTextView, drawable);
    }

    public void setLeftView(String message, @DrawableRes int resId) {
        mLeftTextView.setText(message);
        Drawable drawable = ContextCompat.getDrawable(BaseApplication.app, resId);
        ViewUtils.setLeftDrawable(mLeftTextView, drawable);
    }

    /**
     * Bounds are set to the bitmap's pixel size. The drawable goes on the text view's right side
     * through setRightDrawable. A null bitmap fails at getWidth.
     */
    public void setLeftView(Bitmap bitmap) {
        mLeftTextView.setText("");
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        ViewUtils.setRightDrawable(mLeftTextView, drawable);
    }

    public void setLeftView(Drawable drawable) {
        mLeftTextView.setText("");
        ViewUtils.setRightDrawable(mLeftTextView, drawable);
    }

    /**
     * Themes 0 and 1 share the selector back icon; every other theme gets the black variant.
     */
    public void setLeftViewIsBack() {
        if (mTheme == 0) {
            setLeftView(R.drawable.selector_ic_back);
        } else if (mTheme == 1) {
            setLeftView(R.drawable.selector_ic_back);
        } else {
            setLeftView(R.drawable.icon_back_black);
        }
    }

    public void setLeftViewBackground(int backgroundId) {
        if (mLeftTextView != null) {
            mLeftTextView.setBackgroundResource(backgroundId);
        }
    }

    /**
     * The cast requires the left text view's parent to be a LinearLayout. Gravity.CENTER is
     * applied both to its position in the parent and to its text.
     */
    public void setLeftViewWidthHeight(int width,int height) {
        if (mLeftTextView != null) {
            LinearLayout.LayoutParams params = (LayoutParams) mLeftTextView.getLayoutParams();
            params.width = width;
            params.height = height;
            params.gravity = Gravity.CENTER;
            mLeftTextView.setLayoutParams(params);
            mLeftTextView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Empty text and a cleared drawable; the view itself stays visible.
     */
    public void setLeftViewIsGone() {
        setLeftView("");
    }

    public void setLeftViewOnClickListener(View.OnClickListener clickListener) {
        mLeftViewLayout.setOnClickListener(clickListener);
    }

    public void setLeftViewOnClickListener2(View.OnClickListener clickListener) {
        mLeftTextView2.setOnClickListener(clickListener);
    }

    /**
     * Also undoes an earlier setRightViewIsGone, as do most of the right-slot setters below.
     */
    public void setRightView(String message) {
        mRightTextView.setText(message);
        ViewUtils.clearCompoundDrawable(mRightTextView);
        setRightViewIsVisible();
    }

    public void setRightViewTextColor(int color) {
        mRightTextView.setTextColor(color);
        setRightViewIsVisible();
    }

    /**
     * A positive id gets a background plus 8-margin horizontal padding so the text does not touch
     * the background's edges. Any other id, typically 0, removes the background and resets all
     * padding to zero.
     */
    public void setRightViewBackground(int resId) {
        if (resId > 0) {
            mRightTextView.setBackgroundResource(resId);
            mRightTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_8), 0, getResources()
                    .getDimensionPixelSize(R.dimen.margin_8), 0);
        } else {
            mRightTextView.setBackgroundResource(resId);
            mRightTextView.setPadding(0, 0, 0, 0);
        }
        setRightViewIsVisible();
    }

    /**
     * Same rule as the resource overload: a non-null drawable gets the padding, and null removes
     * both background and padding.
     */
    public void setRightViewBackground(Drawable drawable) {
        if (drawable != null) {
            mRightTextView.setBackgroundDrawable(drawable);
            mRightTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_8), 0, getResources()
                    .getDimensionPixelSize(R.dimen.margin_8), 0);
        } else {
            mRightTextView.setBackgroundDrawable(null);
            mRightTextView.setPadding(0, 0, 0, 0);
        }
        setRightViewIsVisible();
    }

    public TextView getRightView() {
        return mRightTextView;
    }

    public TextView getLeftView() {
        return mLeftTextView;
    }

    public TextView getTitleView() {
        return mTitleTextView;
    }

    public View getTitleLayoutView() {
        return mTitleView;
    }

    /**
     * Replaces only the icon and keeps whatever text is already set.
     */
    public void setRightView(@DrawableRes int resId) {
        Drawable drawable = ContextCompat.getDrawable(BaseApplication.app, resId);
        ViewUtils.setRightDrawable(mRightTextView, drawable);
        setRightViewIsVisible();
    }

    public void setRightView(String message, @DrawableRes int resId) {
        mRightTextView.setText(message);
        Drawable drawable = ContextCompat.getDrawable(BaseApplication.app, resId);
        ViewUtils.setRightDrawable(mRightTextView, drawable);
        setRightViewIsVisible();
    }

    /**
     * The null check only matters if the inflated layout lacks rightImageView, because the field
     * is assigned in every theme branch.
     */
    public void setRightImageView(int resId) {
        if (mRightView != null) {
            mRightView.setVisibility(VISIBLE);
            mRightView.setImageResource(resId);
        }
    }

    public void setRightImageView(Drawable drawable) {
        if (mRightView != null) {
            mRightView.setVisibility(VISIBLE);
            mRightView.setImageDrawable(drawable);
        }
    }

    public View getRightImageView() {
        return mRightView;
    }

    public void setRightImageViewOnClickListener(OnClickListener onClickListener) {
        if (mRightView != null) {
            mRightView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Text-only second right slot; the icon is cleared and the view is shown.
     */
    public void setRightView2(String message) {
        mRightTextView2.setText(message);
        ViewUtils.clearCompoundDrawable(mRightTextView2);
        setRightView2IsVisible();
    }

    public void setRightView2(@DrawableRes int resId) {
        Drawable drawable = ContextCompat.getDrawable(BaseApplication.app, resId);
        ViewUtils.setRightDrawable(mRightTextView2, drawable);
        setRightView2IsVisible();
    }

    public void setRightView2TextColor(int color) {
        mRightTextView2.setTextColor(color);
    }

    /**
     * TextView.setTextSize(float) treats the value as scaled pixels (sp).
     */
    public void setRightView2TextSize(int size) {
        mRightTextView2.setTextSize(size);

    }

    public void setRightView2Background(int resId) {
        mRightTextView2.setBackgroundResource(resId);
    }

    /**
     * Uses intrinsic bounds and sets the top, right and bottom drawables to null, so it replaces
     * every compound drawable. A null drawable leaves the view unchanged.
     */
    public void setRightView2DrawLeft(@DrawableRes int resId) {
        Drawable drawable = ContextCompat.getDrawable(BaseApplication.app, resId);
        if (drawable != null && mRightTextView2 != null) {
            mRightTextView2.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    public void setRightView2Padding(int left, int top, int right, int bottom) {
        if (mRightTextView2 != null) {
            mRightTextView2.setPadding(left, top, right, bottom);
        }
    }

    public void setRightView2OnClickListener(OnClickListener onClickListener) {
        if (mRightTextView2 != null) {
            mRightTextView2.setOnClickListener(onClickListener);
        }

    }

    /**
     * Called by both setRightView2 overloads; the text-color, size and background setters do not
     * call it.
     */
    public void setRightView2IsVisible() {
        mRightTextView2.setVisibility(VISIBLE);
    }

    public void setRightView(Bitmap bitmap) {
        mRightTextView.setText("");
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        ViewUtils.setRightDrawable(mRightTextView, drawable);
        setRightViewIsVisible();
    }

    public void setRightView(Drawable drawable) {
        mRightTextView.setText("");
        ViewUtils.setRightDrawable(mRightTextView, drawable);
        setRightViewIsVisible();
    }

    public void setRightViewOnClickListener(View.OnClickListener clickListener) {
        mRightTextView.setOnClickListener(clickListener);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the slot still takes up its space in the row.
     */
    public void setRightViewIsGone() {
        mRightTextView.setVisibility(INVISIBLE);
    }

    public void setRightViewIsVisible() {
        mRightTextView.setVisibility(VISIBLE);
    }

    /**
     * Clears any compound drawable, so only the title text remains.
     */
    public void setTitleView(String message) {
        mTitleTextView.setText(message);
        ViewUtils.clearCompoundDrawable(mTitleTextView);
    }

    public void setTitleViewColor(int color) {
        if (mTitleTextView != null) {
            mTitleTextView.setTextColor(color);
        }
    }

    /**
     * The icon is set as the view's background rather than its image source, so it stretches to
     * the view's bounds.
     */
    public void setTitleRightImageView(int drawbleId) {
        mTitleRightImageView.setBackgroundResource(drawbleId);
        mTitleRightImageView.setVisibility(VISIBLE);
    }

    public void setTitleRightImageView(Drawable drawable) {
        mTitleRightImageView.setBackgroundDrawable(drawable);
        mTitleRightImageView.setVisibility(VISIBLE);
    }

    public ImageView getTitleRightImageView() {
        return mTitleRightImageView;
    }

    /**
     * Registered on the container, so taps on the title text or on its right icon both trigger it.
     */
    public void setTitleViewOnClickListener(View.OnClickListener clickListener) {
        mTitleView.setOnClickListener(clickListener);
    }

    /**
     * INVISIBLE keeps the title's space reserved; visibility is restored by setTitleViewIsVisible.
     */
    public void setTitleViewIsGone() {
        mTitleTextView.setVisibility(INVISIBLE);
    }

    public void setTitleViewIsVisible() {
        mTitleTextView.setVisibility(VISIBLE);
    }

    /**
     * Hidden with GONE, so a hidden wheel takes no width in the bar.
     */
    public void setProgressWheelVisible(boolean visible) {
        if (visible) {
            mProgressWheel.setVisibility(View.VISIBLE);
        } else {
            mProgressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Registers on the whole bar, not just the title. The list is captured now, and single clicks
     * are ignored. Passing null registers nothing.
     */
    public void setDoubleClickTitleScrollToHeadTop(final RecyclerView recyclerView) {
        if (recyclerView != null) {
            ViewUtils.registerDoubleClickListener(this, new ViewUtils.OnDoubleClickListener(){

                @Override
                public void OnSingleClick(View view) {

                }

                @Override
                public void OnDoubleClick(View view) {
                    // The cast below assumes a LinearLayoutManager or a subclass such as
                    // GridLayoutManager; any other manager type would throw.
                    if (recyclerView.getLayoutManager() != null) {
                        // Far down the list: jump instead of a long smooth scroll
                        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        // For example, a first visible position of 10 jumps straight to 0, while 2
                        // scrolls there smoothly. A position of -1 (an empty list) takes the
                        // smooth branch.
                        if (position > 3) {
                            recyclerView.scrollToPosition(0);
                        } else {
                            recyclerView.smoothScrollToPosition(0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same behavior as the RecyclerView overload, but the list is fetched on every double-click
     * instead of once at registration.
     */
    public void setDoubleClickTitleScrollToHeadTop(final RecyclerViewGetter recyclerViewGetter) {
        if (recyclerViewGetter != null) {
            ViewUtils.registerDoubleClickListener(this, new ViewUtils.OnDoubleClickListener(){

                @Override
                public void OnSingleClick(View view) {

                }

                @Override
                public void OnDoubleClick(View view) {
                    RecyclerView recyclerView = recyclerViewGetter.getRecyclerView();
                    // The getter may return null, for example before the list exists; that
                    // double-click is then ignored.
                    if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        // Same threshold as above: only lists scrolled past the fourth item jump
                        // without animation.
                        if (position > 3) {
                            recyclerView.scrollToPosition(0);
                        } else {
                            recyclerView.smoothScrollToPosition(0);
                        }
                    }
                }
            });
        }
    }
}
