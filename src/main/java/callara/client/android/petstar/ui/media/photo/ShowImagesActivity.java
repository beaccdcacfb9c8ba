/*
 * Shows one or more image uris full screen in a swipeable pager and, in edit mode, lets the user
 * delete pages and returns what is left. The static launchers pack the uri array, start position
 * and flags into the intent. onSafeCreate parses the uris into mUriList, the single list read by
 * the adapter, page indicator, title, delete dialog and finish. Each page is a
 * SubsamplingScaleImageViewFragment whose long press calls onUserPhotoLongClick, which opens a
 * save menu and hands the uri to PictureController according to its scheme. Deleting rebuilds the
 * adapter, and finish always sends the current list back as the result.
 */
package callara.client.android.petstar.ui.media.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.viewpagerindicator.CirclePageIndicator;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowImagesActivity extends PetstarActivity implements SubsamplingScaleImageViewFragment.OnUserPhotoClickListener {
    /**
     * Intent extra key for the String[] of uris. finish writes its result under the same string
     * "uris", so callers read the edited list under this name too.
     */
    public static final String URIS = "uris";
    private TitleBar mTitleBar;

    private CirclePageIndicator mPageIndicator;
    private ViewPager mViewPager;
    /**
     * Page data for the adapter, indicator, title and result. After any change the pager needs a
     * new adapter, or it keeps showing stale pages.
     */
    private final List<Uri> mUriList = new ArrayList<>();

    /**
     * Passed to every page fragment. When true, a tap closes the screen and a long press offers
     * saving; when false (launchToEdit), neither handler is set.
     */
    private boolean mIsClickImageBack;
    private boolean isHideTitlebar;
    private boolean isShowDelete;

    /**
     * Index into mUriList of the visible page. onPageSelected keeps it in step, deletes clamp it,
     * and it picks which uri the delete removes.
     */
    private int mCurrentPosition;

    /**
     * Single-image viewer with the title bar hidden and tap-to-close. The uri is wrapped in a
     * one-element array so onSafeCreate reads every launcher the same way.
     */
    public static void launch(Activity activity, String uri) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShowImagesActivity.class)
                    .putExtra("isHideTitlebar", true)
                    .putExtra(URIS, new String[]{uri})
                    .putExtra("isClickImageBack", true));
        }
    }

    /**
     * Same as launch, plus a watermark that saveImage reads back only when saving an http uri.
     */
    public static void launchWithWatermark(Activity activity, String uri, String watermark) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShowImagesActivity.class)
                    .putExtra("isHideTitlebar", true)
                    .putExtra(URIS, new String[]{uri})
                    .putExtra("isClickImageBack", true)
                    .putExtra("watermark", watermark));
        }
    }

    /**
     * position indexes the list after onSafeCreate drops null uris. For example, {a, null, c} with
     * position 2 becomes [a, c], and the pager clamps to index 1 (c).
     */
    public static void launchToPosition(Activity activity, String[] uris, int position) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShowImagesActivity.class)
                    .putExtra("isHideTitlebar", true)
                    .putExtra(URIS, uris)
                    .putExtra("position", position)
                    .putExtra("isClickImageBack", true));
        }
    }

    public static void launchToPositionWithWatermark(Activity activity, String[] uris, int position, String watermark) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ShowImagesActivity.class)
                    .putExtra("isHideTitlebar", true)
                    .putExtra(URIS, uris)
                    .putExtra("position", position)
                    .putExtra("isClickImageBack", true)
                    .putExtra("watermark", watermark));
        }
    }

    public static void launchFromChat(Activity activity, String[] uris, int position) {
        activity.startActivity(new Intent(activity, ShowImagesActivity.class)
                .putExtra(URIS, uris)
                .putExtra("position", position)
                .putExtra("isClickImageBack", true)
                .putExtra("isHideTitlebar", true));
    }

    /**
     * Edit mode, started for a result. The title bar is shown with a delete action and taps do not
     * close the screen. The caller gets the remaining uris in onActivityResult through finish.
     */
    public static void launchToEdit(Activity activity, int requestCode, String[] uris, int position) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ShowImagesActivity.class)
                    .putExtra(URIS, uris)
                    .putExtra("position", position)
                    .putExtra("isClickImageBack", false)
                    .putExtra("showDelete", true)
                    .putExtra("isHideDownloadButton", true), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // With nothing to show, finish runs with an empty mUriList, so the caller still gets
        // RESULT_OK with an empty array.
        String[] mUris = getIntent().getStringArrayExtra(URIS);
        if (mUris == null || mUris.length == 0) {
            finish();
            return;
        }

        // Null entries are skipped, so mUriList can be shorter than the array and later indexes
        // shift down.
        for (String uri : mUris) {
            if (uri != null) {
                mUriList.add(UriUtils.parseUri(uri));
            }
        }

        setContentView(R.layout.activity_show_images);
        mIsClickImageBack = getIntent().getBooleanExtra("isClickImageBack", false);
        isHideTitlebar = getIntent().getBooleanExtra("isHideTitlebar", false);
        isShowDelete = getIntent().getBooleanExtra("showDelete", false);

        // Defaults to the first page when the launcher sent no position.
        mCurrentPosition = getIntent().getIntExtra("position", 0);

        // Must come after the flag reads above, since initTitleBar uses isHideTitlebar and
        // isShowDelete.
        initTitleBar();
        ShowImagesAdapter showImagesAdapter = new ShowImagesAdapter(getSupportFragmentManager());

        mPageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(showImagesAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the delete target and the "n/m" title in step with swipes.
                mCurrentPosition = position;
                refreshTitleBarTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With a single image the dots are hidden. Otherwise setCount takes the list size so the
        // dots match the pages.
        if (mUriList.size() > 1) {
            mPageIndicator.setVisibility(View.VISIBLE);
            mPageIndicator.setViewPager(mViewPager);
            mPageIndicator.setCount(mUriList.size());
        } else {
            mPageIndicator.setVisibility(View.GONE);
        }

        // ViewPager clamps an out-of-range index to the last page. Reading it back keeps
        // mCurrentPosition on the page actually shown, e.g. position 5 with 3 images becomes 2.
        mViewPager.setCurrentItem(mCurrentPosition);
        mCurrentPosition = mViewPager.getCurrentItem();
        refreshTitleBarTitle();
    }

    /**
     * Every exit path shown here reports the list: the back arrow, a page tap, the last delete and
     * empty input. The result is RESULT_OK even when nothing changed.
     */
    @Override
    public void finish() {
        // Hand the remaining (possibly edited) uris back to the caller
        String[] uris = new String[mUriList.size()];
        for (int i = 0; i < mUriList.size(); ++i) {
            uris[i] = mUriList.get(i).toString();
        }
        setResult(RESULT_OK, new Intent().putExtra("uris", uris));
        super.finish();
    }

    /**
     * One image shows a fixed title string. Otherwise the title is a 1-based counter, e.g.
     * mCurrentPosition 2 of 5 uris gives "3/5".
     */
    private void refreshTitleBarTitle() {
        if (mUriList.size() == 1) {
            mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_772));
        } else {
            mTitleBar.setTitleView((mCurrentPosition + 1) + "/" + mUriList.size());
        }
    }

    /**
     * The bar is only hidden, not removed, so its back and delete listeners are still set.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        if (isHideTitlebar) {
            mTitleBar.setVisibility(View.GONE);
        }
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        if (isShowDelete) {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_48));
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Guards the remove in showDeleteDialog against an empty list.
                    if(mUriList.size() > 0) {
                        showDeleteDialog();
                    }
                }
            });
        }
    }

    private void showDeleteDialog() {
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_945), PetStringUtil.getString(R.string.pet_text_155),
                PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Clamp after removal. Deleting index 2 of 3 leaves 2 items, so the
                        // position drops to 1. Deleting the only item leaves -1, and the screen
                        // finishes below.
                        mUriList.remove(mCurrentPosition);
                        if (mCurrentPosition >= mUriList.size()) {
                            mCurrentPosition = (mUriList.size() - 1);
                        }
                        // A new adapter makes the pager drop its cached fragments and rebuild its
                        // pages from the shortened list.
                        mViewPager.setAdapter(new ShowImagesAdapter(getSupportFragmentManager()));
                        mViewPager.setCurrentItem(mCurrentPosition);
                        refreshTitleBarTitle();
                        if (mUriList.isEmpty()) {
                            finish();
                        }
                    }
                }, null);
    }

    /**
     * Any non-cancel button saves. Only one such button is offered, so the index is not checked.
     */
    public void showSavaImageMenu(final Uri uri) {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.save_to_local))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        saveImage(uri);
                    }
                }).show();
    }

    /**
     * Picks the save path by uri scheme: http with or without a watermark, or file. Any other
     * scheme does nothing.
     */
    private void saveImage(final Uri uri) {
        if (ResourceUtils.isHttpScheme(uri)) {
            // The watermark comes from the launching intent, so it applies to every page of this
            // screen.
            String watermark = getIntent().getStringExtra("watermark");
            if (TextUtils.isEmpty(watermark)) {
                registController(PictureController.getInstance().savePicToSystem(getLoginAccount(), uri.toString(), new Listener<Uri>() {

                    @Override
                    public void onNext(Controller controller, Uri result) {
                        // On success the toast shows the saved file's path; a null result shows a
                        // different message instead.
                        if (result != null) {
                            ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1383), result.getPath()), 1);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
            } else {
                registController(PictureController.getInstance().savePicToSystemWithWatermark(getLoginAccount(), uri.toString(), watermark, new Listener<Uri>() {

                    @Override
                    public void onNext(Controller controller, Uri result) {
                        if (result != null) {
                            ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1383), result.getPath()), 1);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
            }

        } else if (ResourceUtils.isFileScheme(uri)) {
            // Local files are passed as a File built from the uri path rather than as the uri
            // string.
            registController(PictureController.getInstance().savePicToSystem(getLoginAccount(), new File(uri.getPath()), new Listener<Uri>() {

                @Override
                public void onNext(Controller controller, Uri result) {
                    if (result != null) {
                        ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_1383), result.getPath()), 1);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                    }
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(getContext(), error.getDetail());
                }

            }));
        }
    }

    /**
     * A page fragment calls this only when it was built with mIsClickImageBack true.
     */
    @Override
    public void onUserPhotoLongClick(Uri uri) {
        showSavaImageMenu(uri);
    }

    /**
     * An inner class, so getCount and getItem read the activity's live mUriList.
     */
    private class ShowImagesAdapter extends FragmentStatePagerAdapter {

        public ShowImagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mUriList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its uri and the tap mode, and the listener links its long press back
            // to this activity.
            SubsamplingScaleImageViewFragment fragment = SubsamplingScaleImageViewFragment.newInstance(mUriList.get(position), mIsClickImageBack);
            fragment.setOnUserPhotoClickListener(ShowImagesActivity.this);
            return fragment;
        }

        // Always recreate pages so deletions are reflected
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
