/*
 * Pages through a poster's photos and videos full screen, with a date title and a bottom bar that
 * shows the text, like count and review count for the current page. The page data comes from a
 * static UserPhotoObserverAble stored by launch(). The pager adapter reads the count, the poster
 * and the image index from it, and asks it for more data near the end. A page change redraws the
 * bars from that page's poster. Like and unlike requests go to DynamicController. EventBus events
 * then change the cached bean counts and redraw the bars. The observer is registered after create,
 * and it is unregistered and cleared on release.
 */
package callara.client.android.petstar.ui.person;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.Poster;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsPostReviewEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.media.gallery.utils.TimeUtils;
import callara.client.android.petstar.ui.person.fragment.UserPhotoPageFragment;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements UserPhotoObserver so the data source can report a changed page count. Implements the
 * fragment listener so taps on a page toggle full-screen mode.
 */
public class UserPhotoActivity extends PetstarActivity implements UserPhotoObserver, UserPhotoPageFragment.OnUserPhotoClickListener {

    private ViewPager mViewPager;
    private ShowPhotosAdapter mAdapter;
    private TextView mContentView;
    private TextView mLikeView;
    private TextView mReviewView;
    private View mTopView;
    private View mBottomView;
    /**
     * True while the title bar and bottom bar are slid out of view. It is flipped on each photo
     * tap.
     */
    private boolean mIsFull;
    /**
     * Index of the page whose poster the bars currently show. The event handlers use it to find
     * which bean to update.
     */
    private int mPosition = 0;
    private View mBottomBar;
    TitleBar mTitleBar;

    /**
     * Static, so it outlives the launching Intent. The adapter, the page listener, the title menu
     * and every event handler read it. When it is null, the pager shows zero pages and the
     * handlers do nothing. onSafeRelease sets it back to null.
     */
    public static UserPhotoObserverAble _ObserverAble;

    /**
     * The observer cannot go through the Intent, so it is stored in the static field before the
     * activity starts. Only the start position travels as an extra.
     */
    public static void launch(Activity activity, UserPhotoObserverAble observerAble, int position) {
        _ObserverAble = observerAble;
        Intent intent = new Intent(activity, UserPhotoActivity.class);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_user_photo);
        // Defaults to the first page when the extra is missing.
        mPosition = getIntent().getIntExtra("position", 0);
        initTitleBar();
        initView();
        mAdapter = new ShowPhotosAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Posted so the pager is attached and laid out before the jump. The change listener below
        // is added before this Runnable runs, so a start position such as 3 reaches
        // onPageSelected(3). Position 0 is already current and fires no selection callback, so
        // that case is refreshed here by hand.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(mPosition);
                if (mPosition == 0 && mAdapter != null && mAdapter.getCount() > 0 && _ObserverAble != null) {
                    Poster poster = _ObserverAble.getPoster(0);
                    if (poster != null) {
                        refreshUIWithPoster(poster, _ObserverAble.getImageIndex(0));
                    }
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mPosition in step with the visible page so the event handlers update the
                // bean that is on screen.
                if (_ObserverAble != null) {
                    mPosition = position;
                    refreshUIWithPoster(_ObserverAble.getPoster(position), _ObserverAble.getImageIndex(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mContentView = (TextView) findViewById(R.id.content);
        mLikeView = (TextView) findViewById(R.id.like);
        mReviewView = (TextView) findViewById(R.id.review);
        mTopView = findViewById(R.id.top_view);
        mBottomView = findViewById(R.id.bottom_view);
        mBottomBar = findViewById(R.id.info);
    }

    /**
     * Formats the poster's creation time as the title using a fixed date-time pattern. It then
     * fills or hides the text, and redraws the like and review views. The bottom view's click
     * listener is replaced on every call so that it captures this poster.
     */
    private void refreshUIWithPoster(final Poster poster, int imageIndex) {
        String dateSting = TimeUtils.timeFormat(poster.getCreateTime(), "yyyy年MM月dd日 HH:mm");
        mTitleBar.setTitleView(dateSting);
        String content = poster.getContent();
        // Null or empty content hides the text view, so stale text from the previous page is not
        // left on screen.
        if(!TextUtils.isEmpty(content)) {
            mContentView.setText(poster.getContent());
            mContentView.setVisibility(View.VISIBLE);
        }else {
            mContentView.setVisibility(View.GONE);
        }
        refreshLikeView(poster);
        refreshReviewView(poster);
        mBottomView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // A PosterBean opens a detail screen only for the share or moment types. A bare
                // ShareBean opens the share detail. Any other poster gives the bottom view no
                // action.
                if (poster instanceof PosterBean) {
                    PosterBean posterBean = (PosterBean) poster;
                    if (posterBean.type == PosterBean.PosterType.TYPE_SHARE) {
                        ShareDetailActivity.launch(UserPhotoActivity.this.getActivity(), posterBean.getId());
                    } else if (posterBean.type == PosterBean.PosterType.TYPE_MOMENT) {
                        MomentsPostDetailActivity.launch(UserPhotoActivity.this.getActivity(),
                                posterBean.getId());
                    }
                } else if(poster instanceof ShareBean){
                    ShareDetailActivity.launch(UserPhotoActivity.this.getActivity(), poster.getId());
                }
            }
        });
    }

    /**
     * Review counts are supported for type 5/4 PosterBeans, ShareBeans and bare
     * MomentPostBeans.
     */
    private void refreshReviewView(Poster poster) {
        if (poster instanceof PosterBean) {
            PosterBean posterBean = (PosterBean) poster;
            if (posterBean.type == PosterBean.PosterType.TYPE_SHARE) {
                refreshReviewWithShare(posterBean.getShareBean());
            } else if(posterBean.type == PosterBean.PosterType.TYPE_MOMENT){
                refreshReviewWithMoment(posterBean.getMomentPostBean());
            }
        } else if(poster instanceof ShareBean){
            refreshReviewWithShare((ShareBean) poster);
        } else if(poster instanceof MomentPostBean) {
            refreshReviewWithMoment((MomentPostBean) poster);
        }
    }

    /**
     * Shows the moment's review count. Tapping opens the moment detail positioned at its comments
     * and records a statistics event with value 2.
     */
    private void refreshReviewWithMoment(final MomentPostBean momentPostBean) {
        refreshReviewCount(momentPostBean.getReviewCount());
        mReviewView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                MomentsPostDetailActivity.launchToCommentPosition(UserPhotoActivity.this.getActivity(), momentPostBean.getId());
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_PHOTO, 2L);
            }
        });
    }

    /**
     * Same flow for a share: shows the count, and a tap opens the share detail at its comments and
     * records the same statistics event.
     */
    private void refreshReviewWithShare(final ShareBean shareBean) {
        refreshReviewCount(shareBean.getReviewCount());
        mReviewView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ShareDetailActivity.launchToCommentPosition(UserPhotoActivity.this.getActivity(),shareBean.getId());
                UmengStatistics.addStatisticEvent(UmengStatistics.USER_PHOTO, 2L);
            }
        });
    }

    /**
     * A count of 0 or less shows a placeholder string instead of a number. For example, 0 shows
     * the string and 5 shows "5".
     */
    private void refreshReviewCount(int count) {
        mReviewView.setText(count > 0?
                String.valueOf(count) : PetStringUtil.getString(R.string.pet_text_67));
    }

    /**
     * Uses the same type dispatch as refreshReviewView. A PosterBean with a type other than share
     * or moment leaves the like view untouched.
     */
    private void refreshLikeView(final Poster poster){
        if (poster instanceof PosterBean) {
            PosterBean posterBean = (PosterBean) poster;
            if (posterBean.type == PosterBean.PosterType.TYPE_SHARE) {
                refreshLikeViewWithShare(posterBean.getShareBean());
            } else if(posterBean.type == PosterBean.PosterType.TYPE_MOMENT){
                refreshLikeViewWithMomentPost(posterBean.getMomentPostBean());
            }
        } else if(poster instanceof ShareBean){
            refreshLikeViewWithShare((ShareBean) poster);
        } else if(poster instanceof MomentPostBean) {
            refreshLikeViewWithMomentPost((MomentPostBean) poster);
        }
    }

    /**
     * The icon follows the liked flag and the text follows the count. For example, 3 liked shows
     * the filled icon with "3", and 0 not liked shows the outline icon with the add-like string.
     */
    private void refreshLikeCount(int count, boolean isLiked) {
        ViewUtils.setLeftDrawable(mLikeView, isLiked?
                R.drawable.icon_liked : R.drawable.icon_like);
        mLikeView.setText(count > 0?
                String.valueOf(count) : PetStringUtil.getString(R.string.add_like));
    }

    private void refreshLikeViewWithMomentPost(final MomentPostBean momentPostBean) {
        refreshLikeCount(momentPostBean.getLikeCount(), momentPostBean.isLiked());
        mLikeView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                liked(momentPostBean);
            }
        });
    }

    private void refreshLikeViewWithShare(final ShareBean shareBean) {
        refreshLikeCount(shareBean.getLikeCount(), shareBean.isLiked());
        mLikeView.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                liked(shareBean);
            }
        });
    }

    /**
     * Picks like or unlike from the bean's cached isLiked flag, and passes 1 as the type argument
     * for a share. This method changes neither the bean nor the view. The bar redraws when the
     * DynamicLikeChangeEvent handler receives a matching event. Errors are shown as a toast, and
     * only a like records a statistics event.
     */
    private void liked(ShareBean shareBean) {
        if (!shareBean.isLiked()) {
            DynamicController.getInstance().likeDynamic(getLoginAccount(), shareBean.getId(),
                    1,  new Listener<Boolean>(){
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
            UmengStatistics.addStatisticEvent(UmengStatistics.USER_PHOTO, 1L);
        } else {
            DynamicController.getInstance().unlikeDynamic(getLoginAccount(), shareBean.getId(),
                    1,  new Listener<Boolean>(){
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
        }
    }

    /**
     * Same toggle for a moment post, which passes 2 as the type argument instead of 1.
     */
    private void liked(MomentPostBean momentPostBean) {
        if (!momentPostBean.isLiked()) {
            DynamicController.getInstance().likeDynamic(getLoginAccount(), momentPostBean.getId(),
                    2, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
            UmengStatistics.addStatisticEvent(UmengStatistics.USER_PHOTO, 1L);
        } else {
            DynamicController.getInstance().unlikeDynamic(getLoginAccount(), momentPostBean.getId(),
                    2, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        if(_ObserverAble!= null){
            _ObserverAble.registerObserver(this);
        }
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * Unregisters from the data source and clears the static reference so a later launch starts
     * with fresh state. Detaching the adapter from the pager lets it drop its page fragments.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (_ObserverAble!= null) {
            _ObserverAble.unRegister();
            _ObserverAble = null;
        }
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if(mAdapter!= null) {
            mAdapter = null;
        }
        mViewPager.setAdapter(null);
    }

    /**
     * The left button acts as back. The right button opens the save menu for the pager's current
     * item, which it reads directly rather than from mPosition.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onBackPressed();
            }
        });
        mTitleBar.getTitleView().setTextSize(14);
        mTitleBar.setRightView(R.drawable.selector_ic_more);
        mTitleBar.setRightViewOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Guards against an empty or released data source before asking it for a poster.
                if ( mAdapter != null && mAdapter.getCount()>0 && _ObserverAble != null) {
                    Poster poster = _ObserverAble.getPoster(mViewPager.getCurrentItem());
                    if (poster != null) {
                        final String uri = poster.getImageUrl();
                        showSavaImageMenu(uri);
                    }
                }
            }
        });
    }

    @Override
    public void onUserPhotoClick() {
        showFullScreen(!mIsFull);
    }

    @Override
    public void onUserPhotoLongClick(String uri) {

    }

    /**
     * Because getItemPosition returns POSITION_NONE, this rebuilds every page, so newly loaded
     * posters appear and existing pages are refreshed.
     */
    @Override
    public void notifyPageCountChange() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Records the new state first so the next tap toggles back. The title bar and the bottom bar
     * animate together.
     */
    private void showFullScreen(boolean isShowFull) {
        mIsFull = isShowFull;
        if (isShowFull) {
            hideTitleBar();
            hideBottomBar();
        } else {
            showTitleBar();
            showBottomBar();
        }
    }

    private void showTitleBar() {
        // Slides the title area in from one full height above its place over 150 ms. The height is
        // read when the call runs.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mTopView, "translationY", -mTopView.getHeight(), 0);
        animator.setDuration(150).start();
    }

    private void hideTitleBar() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mTopView, "translationY", 0, -mTopView.getHeight());
        animator.setDuration(150).start();
    }

    private void showBottomBar() {
        // Slides the bottom view, using the info bar's height, not the bottom view's own height,
        // as the distance from below.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomView, "translationY", mBottomBar.getHeight(),  0);
        animator.setDuration(150).start();
    }

    private void hideBottomBar() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomView, "translationY", 0, mBottomBar.getHeight());
        animator.setDuration(150).start();
    }

    /**
     * A state pager adapter keeps only nearby page fragments alive. The count is read from the
     * data source on each call, so it grows as more pages load.
     */
    private class ShowPhotosAdapter extends FragmentStatePagerAdapter {

        public ShowPhotosAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed so that notifyDataSetChanged recreates all the fragments
            // instead of keeping them.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return _ObserverAble != null ? _ObserverAble.getPhotoCount() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (_ObserverAble != null) {
                // load the next page when nearing the end
                if(getCount() - position < 3) {
                    // Fires when fewer than three pages remain past this one. With a count of 20,
                    // position 18 triggers it (20 - 18 = 2), but position 17 does not (20 - 17 =
                    // 3).
                    _ObserverAble.nextPageData();
                }
                Poster poster = _ObserverAble.getPoster(position);
                // The image index selects one image inside the poster's image list, so several
                // pages can share one poster.
                String photo = getImageUri(poster, _ObserverAble.getImageIndex(position));
                UserPhotoPageFragment userPhotoPageFragment;
                // A video page gets both the video URI and the image URI. A photo page gets only
                // the image. Both report taps back to this activity.
                if (isVideo(poster)) {
                    fragment = UserPhotoPageFragment.newInstance(getVideoUri(poster), photo);
                    userPhotoPageFragment = (UserPhotoPageFragment) fragment;
                    userPhotoPageFragment.setOnUserPhotoClickListener(UserPhotoActivity.this);
                }else {
                    fragment = UserPhotoPageFragment.newInstance(photo);
                    userPhotoPageFragment = (UserPhotoPageFragment) fragment;
                    userPhotoPageFragment.setOnUserPhotoClickListener(UserPhotoActivity.this);
                }
            }
            // Null when the data source has been cleared.
            return fragment;
        }

        /**
         * Returns null when the poster type is not handled, the list is null, or the index is past
         * the end. For example, with 2 images, index 1 gives the second image and index 2 gives
         * null.
         */
        private String getImageUri(Poster poster, int imageIndex) {
            List<ImageUrlBean> imageUrlBeanList = null;
            if (poster instanceof PosterBean) {
                PosterBean posterBean = (PosterBean) poster;
                imageUrlBeanList = posterBean.getImages();
            } else if(poster instanceof ShareBean){
                ShareBean shareBean = (ShareBean) poster;
                imageUrlBeanList = shareBean.getImages();
            } else if(poster instanceof MomentPostBean){
                MomentPostBean postBean = (MomentPostBean) poster;
                imageUrlBeanList = postBean.getImages();
            }
            return (imageUrlBeanList != null && imageUrlBeanList.size() > imageIndex)?
                    imageUrlBeanList.get(imageIndex).image : null;
        }

        /**
         * A poster type that is not handled counts as a photo, not a video.
         */
        private boolean isVideo(Poster poster) {
            if (poster instanceof PosterBean) {
                PosterBean posterBean = (PosterBean) poster;
                return posterBean.isVideo();
            } else if(poster instanceof ShareBean){
                ShareBean shareBean = (ShareBean) poster;
                return shareBean.isVideo();
            } else if(poster instanceof MomentPostBean){
                MomentPostBean postBean = (MomentPostBean) poster;
                return postBean.isVideo();
            }
            return false;
        }

        /**
         * Each bean type exposes its video address through its own getter. A type that is not
         * handled returns null.
         */
        private String getVideoUri(Poster poster) {
            if (poster instanceof PosterBean) {
                PosterBean posterBean = (PosterBean) poster;
                return posterBean.getVideoUri();
            } else if (poster instanceof ShareBean) {
                ShareBean shareBean = (ShareBean) poster;
                return shareBean.getVideoUrl();
            } else if (poster instanceof MomentPostBean) {
                MomentPostBean postBean = (MomentPostBean) poster;
                return postBean.getVideoUrl();
            }
            return null;
        }
    }

    /**
     * Acts only when the event's target id equals the id of the poster currently shown. For a
     * PosterBean, the count is changed on its inner share or moment bean, which is the bean that
     * refreshLikeView reads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DynamicLikeChangeEvent event) {
        if (getActivity() != null && _ObserverAble != null) {
            Poster poster = _ObserverAble.getPoster(mPosition);
            if (poster != null && poster.getId() == event.targetId) {
                if (poster instanceof PosterBean) {
                    PosterBean posterBean = (PosterBean) poster;
                    if (posterBean.type == PosterBean.PosterType.TYPE_MOMENT) {
                        MomentPostBean momentPostBean = posterBean.getMomentPostBean();
                        setMediaBeanLikedNum(momentPostBean, event.isLike);
                    } else if (posterBean.type == PosterBean.PosterType.TYPE_SHARE) {
                        ShareBean shareBean = posterBean.getShareBean();
                        setMediaBeanLikedNum(shareBean, event.isLike);
                    }
                } else if (poster instanceof ShareBean || poster instanceof MomentPostBean) {
                    setMediaBeanLikedNum((MediaBean) poster, event.isLike);
                }
                refreshLikeView(poster);
            }
        }
    }

    /**
     * Sets the flag and moves the count by one step. For example, a count of 4 becomes 5 on a like
     * and 3 on an unlike.
     */
    private void setMediaBeanLikedNum(MediaBean mediaBean, boolean isLike) {
        mediaBean.setLike(isLike);
        int num = isLike ? 1 : -1;
        mediaBean.setLikeCount(mediaBean.getLikeCount() + num);
    }

    /**
     * Adds one to the review count of the share on the current page, then redraws the review view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        if(getActivity() != null && _ObserverAble != null) {
            // Like the like handler, this checks _ObserverAble for null.
            Poster poster = _ObserverAble.getPoster(mPosition);
            ShareBean shareBean = null;
            // A PosterBean is matched only when it is a share and its id equals the event's share
            // id.
            if (poster != null && poster instanceof PosterBean) {
                PosterBean posterBean = (PosterBean) poster;
                if (posterBean.type == PosterBean.PosterType.TYPE_SHARE && poster.getId() == event.share.id) {
                    shareBean = posterBean.getShareBean();
                }
            } else if(poster != null && poster instanceof ShareBean){
                shareBean = (ShareBean) poster;
            }
            if (shareBean != null) {
                shareBean.setReviewCount(shareBean.getReviewCount() + 1);
                refreshReviewView(poster);
            }
        }
    }

    /**
     * A new review and a reply to a review both add one to the moment's review count through the
     * same handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewEvent event) {
        if(getActivity() != null) {
            handleReviewReply(event.momentsPostId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyEvent event) {
        if(getActivity() != null) {
            handleReviewReply(event.momentsPostId);
        }
    }

    /**
     * Uses the same matching as the share handler, but for moments: a PosterBean must be the
     * moment type with an id equal to momentsId. The count is then raised by one, and the review
     * view is redrawn.
     */
    private void handleReviewReply(long momentsId) {
        if (_ObserverAble == null) {
            return;
        }
        Poster poster = _ObserverAble.getPoster(mPosition);
        MomentPostBean momentPostBean = null;
        if (poster != null && poster instanceof PosterBean) {
            PosterBean posterBean = (PosterBean) poster;
            if (posterBean.type == PosterBean.PosterType.TYPE_MOMENT &&
                    poster.getId() == momentsId) {
                momentPostBean = posterBean.getMomentPostBean();
            }
        }else if (poster != null && poster instanceof MomentPostBean) {
            momentPostBean = (MomentPostBean) poster;
        }
        if (momentPostBean != null) {
            momentPostBean.setReviewCount(momentPostBean.getReviewCount() + 1);
            refreshReviewView(poster);
        }
    }

    /**
     * The sheet has one extra button, so any other-button click saves the image. The click index
     * is not checked.
     */
    public void showSavaImageMenu(final String uri) {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(
                        PetStringUtil.getString(R.string.save_to_local))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        saveImage(UriUtils.parseUri(uri));
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }
                }).show();
    }

    /**
     * An http URI is saved by passing its string form, and a file URI by passing a File built from
     * its path. Any other scheme does nothing. The controller each call returns is passed to
     * registController.
     */
    private void saveImage(Uri uri){
        if (ResourceUtils.isHttpScheme(uri)) {
            registController(PictureController.getInstance().savePicToSystem(
                    getLoginAccount(), uri.toString(), new Listener<Uri>(){
                        @Override
                        public void onNext(Controller controller, Uri result) {
                            // A non-null result shows a long toast containing the saved file's
                            // path. A null result shows a different message.
                            if(result != null) {
                                ToastUtils.show(getContext(), String.format(
                                        PetStringUtil.getString(R.string.pet_text_1383), result.getPath()), Toast.LENGTH_LONG);
                            }else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                            }
                        }
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }));
        } else if (ResourceUtils.isFileScheme(uri)) {
            registController(PictureController.getInstance().savePicToSystem(
                    getLoginAccount(), new File(uri.getPath()), new Listener<Uri>(){
                        @Override
                        public void onNext(Controller controller, Uri result) {
                            if(result != null) {
                                ToastUtils.show(getContext(), String.format(
                                        PetStringUtil.getString(R.string.pet_text_1383), result.getPath()), Toast.LENGTH_LONG);
                            }else {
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
}
