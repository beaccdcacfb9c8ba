/*
 * Shows the detail page of one section, whose id comes from the launching intent. After creation
 * the activity registers on the common event bus and requests the section detail. The listener
 * then sets the title bar, creates or refreshes a pull-zoom cover header and rebuilds the Epoxy
 * list from the section's modules. Events posted elsewhere change the DynamicBean held by matching
 * rows and refresh those rows in place. These events cover likes, follows, reviews, deletions and
 * user notes. Row clicks open other screens and record statistics events, and the activity's
 * controller fields keep at most one running request of each kind.
 */
package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import callara.client.android.exception.ClientException;
import callara.client.android.itemdecoration.PullZoomDecoration;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.SectionDetailBean;
import callara.client.android.library.bean.SectionModBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.DynamicController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicInfoModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicMultiImageModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicSampleVideoModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.DynamicTitleModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.SampleAdModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.SectionDetailHeadModel;
import callara.client.android.petstar.ui.dynamic.adaptermodel.SectionDetailItemModel;
import callara.client.android.petstar.ui.dynamic.article.adaptermodel.ArticleModel;
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.adaptermodel.PostVoteModel;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.decoration.YCPullZoomDecoration;
import callara.client.android.petstar.ui.raise.model.TitleTextModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps per-page state shared by the cache callbacks, the network callbacks and the bus callbacks:
 * the latest section bean, the section id, and one controller per kind of request. Each controller
 * is cancelled before it is replaced.
 */
public class SectionDetailActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;
    private TitleBar mTitleBar;
    /**
     * Created in initPullZoomDecoration. setUpCover and setCover draw into it, so they rely on
     * onSafeCreate having taken the branch that does not finish.
     */
    private YCPullZoomDecoration mPullZoomDecoration;
    private SectionDetailAdapter mSectionDetailAdapter;

    /**
     * Latest section result from the cache or the network. addSectionModels reads its ads, so both
     * listener callbacks assign it before they build models; the network callback assigns it even
     * when the result is null.
     */
    private SectionDetailBean mSectionDetailBean;
    /**
     * Read from the "sectionId" extra. Zero or a negative value, including a missing extra, which
     * getLongExtra turns into 0, ends the activity at creation.
     */
    private long mSectionId;

    /**
     * Each controller field holds only the newest request of its kind. The method that starts a
     * request cancels the previous one first, so a retry or a second tap never leaves two requests
     * of the same kind running from this page.
     */
    private Controller mLastGetListController;
    private Controller mLastLikeController;
    private Controller mDownLoadCoverController;

    /**
     * Does nothing when activity is null. The id travels under the same "sectionId" key that
     * onSafeCreate reads, so the two keys must change together.
     */
    public static void launch(Activity activity, long sectionId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SectionDetailActivity.class)
                    .putExtra("sectionId", sectionId));
        }
    }

    /**
     * The layout must be set before the init methods call findViewById. The order is fixed:
     * initTitleBar and initView run before initPullZoomDecoration, because the decoration is bound
     * to mRecyclerView and reads the title bar's title view and left view.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_section_detail);
        mSectionId = getIntent().getLongExtra("sectionId", 0);
        if (mSectionId <= 0) { //话题ID不存在
            finish();
        } else {
            initTitleBar();
            initView();
            initPullZoomDecoration();
        }
    }

    /**
     * Registers on the common bus before the first request, so the subscribers below are active
     * while data loads. true lets the request use cached data, which reaches the listener through
     * onCacheComplete or onCacheFail.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        getTopicDetail(true);
    }

    /**
     * Only the adapter is released here; the bus registration is undone separately in
     * onSafeRelease.
     */
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mSectionDetailAdapter != null) {
            mSectionDetailAdapter.release();
        }
    }

    /**
     * 获取话题详情
     */
    private void getTopicDetail(boolean needCache) {
        // Cancelling first means a retry from the loading row cannot deliver two results into the
        // adapter. The new controller is handed to registController. Every caller in this class
        // passes true.
        cancelController(mLastGetListController);
        mLastGetListController = DynamicController.getInstance().getSectionDetail(getLoginAccount(),
                needCache, mSectionId, getListener());
        registController(mLastGetListController);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, notifyModel calls from the event handlers redraw rows without
        // change animations.
        mRecyclerView.setItemAnimator(null);
        mSectionDetailAdapter = new SectionDetailAdapter();
        mRecyclerView.setAdapter(mSectionDetailAdapter);
    }

    /**
     * 初始化拉伸控件
     */
    private void initPullZoomDecoration() {
        // The decoration gets the head_layout view id and is added twice, once as an item
        // decoration so it can draw and once as a touch listener so it receives the pull gesture.
        mPullZoomDecoration = new YCPullZoomDecoration(mRecyclerView, R.id.head_layout);
        mRecyclerView.addItemDecoration(mPullZoomDecoration);
        mRecyclerView.addOnItemTouchListener(mPullZoomDecoration);
        // One fill paint is created here and captured by the callback, so each onDraw reuses it
        // instead of allocating a new one per frame.
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.c4B000000));
        mPullZoomDecoration.setDrawingController(new PullZoomDecoration.DrawingController() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state,
                               Rect backgroundRect) {
                // Fills the background rect the decoration passes in with the c4B000000 color.
                c.drawRect(backgroundRect, paint);
            }

            // Left empty, so nothing is drawn over the items.
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state,
                                   Rect linerInfoRect) {
            }
        });
        // Registers the title text, the title bar background (with the vi color) and the shadow
        // view with the decoration for its gradient. The false flag for the shadow is passed as it
        // stands.
        mPullZoomDecoration.addViewForGradient(mTitleBar.getTitleView());
        mPullZoomDecoration.addViewBackgroundColorForGradient(mTitleBar, ContextCompat.getColor(getContext(), R.color.vi));
        mPullZoomDecoration.addViewForGradient(findViewById(R.id.shadow), false);
        // Both back icons are stacked in one LayerDrawable that is set as the left view. The same
        // two drawables are then given to the decoration for that view, so it can blend between
        // them.
        Drawable startDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_back2);
        Drawable endDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_back_clear);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{startDrawable, endDrawable});
        // Must come before getLeftView is read on the next line, which hands that view to the
        // decoration.
        mTitleBar.setLeftView(layerDrawable);
        mPullZoomDecoration.addViewDrawableForGradient(mTitleBar.getLeftView(), startDrawable, endDrawable);
    }

    /**
     * 设置封面
     */
    private void setUpCover(String url) {
        // Uses the image loader's disk-cache file for url when FileUtils.checkFile accepts it.
        // Otherwise the file is downloaded, with default_pic_l shown centered while waiting, and
        // the result goes to setCover. Both the cache and network callbacks call this for the same
        // section, so any earlier cover download is cancelled first.
        File file = ImageLoader.getInstance().getDiskCache().get(url);
        if (!FileUtils.checkFile(file)) {
            cancelController(mDownLoadCoverController);
            mDownLoadCoverController = PictureController.getInstance().downloadPic(
                    AccountManager.getInstance().getLoginAccount(), url,
                    new Listener<File>() {
                        @Override
                        public void onStart(Controller controller) {
                            super.onStart(controller);
                            // Placeholder shown when the download starts; it is decoded from
                            // resources on every start.
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_pic_l);
                            mPullZoomDecoration.setImageBitmap(bitmap, PullZoomDecoration.ScaleType.CENTER);
                        }

                        @Override
                        public void onNext(Controller controller, File result) {
                            super.onNext(controller, result);
                            setCover(result);
                        }
                    });
            registController(mDownLoadCoverController);
        } else {
            setCover(file);
        }
    }

    /**
     * 设置封面
     */
    private void setCover(File file) {
        // Decodes the file at full size and hands the bitmap to the decoration. Any exception is
        // caught and reported under the tag PullZoomModel instead of stopping the page. A null
        // file, for example, fails on getPath and is reported the same way.
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            mPullZoomDecoration.setImageBitmap(bitmap);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("PullZoomModel", new ClientException(e).getDetail());
        }
    }

    /**
     * 删除动态dialog
     */
    public void showDeleteDialog(final DynamicBean dynamicBean) {
        // Does nothing for a null bean or when getActivity is null. In the confirm callback, any
        // type other than TYPE_MOMMENT goes to deleteShareDynamic, and moment posts go to
        // deleteMomentsDynamic with their topics. Only failures are handled here, as a toast. No
        // row is removed here; removal is left to the DynamicDeleteEvent subscriber.
        if (dynamicBean != null && getActivity() != null) {
            getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1225), PetStringUtil.getString(R.string.pet_text_48), PetStringUtil.getString(R.string.pet_text_802),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            if (dynamicBean.getDynamicType() != DynamicBean.TYPE_MOMMENT) {
                                DynamicController.getInstance().deleteShareDynamic(getLoginAccount(), dynamicBean.getId(),
                                        new Listener<Boolean>() {
                                            @Override
                                            public void onError(Controller controller, ClientException error) {
                                                super.onError(controller, error);
                                                ToastUtils.show(getContext(), error.getDetail());
                                            }
                                        });
                            } else {
                                if (dynamicBean.getDynamicType() != DynamicBean.TYPE_DYNAMIC) {
                                    // getMomentPostBean() is read directly, so a moment entry
                                    // needs its post bean set.
                                    DynamicController.getInstance().deleteMomentsDynamic(getLoginAccount(), dynamicBean.getId(), dynamicBean.getMomentPostBean().topics, new Listener<Boolean>() {
                                        @Override
                                        public void onError(Controller controller, ClientException error) {
                                            super.onError(controller, error);
                                            ToastUtils.show(getContext(), error.getDetail());
                                        }
                                    });
                                }
                            }
                        }
                    }, null);
        }
    }

    /**
     * 处理点赞
     */
    private boolean clickLike(final MediaBean data) {
        // Returns false without sending anything when the visitor or avatar check stops the user.
        // Otherwise it returns true once a request has been sent.
        if (InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar()) {
            return false;
        }
        cancelController(mLastLikeController);
        // The current flag picks the direction: a liked entry is unliked, any other is liked and a
        // statistics event is recorded. The request has a null listener and this method changes no
        // bean. Flags, counts and the likes list are updated by the DynamicLikeChangeEvent
        // subscriber.
        if (data.isLiked()) {
            mLastLikeController = DynamicController.getInstance().unlikeDynamic(getLoginAccount(),
                    data.getId(), data.getDynamicType(), null);
        } else {
            mLastLikeController = DynamicController.getInstance().likeDynamic(getLoginAccount(),
                    data.getId(), data.getDynamicType(), null);
            UmengStatistics.addStatisticEvent(40101005, 4L);
        }
        registController(mLastLikeController);
        return true;
    }

    /**
     * 处理网络请求结果
     */
    private Listener<SectionDetailBean> getListener() {
        // A new listener is built for each request. Both data callbacks return early once
        // getActivity is null. They set the title, touch the header and the cover only when
        // coverImage is non-empty, and rebuild the list from the modules.
        return new Listener<SectionDetailBean>() {
            @Override
            public void onCacheComplete(Controller controller, SectionDetailBean result) {
                if (getActivity() == null) {
                    return;
                }
                // A null cached result leaves mSectionDetailBean, the header and the list
                // untouched.
                if (result != null) {
                    mSectionDetailBean = result;
                    setTitle(result.title);
                    if (!TextUtils.isEmpty(result.coverImage)) {
                        mSectionDetailAdapter.setupHeader(result);
                        setUpCover(result.coverImage);
                    }
                    if (result.mods != null) {
                        mSectionDetailAdapter.addSectionModels(result.mods);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // No cached copy is available, so the adapter shows its loading row until onNext,
                // onComplete or onError changes it.
                mSectionDetailAdapter.setupLoading();
            }

            @Override
            public void onNext(Controller controller, SectionDetailBean sectionDetailBean) {
                if (getActivity() == null) {
                    return;
                }
                // Unlike the cache path, a null network result still overwrites mSectionDetailBean
                // and hides the loading row, and the existing rows stay as they are.
                mSectionDetailBean = sectionDetailBean;
                mSectionDetailAdapter.hideLoadingModel();
                if (sectionDetailBean != null) {
                    setTitle(sectionDetailBean.title);
                    if (!TextUtils.isEmpty(sectionDetailBean.coverImage)) {
                        setUpCover(sectionDetailBean.coverImage);
                        mSectionDetailAdapter.setupHeader(sectionDetailBean);
                    }
                    if (sectionDetailBean.mods != null) {
                        mSectionDetailAdapter.addSectionModels(sectionDetailBean.mods);
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // When nothing was added, the empty state with no_data is shown. Clicking it calls
                // getTopicDetail(true) again through the LoadingModel passed in the adapter
                // constructor.
                if (!mSectionDetailAdapter.hasItemModel()) {
                    mSectionDetailAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }
                // With an empty list, a failure row shows the error detail, or loading_no_data
                // when the detail is empty, and clicking that row retries. When rows are already
                // shown, for example from cache, they are kept and the detail is only shown as a
                // toast.
                if (!mSectionDetailAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(error.getDetail())) {
                        mSectionDetailAdapter.setupLoadFailure(error.getDetail());
                    } else {
                        mSectionDetailAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // The back view finishes the activity. Its click goes through OnNotFastClickListener's
        // onSafeClickNotFast.
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * 设置标题
     */
    private void setTitle(String text) {
        mTitleBar.setTitleView(text);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Undoes the registration from onPostCreate. After this, none of the @Subscribe handlers
        // below receive events.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final DynamicDeleteEvent event) {
        // Removes each row implementing IYCModel whose bean matches both the event's dynamic type
        // and its target id. Because several rows can hold the same bean, every such row of one
        // entry matches. Rows that do not implement IYCModel are never removed here.
        if (getActivity() != null && mSectionDetailAdapter != null) {
            List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
            for (EpoxyModel<?> model : models) {
                if (model instanceof IYCModel) {
                    IYCModel<DynamicBean> temp = (IYCModel) model;
                    DynamicBean dynamicBean = temp.getData();
                    if (dynamicBean.getDynamicType() == event.dynamicType && dynamicBean.getId() == event.targetId) {
                        mSectionDetailAdapter.removeModel(model);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final UserNoteEvent event) {
        // Every DynamicTitleModel is passed to checkTitleUserNote and then notified. The bean's
        // user changes only when the uid matches the event's user.
        if (getActivity() != null && mSectionDetailAdapter != null) {
            List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
            for (EpoxyModel<?> model : models) {
                if (model instanceof DynamicTitleModel) {
                    IYCModel<DynamicBean> temp = (IYCModel) model;
                    DynamicBean dynamicBean = temp.getData();
                    checkTitleUserNote(dynamicBean, dynamicBean.getUser(), event);
                    mSectionDetailAdapter.notifyModel(model);
                }
            }
        }
    }

    private void checkTitleUserNote(DynamicBean dynamic, UserBean detailBean, UserNoteEvent event) {
        // Copies the event user's note into detailBean only when the uids are equal.
        if (detailBean.uid == event.user.uid) {
            detailBean.updateUserNote(event.user);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final UserAttentionEvent event) {
        // Sets attention on every title row whose author uid equals the event's user, so several
        // entries by one author update together. The loop does not stop at the first match.
        if (getActivity() != null && mSectionDetailAdapter != null) {
            List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
            for (EpoxyModel<?> model : models) {
                if (model instanceof DynamicTitleModel) {
                    IYCModel<DynamicBean> temp = (IYCModel) model;
                    DynamicBean dynamicBean = temp.getData();
                    if (dynamicBean.getUser().uid == event.user.uid) {
                        dynamicBean.setAttention(true);
                        mSectionDetailAdapter.notifyModel(model);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final UnAttentionEvent event) {
        // Mirrors the UserAttentionEvent handler: it clears the attention flag for every title row
        // by the matching author.
        if (getActivity() != null && mSectionDetailAdapter != null) {
            List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
            for (EpoxyModel<?> model : models) {
                if (model instanceof DynamicTitleModel) {
                    IYCModel<DynamicBean> temp = (IYCModel) model;
                    DynamicBean dynamicBean = temp.getData();
                    if (dynamicBean.getUser().uid == event.user.uid) {
                        dynamicBean.setAttention(false);
                        mSectionDetailAdapter.notifyModel(model);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final SpecialAttentionEvent event) {
        // Sets only the special-attention flag for matching authors; the plain attention flag
        // keeps its value.
        if (getActivity() != null && mSectionDetailAdapter != null) {
            List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
            for (EpoxyModel<?> model : models) {
                if (model instanceof DynamicTitleModel) {
                    IYCModel<DynamicBean> temp = (IYCModel) model;
                    DynamicBean dynamicBean = temp.getData();
                    if (dynamicBean.getUser().uid == event.user.uid) {
                        dynamicBean.setSpecialAttention(true);
                        mSectionDetailAdapter.notifyModel(model);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final AttentionUnSpecialEvent event) {
        // Clears only the special-attention flag for matching authors; the plain attention flag
        // keeps its value.
        if (getActivity() != null && mSectionDetailAdapter != null) {
            List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
            for (EpoxyModel<?> model : models) {
                if (model instanceof DynamicTitleModel) {
                    IYCModel<DynamicBean> temp = (IYCModel) model;
                    DynamicBean dynamicBean = temp.getData();
                    if (dynamicBean.getUser().uid == event.user.uid) {
                        dynamicBean.setSpecialAttention(false);
                        mSectionDetailAdapter.notifyModel(model);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final DynamicLikeChangeEvent event) {
        // Updates only the first DynamicInfoModel whose type and id match, then stops. The
        // logged-in account is read once, before the loop, and is used to add or remove the user's
        // own like entry.
        if (getActivity() != null && mSectionDetailAdapter != null) {
            Account account = getLoginAccount();
            List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
            for (EpoxyModel<?> model : models) {
                if (model instanceof DynamicInfoModel) {
                    IYCModel<DynamicBean> temp = (IYCModel) model;
                    DynamicBean dynamicBean = temp.getData();
                    if (dynamicBean.getDynamicType() == event.dynamicType && dynamicBean.getId() == event.targetId) {
                        // A like sets the flag, adds one to the count and puts the account's user
                        // at the front of the likes list.
                        if (event.isLike) {
                            dynamicBean.setLike(true);
                            dynamicBean.setLikeCount(dynamicBean.getLikeCount() + 1);
                            if (dynamicBean.getLikes() != null) {
                                dynamicBean.getLikes().addFirst(account.makeUserBean());
                            }
                        } else {
                            // An unlike clears the flag and lowers the count with a floor of zero,
                            // so a count of 0 stays 0 instead of becoming -1. It then removes
                            // every like entry carrying the account's uid.
                            dynamicBean.setLike(false);
                            dynamicBean.setLikeCount(Math.max(0, dynamicBean.getLikeCount() - 1));
                            if (dynamicBean.getLikes() != null) {
                                // Removal goes through the iterator, so entries can be dropped
                                // during the walk, and duplicates of the uid are removed as well.
                                Iterator<UserBean> iterator = dynamicBean.getLikes().iterator();
                                while (iterator.hasNext()) {
                                    UserBean userBean = iterator.next();
                                    if (userBean.uid == account.getUid()) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                        mSectionDetailAdapter.notifyModel(model);
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ShareReviewEvent event) {
        // Adds one review to each info row whose bean id equals the shared item's id. Rows with a
        // null bean are skipped, the dynamic type is not compared, and the loop does not stop at
        // the first match.
        if (getActivity() != null && mSectionDetailAdapter != null) {
            List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
            for (EpoxyModel<?> model : models) {
                if (model instanceof DynamicInfoModel) {
                    IYCModel<DynamicBean> temp = (IYCModel) model;
                    DynamicBean dynamicBean = temp.getData();
                    if (dynamicBean != null && dynamicBean.getId() == event.share.id) {
                        dynamicBean.setReviewCount(dynamicBean.getReviewCount() + 1);
                        mSectionDetailAdapter.notifyModel(model);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final MomentsPostReviewEvent event) {
        // A new review on a moment post counts as one more review on that post.
        if (getActivity() != null && mSectionDetailAdapter != null) {
            handleReviewReply(event.momentsPostId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final MomentsPostReviewReplyEvent event) {
        // A reply to a review also counts as one more review on the post, through the same helper.
        if (getActivity() != null && mSectionDetailAdapter != null) {
            handleReviewReply(event.momentsPostId);
        }
    }

    /**
     * Adds one to the review count of each info row whose bean id equals postId, skipping null
     * beans. Like the share handler, it compares ids only and does not stop early.
     */
    private void handleReviewReply(long postId) {
        List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
        for (EpoxyModel<?> model : models) {
            if (model instanceof DynamicInfoModel) {
                IYCModel<DynamicBean> temp = (IYCModel) model;
                DynamicBean dynamicBean = temp.getData();
                if (dynamicBean != null && dynamicBean.getId() == postId) {
                    dynamicBean.setReviewCount(dynamicBean.getReviewCount() + 1);
                    mSectionDetailAdapter.notifyModel(model);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ShareDelReviewEvent event) {
        // Acts on the first TYPE_DYNAMIC info row with the share's id. The count drops by one with
        // a floor of zero. The review is removed from the bean only when its review list is
        // non-empty and the event carries a review.
        if (getActivity() != null && mSectionDetailAdapter != null) {
            List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
            for (EpoxyModel<?> model : models) {
                if (model instanceof DynamicInfoModel) {
                    IYCModel<DynamicBean> temp = (IYCModel) model;
                    DynamicBean dynamicBean = temp.getData();
                    if (dynamicBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC && dynamicBean.getId() == event.share.id) {
                        dynamicBean.setReviewCount(Math.max(0, dynamicBean.getReviewCount() - 1));
                        if (dynamicBean.getReviews() != null && !dynamicBean.getReviews().isEmpty() && event.review != null) {
                            dynamicBean.removeReview(event.review.id);
                        }
                        mSectionDetailAdapter.notifyModel(model);
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final MomentsPostReviewDeleteEvent event) {
        // Subtracts event.count in one step, floored at zero, and only for moment posts. For
        // example, 5 reviews with a count of 3 leave 2, and a count of 7 leaves 0. The entry with
        // momentsPostReviewId is then removed when the bean has reviews.
        if (getActivity() != null && mSectionDetailAdapter != null) {
            List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
            for (EpoxyModel<?> model : models) {
                if (model instanceof DynamicInfoModel) {
                    IYCModel<DynamicBean> temp = (IYCModel) model;
                    DynamicBean dynamicBean = temp.getData();
                    if (dynamicBean != null && dynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT && dynamicBean.getId() == event.momentsPostId) {
                        dynamicBean.setReviewCount(Math.max(0, dynamicBean.getReviewCount() - event.count));
                        if (dynamicBean.getReviews() != null && !dynamicBean.getReviews().isEmpty()) {
                            dynamicBean.removeReview(event.momentsPostReviewId);
                        }
                        mSectionDetailAdapter.notifyModel(model);
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final MomentsPostReviewReplyDeleteEvent event) {
        // Deleting one reply lowers the moment post's count by exactly one, floored at zero. It
        // also removes the entry with momentsPostReviewId from the bean's reviews when that list
        // is non-empty.
        if (getActivity() != null && mSectionDetailAdapter != null) {
            List<EpoxyModel<?>> models = mSectionDetailAdapter.getItemModels();
            for (EpoxyModel<?> model : models) {
                if (model instanceof DynamicInfoModel) {
                    IYCModel<DynamicBean> temp = (IYCModel) model;
                    DynamicBean dynamicBean = temp.getData();
                    if (dynamicBean != null && dynamicBean.getDynamicType() == DynamicBean.TYPE_MOMMENT && dynamicBean.getId() == event.momentsPostId) {
                        dynamicBean.setReviewCount(Math.max(0, dynamicBean.getReviewCount() - 1));
                        if (dynamicBean.getReviews() != null && !dynamicBean.getReviews().isEmpty()) {
                            dynamicBean.removeReview(event.momentsPostReviewId);
                        }
                        mSectionDetailAdapter.notifyModel(model);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds this page's list. The loading row's empty and failure states both retry the section
     * request with cache allowed. A load-more model is also passed to the base adapter. The single
     * header model is kept, so later results update it instead of adding another header.
     */
    private class SectionDetailAdapter extends YCEpoxyAdapter {
        private SectionDetailHeadModel mHeaderModel;

        public SectionDetailAdapter() {
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {
                    super.onClickLoadEmptyItem();
                    getTopicDetail(true);
                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    getTopicDetail(true);
                }
            }, new LoadMoreModel());
        }

        /**
         * 设置顶部数据
         */
        public void setupHeader(SectionDetailBean bean) {
            // The first call creates the header, adds it and sets it up. Later calls set up the
            // same model with the new bean and notify it. This keeps one header even though both
            // the cache and network results call here.
            if (hasHeaderModel() && mHeaderModel != null) {
                mHeaderModel.setup(bean);
                notifyModel(mHeaderModel);
            } else {
                mHeaderModel = new SectionDetailHeadModel(bean);
                addHeaderModel(mHeaderModel);
                mHeaderModel.setup(bean);
            }
        }

        /**
         * 添加数据
         */
        private synchronized void addSectionModels(List<SectionModBean> beans) {
            // A null or empty list leaves the current rows in place. Otherwise the whole list is
            // built and swapped in by replaceItemModels, so the network result replaces the cached
            // rows instead of being appended to them.
            if (beans != null && !beans.isEmpty()) {
                List<EpoxyModel<?>> modelList = new ArrayList<EpoxyModel<?>>();
                for (int i = 0; i < beans.size(); i++) {
                    // A final copy of the loop index, so the anonymous title row can read it
                    // later. It hides the divider of the first module's title only.
                    final int index = i;
                    SectionModBean sectionModBean = beans.get(i);
                    TitleTextModel textModel = new TitleTextModel(sectionModBean.modName) {
                        @Override
                        public boolean isShowLineView() {
                            return index != 0;
                        }
                    };
                    modelList.add(textModel);
                    if (sectionModBean.dynamics != null && !sectionModBean.dynamics.isEmpty()) {
                        for (DynamicBean dynamicBean : sectionModBean.dynamics) {
                            final MomentPostBean momentPostBean = dynamicBean.getMomentPostBean();
                            if (dynamicBean.dynamicType == 2 && momentPostBean != null && momentPostBean.getArticleBean()!=null) { //当前为广场帖子并且为攻略
                                // Each such post becomes a single row that opens the post detail.
                                // Every other entry goes through addDynamicModels and gets several
                                // rows.
                                SectionDetailItemModel sectionDetailItemModel = new SectionDetailItemModel(momentPostBean);
                                sectionDetailItemModel.setOnItemClickListener(new OnClickListener() {
                                    @Override
                                    public void onSafeClick(View view) {
                                        if (momentPostBean != null) {
                                            MomentsPostDetailActivity.launch(getActivity(), momentPostBean.id);
                                            UmengStatistics.addStatisticEvent(40101005, 8L);
                                        }
                                    }
                                });
                                modelList.add(sectionDetailItemModel);
                            } else { //其它动态类型
                                addDynamicModels(modelList, dynamicBean);
                            }
                        }
                    }
                    // The ad row goes right after the first module's rows, and only when the
                    // current bean has ads. For example, modules A and B with ads give: title A,
                    // A's rows, ad, title B, B's rows.
                    if (i == 0 && (mSectionDetailBean != null && mSectionDetailBean.ads != null && !mSectionDetailBean.ads.isEmpty())) {
                        SampleAdModel mAdModel = new SampleAdModel(mSectionDetailBean.ads) {
                            @Override
                            public void onClickItem(AdBean adBean) {
                                if (adBean != null) {
                                    // openType 1 opens redirectUrl in the in-app web view with the
                                    // ad content, 2 runs it as a command, and 3 opens it
                                    // externally. Any other value opens nothing, but the click is
                                    // still counted, because the statistics call sits outside the
                                    // chain.
                                    if (adBean.openType == 1) {
                                        PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                                    } else if (adBean.openType == 2) {
                                        DraviDorCommandHandlers handlers = new DraviDorCommandHandlers(getActivity());
                                        handlers.executeCommand(adBean.redirectUrl);
                                    } else if (adBean.openType == 3) {
                                        PublicWebViewActivity.launchExternal(getActivity(), adBean.redirectUrl);
                                    }
                                    UmengStatistics.addStatisticEvent(UmengStatistics.DYNAMIC_SECTION_DETAIL_CLICK_BANBER);
                                }
                            }
                        };
                        modelList.add(mAdModel);
                    }
                }
                replaceItemModels(modelList);
            }
        }

        /**
         * 添加动态
         */
        private void addDynamicModels(List<EpoxyModel<?>> modelList, final DynamicBean dynamicBean) {
            // Appends one entry's rows in order: the title row, then either an article row or a
            // media row plus an optional vote row, then the info row. All rows share the same
            // DynamicBean. The event handlers rely on this: they change a row by changing its bean
            // and then notifying the row.
            DynamicTitleModel titleModel = new DynamicTitleModel(dynamicBean, true) {
                @Override
                public boolean isShowContent(DynamicBean bean) {
                    // Body text in the title row is shown only for entries without an article;
                    // those with one get the ArticleModel row added below.
                    return bean.getArticleBean() == null;
                }

                @Override
                public void onClickTopic(MediaBean mediaBean, TopicBean topicBean) {
                    if (topicBean != null) {
                        TopicDetailActivity.launch(getActivity(), topicBean.id);
                        UmengStatistics.addStatisticEvent(40101005, 9L);
                    }
                }

                @Override
                public void onClickUserInfo(MediaBean mediaBean, long userId) {
                    UserSpaceActivity.launch(getActivity(), userId);
                    UmengStatistics.addStatisticEvent(40101005, 1L);
                }

                @Override
                public void onClickContent(MediaBean mediaBean) {
                    // Share items open the share detail and moment posts open the post detail. Any
                    // other type does nothing and records nothing. The media and info rows route
                    // content clicks the same way.
                    if (mediaBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                        ShareDetailActivity.launch(getActivity(), mediaBean.getId());
                        UmengStatistics.addStatisticEvent(40101005, 8L);
                    } else if (mediaBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                        MomentsPostDetailActivity.launch(getActivity(), mediaBean.getId());
                        UmengStatistics.addStatisticEvent(40101005, 8L);
                    }
                }

                @Override
                public void onClickAttention(MediaBean mediaBean) {
                    // Visitors are stopped in both directions, but the avatar check applies only
                    // before following. A user with either attention flag is unfollowed; otherwise
                    // the user is followed together with the pet. This handler changes no flag
                    // itself; the attention event subscribers refresh the row.
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    if (mediaBean.isSpecialAttention() || mediaBean.isAttention()) {
                        registController(UserController.getInstance().delFriend(
                                getLoginAccount(), mediaBean.getUser(),
                                new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        ToastUtils.show(getContext(), error.getDetail());
                                    }
                                }));
                    } else {
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }
                        registController(UserController.getInstance().addFriend(
                                getLoginAccount(), mediaBean.getUser(), mediaBean.getPet(),
                                new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        ToastUtils.show(getContext(), error.getDetail());
                                    }
                                }));
                        UmengStatistics.addStatisticEvent(40101005, 3L);
                    }
                }
            };
            modelList.add(titleModel);
            // An article entry gets an ArticleModel row and no media or vote rows.
            if (dynamicBean.getArticleBean()!=null) {
                ArticleModel articleModel = new ArticleModel(dynamicBean, ArticleModel.getLayoutId(false)) {
                    @Override
                    public void onClickContent(DynamicBean target) {
                        MomentsPostDetailActivity.launch(getActivity(), target.getId());
                        UmengStatistics.addStatisticEvent(40101005, 8L);
                    }

                    @Override
                    public boolean onClickLike(final DynamicBean target) {
                        // Only sends a like. An already liked article returns true without
                        // unliking, so this row cannot remove a like.
                        if (!target.isLiked()) {
                            return clickLike(target);
                        }
                        return true;
                    }
                };
                modelList.add(articleModel);
            } else {
                // Video is checked before image. An entry that is neither gets no media row, but
                // can still get the vote row, and always gets the title and info rows.
                if (dynamicBean.isVideo()) {
                    final DynamicSampleVideoModel videoModel = new DynamicSampleVideoModel(getActivity(), dynamicBean, false,
                            DynamicSampleVideoModel.getDynamicVideoModelLayoutId(DynamicSampleVideoModel.Mode.Small)) {
                        @Override
                        public void onClickContent(MediaBean target) {
                            if (target.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                                ShareDetailActivity.launch(getActivity(), target.getId());
                                UmengStatistics.addStatisticEvent(40101005, 8L);
                            } else if (target.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                                MomentsPostDetailActivity.launch(getActivity(), target.getId());
                                UmengStatistics.addStatisticEvent(40101005, 8L);
                            }
                        }

                        @Override
                        public boolean onClickLike(MediaBean target) {
                            // Same one-way rule as the article row: only an unliked entry sends a
                            // request.
                            if (!target.isLiked()) {
                                return clickLike(target);
                            }
                            return true;
                        }
                    };
                    modelList.add(videoModel);
                } else if (dynamicBean.isImage()) {
                    // The layout is chosen from the entry's image count.
                    DynamicMultiImageModel multiImageModel = new DynamicMultiImageModel(dynamicBean, DynamicMultiImageModel.getDynamicListLayoutId(dynamicBean.getImageCount())) {
                        @Override
                        public void onClickImage(MediaBean target, int position) {
                            // Opens the image viewer at the tapped position only for an image
                            // entry that has images. The author's nickname is passed along for the
                            // watermark.
                            if (target.isImage() && target.hasImage()) {
                                ShowImagesActivity.launchToPositionWithWatermark(getActivity(), target.getImageUrls(), position, target.getUser().nickName);
                            }
                        }

                        @Override
                        public void onClickContent(MediaBean target) {
                            if (target.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                                ShareDetailActivity.launch(getActivity(), target.getId());
                                UmengStatistics.addStatisticEvent(40101005, 8L);
                            } else if (target.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                                MomentsPostDetailActivity.launch(getActivity(), target.getId());
                                UmengStatistics.addStatisticEvent(40101005, 8L);
                            }
                        }

                        @Override
                        public boolean onClickLike(MediaBean target) {
                            // Decides by the bean captured when the row was built; that bean is
                            // also the one passed to clickLike.
                            if (!dynamicBean.isLiked()) {
                                return clickLike(dynamicBean);
                            }
                            return true;
                        }
                    };
                    modelList.add(multiImageModel);
                }
                // A vote row is added when the post bean has a selected tool. A click on it opens
                // a topic only when relateType is 1.
                if (dynamicBean.getMomentPostBean().getSelectedToolBean() != null) {
                    PostVoteModel postVoteModel = new PostVoteModel(dynamicBean.getMomentPostBean()) {
                        @Override
                        public void onClickContent(int relateType, long relateId) {
                            if (relateType == 1) {
                                TopicDetailActivity.launch(getActivity(), relateId);
                                UmengStatistics.addStatisticEvent(40101005, 9L);
                            }
                        }
                    };
                    modelList.add(postVoteModel);
                }
            }
            // The info row always comes last for every entry, after any media or vote row.
            DynamicInfoModel infoModel = new DynamicInfoModel(dynamicBean, 1, true) {
                @Override
                public void onClickSource(MediaBean mediaBean) {
                    // Casts back to DynamicBean to reach the post's source id; only moment posts
                    // open a source.
                    DynamicBean dynamicBean = (DynamicBean) mediaBean;
                    if (mediaBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                        MomentsDetailActivity.launch(getActivity(), dynamicBean.getMomentPostBean().getSourceId());
                    }
                }

                @Override
                public void onClickLike(MediaBean mediaBean) {
                    // Unlike the media rows, the info row toggles: a liked entry is unliked
                    // through clickLike, and the return value is ignored.
                    clickLike(mediaBean);
                }

                @Override
                public void onClickComment(MediaBean mediaBean) {
                    // Visitors and users stopped by the avatar check cannot comment. Others get
                    // the matching detail screen opened at its comment position, and a statistics
                    // event is recorded.
                    if (InterceptUtils.interceptVistor() || InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    if (mediaBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                        ShareDetailActivity.launchToCommentPosition(getActivity(), mediaBean.getId());
                        UmengStatistics.addStatisticEvent(40101005, 6L);
                    } else if (mediaBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                        MomentsPostDetailActivity.launchToCommentPosition(getActivity(), mediaBean.getId());
                        UmengStatistics.addStatisticEvent(40101005, 6L);
                    }
                }

                @Override
                public void onClickContent(MediaBean mediaBean) {
                    if (mediaBean.getDynamicType() == DynamicBean.TYPE_DYNAMIC) {
                        ShareDetailActivity.launch(getActivity(), mediaBean.getId());
                        UmengStatistics.addStatisticEvent(40101005, 8L);
                    } else if (mediaBean.getDynamicType() == DynamicBean.TYPE_MOMMENT) {
                        MomentsPostDetailActivity.launch(getActivity(), mediaBean.getId());
                        UmengStatistics.addStatisticEvent(40101005, 8L);
                    }
                }

                @Override
                public void onClickDelete(MediaBean mediaBean) {
                    // Every row here is built from a DynamicBean, so the cast back from MediaBean
                    // holds. Deletion waits for the dialog's confirmation.
                    showDeleteDialog((DynamicBean) mediaBean);
                }
            };
            modelList.add(infoModel);
        }
    }

}
