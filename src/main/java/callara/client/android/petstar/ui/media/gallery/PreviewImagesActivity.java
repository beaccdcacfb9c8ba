/*
 * Shows a swipeable full-screen preview of local media files and lets the user tick or untick each
 * one, up to a maximum count. Another screen's fragment starts it with the full list, the start
 * position, the current selection and the limit; the selection list is edited in place as check
 * marks are toggled. Each page is a fragment that loads its file into a zoomable image view, and
 * tapping the image slides the title and bottom bars in or out. Leaving by the back button or the
 * title-bar back view returns the selection with done false; the enabled count button returns it
 * with done true.
 */
package callara.client.android.petstar.ui.media.gallery;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Media;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.photoview.PhotoViewAttacher;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PreviewImagesActivity extends PetstarActivity {
    public static final String IMAGES = "uris";
    public static final String SELECT_IMAGES = "select_uris";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_RESULT = "select_result";

    private int mCurrentPosition;
    private int mMaxSelectCount;
    private ArrayList<Media> mSelectionMediaList;
    private ArrayList<Media> mMediaList;
    private TitleBar mTitleBar;
    private ImageView mCheckView;
    private RelativeLayout mBottomLayout;
    private LinearLayout mCheckLayoutView;

    /**
     * Does nothing when fragment is null. Both lists are cast to Serializable, so they must be
     * serializable lists, and onSafeCreate later casts them back to ArrayList. The literal
     * "position" key must match the one read in onSafeCreate and onSaveInstanceState.
     */
    public static void launchToPositionForResult(Fragment fragment, List<Media> mediaList, int currentPosition, List<Media> selectionMediaList, int maxSelectCount, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(new Intent(fragment.getActivity(), PreviewImagesActivity.class)
                    .putExtra(IMAGES, (Serializable) mediaList)
                    .putExtra(SELECT_IMAGES, (Serializable) selectionMediaList)
                    .putExtra("position", currentPosition)
                    .putExtra(EXTRA_SELECT_COUNT, maxSelectCount)
                    , requestCode);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the lists, position and limit so that a recreated activity restores the same page
        // and selection instead of rereading the launch intent.
        if (outState != null) {
            if (mSelectionMediaList != null) {
                outState.putSerializable(SELECT_IMAGES, mSelectionMediaList);
            }
            if (mMediaList != null) {
                outState.putSerializable(IMAGES, mMediaList);
            }
            outState.putInt("position", mCurrentPosition);
            outState.putInt(EXTRA_SELECT_COUNT, mMaxSelectCount);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Saved state takes precedence over the intent; without an intent extra the start page is
        // 0 and the limit is 9.
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt("position");
            mMaxSelectCount = savedInstanceState.getInt(EXTRA_SELECT_COUNT);
            mSelectionMediaList = (ArrayList<Media>) savedInstanceState.getSerializable(SELECT_IMAGES);
            mMediaList = (ArrayList<Media>) savedInstanceState.getSerializable(IMAGES);
        } else {
            mCurrentPosition = getIntent().getIntExtra("position", 0);
            mMaxSelectCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
            mSelectionMediaList = (ArrayList<Media>) getIntent().getSerializableExtra(SELECT_IMAGES);
            mMediaList = (ArrayList<Media>) getIntent().getSerializableExtra(IMAGES);
        }
        // With nothing to preview the activity closes before setContentView, so no view lookups or
        // adapter setup happen on an empty list.
        if (mMediaList == null || mMediaList.isEmpty()) {
            finish();
            return;
        }
        // An empty list replaces a missing selection so later contains, size, add and remove calls
        // need no null checks.
        if (mSelectionMediaList == null) {
            mSelectionMediaList = new ArrayList<Media>();
        }

        setContentView(R.layout.activity_preview_image);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mCheckView = (ImageView) findViewById(R.id.check);
        mCheckLayoutView = (LinearLayout) findViewById(R.id.check_layout);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        initTitleBar();
        ShowImagesAdapter mShowImagesAdapter = new ShowImagesAdapter(getSupportFragmentManager());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                refreshIsSelect(position);
            }
        });
        mViewPager.setAdapter(mShowImagesAdapter);
        mViewPager.setCurrentItem(mCurrentPosition);
        // Keeps mCurrentPosition in step with the visible page, then updates the "n/total" title
        // and the check mark for that page.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                mCurrentPosition = position;
                refreshTitleBarTitle();
                refreshIsSelect(mCurrentPosition);
            }
        });
        // Sets the check mark and count button for the start page.
        refreshIsSelect(mCurrentPosition);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
    }

    /**
     * A page counts as selected when the selection list contains its Media as decided by equals,
     * not by index.
     */
    private void refreshIsSelect(int position) {
        refreshRightTitle(position, mSelectionMediaList.contains(mMediaList.get(position)));
    }

    /**
     * Copies the selection into a new list and returns it as a Media array under EXTRA_RESULT,
     * plus the done flag. An empty or missing selection still yields RESULT_OK with an empty
     * array.
     */
    private void close(boolean done) {
        ArrayList<Media> mediaList = new ArrayList<>();
        if (mSelectionMediaList != null && !mSelectionMediaList.isEmpty()) {
            mediaList.addAll(mSelectionMediaList);
        }
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_RESULT, (Serializable) mediaList.toArray(new Media[]{})).putExtra("done", done));
        finish();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.findViewById(R.id.statusbar_flag).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.title_bar_transparent_bg));
        mTitleBar.findViewById(R.id.skin_title_layout).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.title_bar_transparent_bg));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                close(false);
            }
        });
        refreshTitleBarTitle();
    }

    /**
     * Shows a one-based position, so page index 0 of a five-item list reads "1/5".
     */
    private void refreshTitleBarTitle() {
        mTitleBar.setTitleView((mCurrentPosition + 1) + "/" + mMediaList.size());
    }

    /**
     * False while the bars are shown; each image tap flips it.
     */
    private boolean mIsClicked;

    /**
     * Called from a page fragment's tap listener. The first tap slides the title bar up by its own
     * height and the bottom layout down by its own height over 150 ms; the next tap runs both
     * animations back to zero offset.
     */
    public void imageOnClick() {
        if (mIsClicked) {
            ObjectAnimator.ofFloat(mTitleBar, "translationY", -mTitleBar.getHeight(), 0.0F).setDuration(150L).start();
            ObjectAnimator.ofFloat(mBottomLayout, "translationY", mBottomLayout.getHeight(), 0.0F).setDuration(150L).start();
        } else {
            ObjectAnimator.ofFloat(mTitleBar, "translationY", 0.0F, -mTitleBar.getHeight()).setDuration(150L).start();
            ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0.0F, mBottomLayout.getHeight()).setDuration(150L).start();
        }
        mIsClicked = !mIsClicked;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key leaves through close(false), so the caller gets the current selection
        // rather than a cancelled result.
        if (event.KEYCODE_BACK == keyCode) {
            close(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the check-view click listener for the given page on every call, so a click always
     * acts on the state it was drawn with and then calls this method again with the opposite flag.
     * An out-of-range position skips only the check view; the count button below is refreshed
     * either way.
     */
    private void refreshRightTitle(final int position, boolean isSelection) {
        if (position >= 0 && position < mMediaList.size()) {
            if (isSelection) {
                mCheckView.setImageResource(R.drawable.preview_image_selection);
                mCheckLayoutView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        Media media = mMediaList.get(position);
                        mSelectionMediaList.remove(media);
                        refreshRightTitle(position, false);
                    }
                });
            } else {
                mCheckView.setImageResource(R.drawable.preview_image_unselection);
                mCheckLayoutView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        // Adding stops once the selection size equals the limit: with a limit of 9
                        // and 9 items ticked, a tenth tap only shows the limit message.
                        if (mSelectionMediaList.size() == mMaxSelectCount) {
                            ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_996), mMaxSelectCount));
                        } else {
                            Media media = mMediaList.get(position);
                            // Guards against adding the same Media twice if it is already present.
                            if (!mSelectionMediaList.contains(media)) {
                                mSelectionMediaList.add(media);
                            }
                            refreshRightTitle(position, true);
                        }
                    }
                });
            }
        }
        // The count button shows the selected count and the limit. With nothing selected it uses
        // the dimmed style and has no click listener, so done cannot be sent with an empty
        // selection; otherwise it switches style and closes with done true.
        int selectCount = mSelectionMediaList.size();
        if (selectCount <= 0) {
            mTitleBar.setRightViewBackground(R.drawable.corners_99000000_4_stoke_c999999);
            mTitleBar.setRightViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c99ffffff));
            mTitleBar.setRightView(String.format(PetStringUtil.getString(R.string.pet_text_278), selectCount, mMaxSelectCount));
            mTitleBar.setRightViewOnClickListener(null);
        } else {
            mTitleBar.setRightViewBackground(R.drawable.corners_f2473d_4);
            mTitleBar.setRightViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
            mTitleBar.setRightView(String.format(PetStringUtil.getString(R.string.pet_text_278), selectCount, mMaxSelectCount));
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    close(true);
                }
            });
        }
    }

    /**
     * A FragmentPagerAdapter keeps created pages in the fragment manager, so getItem is only
     * reached for positions that have no fragment yet.
     */
    public class ShowImagesAdapter extends FragmentPagerAdapter {
        public ShowImagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mMediaList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Turns each Media path into a file Uri; the fragment loads it itself.
            return SubsamplingScaleImageViewFragment.newInstance(Uri.fromFile(new File(mMediaList.get(position).path)));
        }
    }


    /**
     * One preview page: it shows a progress view while PictureController turns the Uri into a
     * bitmap, then hands the bitmap to a zoomable image view.
     */
    public static class SubsamplingScaleImageViewFragment extends PetstarFragment {
        private Uri mUri;
        private ImageView mSubsamplingScaleImageView;
        private View mProgressbar;
        private PhotoViewAttacher mAttacher;
        private Controller mPicController;
        private Bitmap mBitmap;

        /**
         * The Uri travels in the arguments bundle under "data", so it is kept when the fragment is
         * recreated and is read back in onSafeActivityCreated.
         */
        public static SubsamplingScaleImageViewFragment newInstance(Uri uri) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", uri);
            SubsamplingScaleImageViewFragment fragment = new SubsamplingScaleImageViewFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_image_detail, container, false);
        }

        @Override
        public void onSafeViewCreated(View view, Bundle savedInstanceState) {
            super.onSafeViewCreated(view, savedInstanceState);
            mProgressbar = view.findViewById(R.id.progressbar);
            mSubsamplingScaleImageView = (ImageView) view.findViewById(R.id.subsamplingScaleImageView);
            // The attacher adds pinch and zoom to the plain ImageView; its tap callback assumes
            // the host activity is PreviewImagesActivity.
            mAttacher = new PhotoViewAttacher(mSubsamplingScaleImageView);
            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    ((PreviewImagesActivity) getActivity()).imageOnClick();
                }
            });
        }

        @Override
        public void onSafeActivityCreated(Bundle savedInstanceState) {
            super.onSafeActivityCreated(savedInstanceState);
            mUri = (Uri) getArguments().getParcelable("data");
            // A missing Uri is passed on as an empty string instead of null.
            String uriString = mUri != null ? mUri.toString() : "";
            // The returned controller is kept so onSafeRelease can cancel the download.
            mPicController = PictureController.getInstance().downloadPicToBitmap(getLoginAccount(), uriString, new Listener<Bitmap>() {
                @Override
                public void onStart(Controller controller) {
                    super.onStart(controller);
                    mProgressbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNext(Controller controller, Bitmap result) {
                    super.onNext(controller, result);
                    // A null or already recycled bitmap is treated like a failure: the progress
                    // view is hidden and the load-failed message is shown.
                    if (result != null && !result.isRecycled()) {
                        // Keeps the bitmap so it can be recycled when the page is released.
                        mBitmap = result;
                        mSubsamplingScaleImageView.setImageBitmap(mBitmap);
                        // Refreshes the attacher after the drawable changes so zoom and scaling
                        // match the new image size.
                        mAttacher.update();
                        mProgressbar.setVisibility(View.GONE);
                    } else {
                        mProgressbar.setVisibility(View.GONE);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
                    }
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    super.onError(controller, e);
                    mProgressbar.setVisibility(View.GONE);
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_411));
                }
            });
        }

        @Override
        protected void onSafeRelease() {
            super.onSafeRelease();
            // A bitmap that arrives after this reaches no listener.
            cancelController(mPicController);
            // The view is cleared before the bitmap is recycled, so it never draws a recycled
            // bitmap.
            if (mSubsamplingScaleImageView != null) {
                mSubsamplingScaleImageView.setImageBitmap(null);
            }
            if (mAttacher != null) {
                mAttacher.cleanup();
            }
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            // Only asks the runtime for a collection; it does not force one.
            System.gc();
        }

    }
}
