/*
 * Tool bar with four tabs (filters, stickers, bubbles and tags) that reports taps to a
 * PrettifyToolsFragmentListener and draws exactly one tab as selected. A tap first notifies the
 * listener, then refreshButtons repaints all four tabs. Filters is selected when the view is
 * created, without any callback. The stickers flag's visibility comes from
 * RedDotMsgPreferencesStore. show and hide slide the whole fragment view down by the
 * ScreenUtils.dp2px value of 200 and back, tracked by mIsShow so that repeated calls do nothing.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.ScreenUtils;

public class PrettifyToolsFragment extends PetstarFragment {
    private ObjectAnimator mSlideOutAnim;
    private ObjectAnimator mSlideInAnim;
    /**
     * True at start because the view is created at translationY 0. show and hide flip it before
     * starting their animator.
     */
    private boolean mIsShow = true;

    private ImageView mFiltersIconView;
    private ImageView mBubblesIconView;
    private ImageView mTagsIconView;

    /**
     * Stickers flag; its visibility is set only by setStickersFlag.
     */
    private ImageView mStickersFlag;

    private TextView mFiltersView;
    private TextView mStickersView;
    private TextView mBubblesView;
    private TextView mTagsView;

    private PrettifyToolsFragmentListener mPrettifyToolsFragmentListener;

    public static PrettifyToolsFragment newInstance() {
        return new PrettifyToolsFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prettify_high_tools, container, false);
    }

    @Override
    public void onSafeViewCreated(View fragmentView, Bundle savedInstanceState) {
        super.onSafeViewCreated(fragmentView, savedInstanceState);
        // The four layouts receive the clicks; the icons and labels inside them are only
        // repainted.
        View filtersLayout = fragmentView.findViewById(R.id.filters_layout);
        View stickersLayout = fragmentView.findViewById(R.id.stickers_layout);
        View bubblesLayout = fragmentView.findViewById(R.id.bubbles_layout);
        View tagsLayout = fragmentView.findViewById(R.id.tags_layout);

        mFiltersIconView = (ImageView) fragmentView.findViewById(R.id.filters_icon);
        mBubblesIconView = (ImageView) fragmentView.findViewById(R.id.bubbles_icon);
        mTagsIconView = (ImageView) fragmentView.findViewById(R.id.tags_icon);

        mStickersFlag = (ImageView) fragmentView.findViewById(R.id.stickers_flag);

        mFiltersView = (TextView) fragmentView.findViewById(R.id.filters);
        mStickersView = (TextView) fragmentView.findViewById(R.id.stickers);
        mBubblesView = (TextView) fragmentView.findViewById(R.id.bubbles);
        mTagsView = (TextView) fragmentView.findViewById(R.id.tags);

        filtersLayout.setOnClickListener(mOnClickListener);
        stickersLayout.setOnClickListener(mOnClickListener);
        bubblesLayout.setOnClickListener(mOnClickListener);
        tagsLayout.setOnClickListener(mOnClickListener);

        // The initial state selects filters directly, so the listener is not told about this
        // default.
        refreshButtons(R.id.filters_layout);

        setStickersFlag();

        // Both animators move the fragment's root view along translationY. Slide-out goes from 0
        // to the dp2px value of 200, and slide-in goes back. They exist only after this method
        // runs, so show and hide must not be called earlier.
        mSlideOutAnim = ObjectAnimator.ofFloat(fragmentView, "translationY", 0, ScreenUtils.dp2px(getContext(), 200.0F));
        mSlideOutAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mSlideInAnim = ObjectAnimator.ofFloat(fragmentView, "translationY", ScreenUtils.dp2px(getContext(), 200.0F), 0);
        mSlideInAnim.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (v.getId() == R.id.filters_layout) {
                if (mPrettifyToolsFragmentListener != null) {
                    mPrettifyToolsFragmentListener.onClickFilters();
                }
            } else if (v.getId() == R.id.stickers_layout) {
                if (mPrettifyToolsFragmentListener != null) {
                    mPrettifyToolsFragmentListener.onClickStickers();
                }
            } else if (v.getId() == R.id.bubbles_layout) {
                if (mPrettifyToolsFragmentListener != null) {
                    mPrettifyToolsFragmentListener.onClickBubbles();
                }
            } else if (v.getId() == R.id.tags_layout) {
                if (mPrettifyToolsFragmentListener != null) {
                    mPrettifyToolsFragmentListener.onClickTags();
                }
            }
            // The repaint runs after the listener returns, for whichever layout was tapped.
            refreshButtons(v.getId());
        }
    };

    /**
     * Each branch sets all four tabs: the tab matching id gets its pressed icon and the vi color,
     * and the other three get their normal icon and c999999. An id matching none of the four
     * layouts leaves every tab as it was. Stickers has no separate ImageView; its icon is the top
     * compound drawable of the label.
     */
    private void refreshButtons(int id) {
        if (id == R.id.filters_layout) {
            mFiltersIconView.setImageResource(R.drawable.icon_filters_pressed);
            mFiltersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));

            // setCompoundDrawables draws the drawable with the bounds it already has, unlike
            // setCompoundDrawablesWithIntrinsicBounds, so the bounds are set to the intrinsic size
            // first. The same step repeats in every branch.
            Drawable stickersDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_stickers_normal);
            stickersDrawable.setBounds(0, 0, stickersDrawable.getIntrinsicWidth(), stickersDrawable.getIntrinsicHeight());
            mStickersView.setCompoundDrawables(null, stickersDrawable, null, null);
            mStickersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            mBubblesIconView.setImageResource(R.drawable.icon_bubbles_normal);
            mBubblesView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            mTagsIconView.setImageResource(R.drawable.icon_tags_normal);
            mTagsView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
        } else if (id == R.id.stickers_layout) {
            mFiltersIconView.setImageResource(R.drawable.icon_filters_normal);
            mFiltersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            Drawable stickersDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_stickers_pressed);
            stickersDrawable.setBounds(0, 0, stickersDrawable.getIntrinsicWidth(), stickersDrawable.getIntrinsicHeight());
            mStickersView.setCompoundDrawables(null, stickersDrawable, null, null);
            mStickersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));

            mBubblesIconView.setImageResource(R.drawable.icon_bubbles_normal);
            mBubblesView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            mTagsIconView.setImageResource(R.drawable.icon_tags_normal);
            mTagsView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
        } else if (id == R.id.bubbles_layout) {
            mFiltersIconView.setImageResource(R.drawable.icon_filters_normal);
            mFiltersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            Drawable stickersDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_stickers_normal);
            stickersDrawable.setBounds(0, 0, stickersDrawable.getIntrinsicWidth(), stickersDrawable.getIntrinsicHeight());
            mStickersView.setCompoundDrawables(null, stickersDrawable, null, null);
            mStickersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            mBubblesIconView.setImageResource(R.drawable.icon_bubbles_pressed);
            mBubblesView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));

            mTagsIconView.setImageResource(R.drawable.icon_tags_normal);
            mTagsView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

        } else if (id == R.id.tags_layout) {
            mFiltersIconView.setImageResource(R.drawable.icon_filters_normal);
            mFiltersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            Drawable stickersDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.icon_stickers_normal);
            stickersDrawable.setBounds(0, 0, stickersDrawable.getIntrinsicWidth(), stickersDrawable.getIntrinsicHeight());
            mStickersView.setCompoundDrawables(null, stickersDrawable, null, null);
            mStickersView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            mBubblesIconView.setImageResource(R.drawable.icon_bubbles_normal);
            mBubblesView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));

            mTagsIconView.setImageResource(R.drawable.icon_tags_pressed);
            mTagsView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));

        }
    }

    /**
     * Shows the flag when the store reports true for the login account, otherwise GONE so it takes
     * no space. Before the view exists the call does nothing, so a host may call it at any time;
     * it is called again on view creation.
     */
    public void setStickersFlag() {
        if (mStickersFlag != null) {
            mStickersFlag.setVisibility(RedDotMsgPreferencesStore.getStaticStickersIsShowed(getLoginAccount()) ? View.VISIBLE : View.GONE);
        }
    }

    public void setPrettifyToolsFragmentListener(PrettifyToolsFragmentListener prettifyToolsFragmentListener) {
        mPrettifyToolsFragmentListener = prettifyToolsFragmentListener;
    }

    /**
     * Acts only when hidden, so a second show is a no-op. Slides the view from the 200 offset back
     * to 0.
     */
    public void show() {
        if (!mIsShow) {
            mIsShow = true;
            mSlideInAnim.start();
        }
    }

    /**
     * Mirror of show: acts only when shown and slides the view down to the offset.
     */
    public void hide() {
        if (mIsShow) {
            mIsShow = false;
            mSlideOutAnim.start();
        }
    }

    /**
     * Implemented by the host, with one callback per tab, each fired before that tab is repainted.
     */
    public interface PrettifyToolsFragmentListener {

        void onClickFilters();

        void onClickStickers();

        void onClickBubbles();

        void onClickTags();
    }
}
