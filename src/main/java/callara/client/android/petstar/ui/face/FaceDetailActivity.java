/*
 * Shows the detail screen for one face set, identified by the "faceId" intent extra.
 * FaceController loads a FaceDetailBean, and refreshUI spreads it over a 4-column grid: one
 * prebuilt header holder with price and download state, one cell per face, and an author footer.
 * The header holder is also registered with DownloadController, so progress, completion and
 * failure of the set's zip download redraw its button and bar. A long press on a cell opens a
 * popup preview that follows the finger until ACTION_UP. Using a downloaded set opens the contact
 * picker, and its result is passed back to this screen's caller.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.FaceDetailBean;
import callara.client.android.library.bean.FaceDetailMapsBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.users.search.ForwardContactsActivity;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.headerrecyclerview.HeaderSpanSizeLookup;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public class FaceDetailActivity extends PetstarActivity {

    /**
     * FACE_DETAIL_REQUEST is the request code launch hands to the caller's startActivityForResult;
     * FACE_USE_REQUEST is used for the contact picker and is the only code onSafeActivityResult
     * reacts to.
     */
    public static final int FACE_DETAIL_REQUEST = 1;
    public static final int FACE_USE_REQUEST = 2;

    private LoadingView mLoadingView;
    private RecyclerView mFaceGrid;
    private TitleBar mTitleBar;

    private FaceGridAdapter mFaceGridAdapter;
    private FaceDetailBean mFaceDetailBean;
    /**
     * Created once in initView and returned by the adapter whenever it asks for a header holder,
     * so the DownloadController listener and the header on screen are the same object.
     */
    private FaceDetailHeaderHolder mFaceHeaderHolder;
    /**
     * Built on the first showPop and reused afterwards, only its content and position change.
     */
    private PopupWindow mPopupWindow;

    /**
     * Read from the "faceId" extra; the -1 default marks a missing extra and makes onSafeCreate
     * finish.
     */
    private long mFaceId;

    /**
     * The detail request in flight, kept so loadData can cancel it before starting another and
     * onSafeRelease can cancel it on exit.
     */
    private Controller mController;

    /**
     * A null activity is ignored; starting for result lets the caller receive result code 2 when
     * the user uses the set.
     */
    public static void launch(Activity activity, long faceId) {
        if (activity != null) {
            Intent intent = new Intent(activity, FaceDetailActivity.class);
            intent.putExtra("faceId", faceId);
            activity.startActivityForResult(intent, FACE_DETAIL_REQUEST);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mFaceId = getIntent().getLongExtra("faceId", -1);
        // Finishing here skips setContentView, initTitleBar and initView, so no view field is
        // assigned on this path.
        if (mFaceId < 0) {
            finish();
        } else {

            setContentView(R.layout.activity_face_detail);

            initTitleBar();

            initView();
        }
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        mFaceGrid = (RecyclerView) findViewById(R.id.face_detail_list);
        mFaceGridAdapter = new FaceGridAdapter();

        // Four columns match onCreateItemViewHolder, which makes each cell a quarter of the screen
        // wide.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        mFaceGrid.setLayoutManager(gridLayoutManager);
        HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup(mFaceGridAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        mFaceGrid.setAdapter(mFaceGridAdapter);

        // Inflated against mFaceGrid only for layout params (attach false); the RecyclerView
        // attaches it when the adapter hands it out as the header.
        mFaceHeaderHolder = new FaceDetailHeaderHolder(getLayoutInflater().inflate(R.layout.face_detail_head_layout, mFaceGrid, false));

        // Fed by the touch listener below with every event except ACTION_UP; onLongPress picks the
        // face cell under the finger, stores its adapter position and opens the preview.
        final GestureDetector mGesture = new GestureDetector(
                this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);

                // Reset first so a long press over the header, footer or a gap leaves touched at
                // -1, which keeps the move tracking in the touch listener off.
                touched = -1;
                FaceGridHolder gridHolder = findChildViewHolderUnder(e.getX(), e.getY());
                if (gridHolder != null) {
                    touched = gridHolder.getAdapterPosition();
                    showPop(gridHolder);
                }
            }
        });


        // Returning false passes events on to the RecyclerView; returning true for moves during a
        // preview stops the list from scrolling while the finger slides between cells.
        mFaceGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting the finger always ends the preview, and the up event still reaches the
                // list so taps and flings finish normally.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hidePop();
                    touched = -1;
                    return false;
                } else {
                    mGesture.onTouchEvent(event);
                }
                // For example, after a long press on position 3 the finger slides onto position 4:
                // the holder differs, so touched becomes 4 and showPop swaps the popup to that
                // cell.
                if (event.getAction() == MotionEvent.ACTION_MOVE && touched != -1) {
//                    重新判断点击坐标是否为positon
                    FaceGridHolder gridHolder = findChildViewHolderUnder(event.getX(), event.getY());
                    if (gridHolder != null) {
                        int new_touched = gridHolder.getAdapterPosition();
                        //当前滑动到了新的view,更新pop
                        if (touched != new_touched) {
                            touched = new_touched;
                            showPop(gridHolder);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Adapter position of the cell whose preview is showing, or -1 when no preview is active.
     */
    private int touched = -1;
    private int touchPosition = 0;

    /**
     * x and y are relative to mFaceGrid, as delivered to its touch listener; header and footer
     * holders fail the instanceof test and yield null, so only face cells get a preview.
     */
    private FaceGridHolder findChildViewHolderUnder(float x, float y) {
        View child = mFaceGrid.findChildViewUnder(x, y);
        if (child != null) {
            RecyclerView.ViewHolder holder = mFaceGrid.getChildViewHolder(child);
            if (holder != null && holder instanceof FaceGridHolder) {
                return (FaceGridHolder) holder;
            }
        }
        return null;
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Registered after creation so a download of this set started elsewhere, or still running,
        // reports into the header; onSafeRelease and onSafeDestroy unregister it.
        DownloadController.getInstance().addListener(mFaceHeaderHolder);

    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Reloads only while no complete detail has been shown, so later checks after a successful
        // load do not fetch again; true lets a cached copy be shown first.
        if (mFaceDetailBean == null || mFaceDetailBean.mapsInfo == null) {
            loadData(true);
        }

    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // Cancelling the stored controller stops a pending detail response from calling refreshUI
        // after release.
        DownloadController.getInstance().removeListener(mFaceHeaderHolder);

        cancelController(mController);

    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // A destroy without finish, such as a configuration change, must also drop the listener.
        DownloadController.getInstance().removeListener(mFaceHeaderHolder);
    }

    /**
     * Cancels the previous request before registering a new one, so only one detail request calls
     * back at a time. Cached data, when usable, is drawn first and the network result redraws over
     * it.
     */
    private void loadData(boolean needCache) {
        cancelController(mController);
        registController(mController = FaceController.getInstance().getFaceDetail(getLoginAccount(), needCache, mFaceId, new Listener<FaceDetailBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // No usable cache, so the loading text stays up until onNext or onError.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onCacheComplete(Controller controller, FaceDetailBean result) {
                // A cached bean without mapsInfo is ignored; the screen stays in its loading state
                // instead of showing the fail view for stale data.
                if (result != null && result.mapsInfo != null) {
                    refreshUI(result);
                }
            }

            @Override
            public void onNext(Controller controller, FaceDetailBean result) {

                refreshUI(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // If something is already on screen, for example cached data was drawn and the
                // network call then failed, only a toast appears; otherwise the fail view offers a
                // retry with needCache false.
                if (mFaceDetailBean != null && mFaceDetailBean.mapsInfo != null) {
                    ToastUtils.show(getContext(), error.getDetail());
                } else {
                    mLoadingView.setLoadFailVisible(true);
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            loadData(false);
                        }
                    });
                }
            }
        }));
    }

    /**
     * Stores the bean, gives the same object to the adapter as header and footer, sets the title,
     * refreshes items, then sets the header's large image and description and hides loading. Price
     * and download state are drawn later, when the adapter binds the header row and calls
     * bindLocalData.
     */
    private void refreshUI(FaceDetailBean result) {
        if (result != null && result.mapsInfo != null) {
            mFaceDetailBean = result;
            mFaceGridAdapter.setHeader(mFaceDetailBean);
            mFaceGridAdapter.setFooter(mFaceDetailBean);
            mTitleBar.setTitleView(result.mapsInfo.name);
            // With maps null the grid is not refreshed, so header and footer from the calls above
            // stay unbound until some later change.
            if (result.maps != null) {
                mFaceGridAdapter.update(result);
            }
            mFaceHeaderHolder.bindDetail(result);
            mLoadingView.setLoading(false);
        } else {
            mLoadingView.setLoadFailVisible(true);
            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    loadData(false);
                }
            });
        }
    }

    private void hidePop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Each call first dismisses any popup showing, because both a long press and a slide onto a
     * new cell land here. The progress bar shows until Fresco reports the final image or a
     * failure.
     */
    public void showPop(FaceGridHolder holder) {
        hidePop();

        // The popup is a 90dp square; getHeight later returns this same value because it was
        // passed as both width and height.
        int width = ScreenUtils.dp2px(this, 90);
        if (mPopupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.face_pop_layout, null);
            mPopupWindow = new PopupWindow(view, width, width);
            mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.face_pop_background));
        }
        // The popup plays the face's image field as a GIF, while the grid cell shows its icon
        // field.
        FrescoImageView gifView = (FrescoImageView) mPopupWindow.getContentView().findViewById(R.id.face_grid_preview);

        final ProgressBar progressBar = (ProgressBar) mPopupWindow.getContentView().findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        int[] location = new int[2];
        holder.imageView.getLocationOnScreen(location);
        Uri uri = Uri.parse(holder.faceDetailMapsBean.image);
        if (uri != null) {
            gifView.setGifImageURI(uri, new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
        }


        // NO_GRAVITY makes the offsets plain screen coordinates from getLocationOnScreen. At
        // density 3 the popup is 270 px and the offset 51 px; a cell at (300, 900) puts the popup
        // at (249, 630), just above the cell.
        mPopupWindow.showAtLocation(holder.imageView, Gravity.NO_GRAVITY,
                location[0] - ScreenUtils.dp2px(this, 34) / 2, location[1] - mPopupWindow.getHeight());
    }

    /**
     * Footer row with author name, text and avatar, all taken from mapsInfo of the same bean the
     * header uses.
     */
    private class FaceFootHolder extends RecyclerView.ViewHolder {

        TextView authorName;
        TextView authorContent;
        FrescoImageView authorIcon;

        public FaceFootHolder(View itemView) {
            super(itemView);
            authorName = (TextView) itemView.findViewById(R.id.author_name);
            authorContent = (TextView) itemView.findViewById(R.id.author_content);
            authorIcon = (FrescoImageView) itemView.findViewById(R.id.author_icon);
        }

        public void bindData(FaceDetailBean faceBean) {
            // With an empty icon string the avatar is left untouched instead of being set from an
            // empty URI.
            if (!TextUtils.isEmpty(faceBean.mapsInfo.authorIcon)) {
                authorIcon.setImageURI(Uri.parse(faceBean.mapsInfo.authorIcon));
            }
            authorName.setText(faceBean.mapsInfo.authorName);
            authorContent.setText(faceBean.mapsInfo.authorContent);
        }
    }

    /**
     * Header row and download listener at once. faceBean is set by bindLocalData and read by the
     * click handler, the buy call and the download call.
     */
    class FaceDetailHeaderHolder extends RecyclerView.ViewHolder implements DownloadController.DownloadListener {

        public FrescoImageView faceIcon;
        public TextView faceName;
        public TextView faceDynamic;
        public TextView costs;
        public TextView oldGold;
        public TextView faceContent;
        public TextView faceDownload;
        public ProgressBar downloadProgress;
        public FaceDetailBean faceBean;

        public FaceDetailHeaderHolder(View itemView) {
            super(itemView);
            faceIcon = (FrescoImageView) itemView.findViewById(R.id.face_detail_icon);
            // Full screen width with a 12:7 ratio; a 1080 px wide screen gives a 1080 x 630 image.
            faceIcon.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(FaceDetailActivity.this), ScreenUtils.getScreenWidth(FaceDetailActivity.this) * 7 / 12));
            faceName = (TextView) itemView.findViewById(R.id.face_name);
            faceDynamic = (TextView) itemView.findViewById(R.id.face_dynamic);
            costs = (TextView) itemView.findViewById(R.id.costs);
            faceContent = (TextView) itemView.findViewById(R.id.face_content);
            faceDownload = (TextView) itemView.findViewById(R.id.download_button);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.download_progress);
            oldGold = (TextView) itemView.findViewById(R.id.old_gold);
            // mOnClickListener is a field initializer, which runs before this constructor body, so
            // it is already assigned here.
            faceDownload.setOnClickListener(mOnClickListener);
        }

        /**
         * 绑定本地资源数据
         *
         * @param faceBean 表情集详情
         */
        public void bindLocalData(FaceDetailBean faceBean) {
            // Draws title, the type == 2 marker, price and download state from the bean. download
            // == 1 means the set is ready to use, so the button shows the use label at the larger
            // download text size instead of the download label.
            this.faceBean = faceBean;
            faceName.setText(faceBean.mapsInfo.name);
            faceDynamic.setVisibility(faceBean.mapsInfo.type == 2 ? View.VISIBLE : View.GONE);
            faceDownload.getPaint().setTextSize(faceBean.mapsInfo.download == 1 ? getResources().getDimension(R.dimen.text_size_face_download) : getResources().getDimension(R.dimen.txt_size_b3));
            faceDownload.setText(faceBean.mapsInfo.download == 1 ? PetStringUtil.getString(R.string.face_use) : PetStringUtil.getString(R.string.pet_text_494));
            // Three price cases: gold > 0 shows the formatted price, plus the struck-out oldGold
            // when positive; gold 0 with oldGold > 0 shows a fixed label in a second colour next
            // to the struck-out old price; otherwise a third fixed label. For example gold 10,
            // oldGold 20 gives a formatted 10 and a struck-out 20.
            if (faceBean.mapsInfo.gold > 0) {
                costs.setTextColor(Color.parseColor("#ffb321"));
                costs.setText(String.format(PetStringUtil.getString(R.string.pet_text_1349), faceBean.mapsInfo.gold));
                if (faceBean.mapsInfo.oldGold > 0) {
                    oldGold.setText(String.format(PetStringUtil.getString(R.string.gold_num), faceBean.mapsInfo.oldGold));
                    // setFlags replaces the paint's whole flag set, so anti-aliasing is added back
                    // alongside the strike-through.
                    oldGold.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                } else {
                    oldGold.setText("");
                }
            } else if (faceBean.mapsInfo.oldGold > 0) {
                costs.setText(PetStringUtil.getString(R.string.pet_text_897));
                costs.setTextColor(Color.parseColor("#f2473d"));
                oldGold.setText(String.format(PetStringUtil.getString(R.string.gold_num), faceBean.mapsInfo.oldGold));
                oldGold.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                oldGold.setText("");
                costs.setText(PetStringUtil.getString(R.string.pet_text_1006));
                costs.setTextColor(Color.parseColor("#ffb321"));
            }
            // The unpacked set on disk counts as downloaded, and the button shows the use state no
            // matter what the zip or download task look like.
            if (getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(faceBean.mapsInfo)) {
                faceDownload(true, this);
            } else {
                File downloadFile = getLoginAccount().getFaceMapStoreManager().getLocalZip(faceBean.mapsInfo);
                // No zip file yet means nothing has been fetched, so the plain download button is
                // shown.
                if (!FileUtils.checkFile(downloadFile)) {
                    faceDownload(false, this);
                } else {
                    //                zip包文件存在，未下载
                    BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(faceBean.mapsInfo.downloadUrl);
                    // A running task restores the progress bar. The zero checks avoid dividing by
                    // zero, and the cast truncates: 299 of 1200 bytes gives 24.9, shown as 24.
                    if (task != null) {
                        int totalBytes = task.getSmallFileTotalBytes();
                        int soFarBytes = task.getSmallFileSoFarBytes();
                        if (totalBytes == 0 || soFarBytes == 0) {
                            faceProgress(this, 0);
                        } else {
                            int progress = (int) (Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100);
                            faceProgress(this, progress);
                        }
                    } else {
                        // With no running task, the id is built from the URL and zip path so
                        // FileDownloader's stored byte counts for that same task can be looked up.
                        int downloadId = FileDownloadUtils.generateId(faceBean.mapsInfo.downloadUrl, downloadFile.getAbsolutePath());
                        long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                        long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                        if (totalBytes > 0 && soFarBytes == totalBytes) {
                            faceDownload(false, this);
                        } else {
                            faceDownload(false, this);
                        }
                    }
                }
            }
        }

        /**
         * Sets the large image and description when mapsInfo.icon is non-empty. An empty icon
         * returns early, so the description is not set either.
         */
        public void bindDetail(FaceDetailBean result) {
            if (TextUtils.isEmpty(result.mapsInfo.icon) || result.mapsInfo == null) {
                return;
            } else if (!TextUtils.isEmpty(result.mapsInfo.image)) {
                faceIcon.setImageURI(Uri.parse(result.mapsInfo.image));
            }
            faceContent.setText(result.mapsInfo.content);
        }


        /**
         * Offline taps only show a toast. A priced set with buyStatus 0 asks for confirmation
         * before buying. A downloaded set opens the contact picker with FACE_USE_REQUEST. Any
         * other set goes straight to buyAndDownloadFace.
         */
        private View.OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (v.getId() == faceDownload.getId()) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        if (faceBean.mapsInfo.gold > 0 && faceBean.mapsInfo.buyStatus == 0) {
                            getDialogModule().showTwoButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_292), faceBean.mapsInfo.gold), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    buyAndDownloadFace();
                                }
                            }, null);
                        } else if (faceBean.mapsInfo.download == 1) {
                            ForwardContactsActivity.launchForResult(getActivity(), FACE_USE_REQUEST, faceBean.mapsInfo.id);
                        } else {
                            buyAndDownloadFace();
                        }
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    }
                }
            }
        };

        /**
         * buyFace runs first and the download starts only after it succeeds. Setting buyStatus to
         * 1 on the shared bean makes the next tap skip the price dialog.
         */
        private void buyAndDownloadFace() {
            registController(FaceController.getInstance().buyFace(getLoginAccount(), faceBean.mapsInfo, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    faceBean.mapsInfo.buyStatus = 1;
                    downloadImg();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(FaceDetailActivity.this, error.getDetail());
                }
            }));
        }

        /**
         * This listener handles only the start and end of the download; the progress bar in
         * between is moved by the DownloadListener methods below when the task matches this set.
         */
        private void downloadImg() {
            registController(FaceController.getInstance().downloadFace(getLoginAccount(), faceBean.mapsInfo, new Listener<Boolean>() {
                @Override
                public void onStart(Controller controller) {
                    faceDownload.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgress.setProgress(0);
                    // The download start is logged as a statistics event when the download begins.
                    UmengStatistics.addStatisticEvent(13219);
                }

                @Override
                public void onComplete(Controller controller) {
                    faceDownload(true, mFaceHeaderHolder);
                    faceBean.mapsInfo.download = 1;
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    faceDownload(false, mFaceHeaderHolder);
                }
            }));
        }

        /**
         * Only progress, completed and error change the header; pending, connected, blockComplete,
         * paused, retry and warn leave it as it is.
         */
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // The tag type and URL check keep tasks for other sets, or downloads that are not face
            // downloads, away from this header. The same filter guards completed and error.
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent && mFaceDetailBean != null && mFaceDetailBean.mapsInfo != null && task.getUrl().equals(mFaceDetailBean.mapsInfo.downloadUrl)) {
                if (totalBytes == 0 || soFarBytes == 0) {
                    faceProgress(mFaceHeaderHolder, 0);
                } else {
                    int progress = (int) (Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100);
                    faceProgress(mFaceHeaderHolder, progress);
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void completed(BaseDownloadTask task) {
            // Completion from the download task shows the use state, the same as the onComplete of
            // downloadImg.
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent && mFaceDetailBean != null && mFaceDetailBean.mapsInfo != null && task.getUrl().equals(mFaceDetailBean.mapsInfo.downloadUrl)) {
                faceDownload(true, mFaceHeaderHolder);
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            // A failed task brings back the download button so the user can try again.
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent && mFaceDetailBean != null && mFaceDetailBean.mapsInfo != null && task.getUrl().equals(mFaceDetailBean.mapsInfo.downloadUrl)) {
                faceDownload(false, mFaceHeaderHolder);
            }
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }

        @Override
        public void warn(BaseDownloadTask task) {

        }
    }

    //设置下载状态
    public void faceDownload(boolean hasDownload, FaceDetailHeaderHolder faceDetailHeaderHolder) {
        // Both branches show the button and hide the bar. Only the true branch sets
        // mFaceDetailBean.mapsInfo.download to 1, so the next tap goes to the contact picker
        // instead of downloading again.
        if (hasDownload) {
            faceDetailHeaderHolder.faceDownload.setTextColor(Color.parseColor("#ffffff"));
            faceDetailHeaderHolder.faceDownload.setText(PetStringUtil.getString(R.string.face_use));
            mFaceDetailBean.mapsInfo.download = 1;
            faceDetailHeaderHolder.faceDownload.getPaint().setTextSize(getResources().getDimension(R.dimen.text_size_face_download));
            faceDetailHeaderHolder.faceDownload.setVisibility(View.VISIBLE);
            faceDetailHeaderHolder.downloadProgress.setVisibility(View.GONE);
        } else {
            faceDetailHeaderHolder.faceDownload.setTextColor(Color.parseColor("#ffffff"));
            faceDetailHeaderHolder.faceDownload.setText(PetStringUtil.getString(R.string.pet_text_494));
            faceDetailHeaderHolder.faceDownload.getPaint().setTextSize(getResources().getDimension(R.dimen.txt_size_b3));
            faceDetailHeaderHolder.faceDownload.setVisibility(View.VISIBLE);
            faceDetailHeaderHolder.downloadProgress.setVisibility(View.GONE);
        }
    }

    //设置下载进度
    public void faceProgress(FaceDetailHeaderHolder faceDetailHeaderHolder, int progress) {
        // The button is hidden while the bar shows; callers pass 0 to 100, computed from byte
        // counts.
        faceDetailHeaderHolder.faceDownload.setVisibility(View.GONE);
        faceDetailHeaderHolder.downloadProgress.setVisibility(View.VISIBLE);
        faceDetailHeaderHolder.downloadProgress.setProgress(progress);
    }


    /**
     * One face cell. It keeps its bean so showPop can read the image URL for the preview.
     */
    private class FaceGridHolder extends RecyclerView.ViewHolder {

        FrescoImageView imageView;
        FaceDetailMapsBean faceDetailMapsBean;

        public FaceGridHolder(View itemView) {
            super(itemView);
            imageView = (FrescoImageView) itemView.findViewById(R.id.face_grid_preview);
        }

        public void bindData(FaceDetailMapsBean bean) {
            this.faceDetailMapsBean = bean;
            // The cell shows the icon field, while the preview plays the image field.
            imageView.setImageURI(Uri.parse(bean.icon));
        }
    }

    /**
     * Generic arguments are header, item and footer types; refreshUI passes the same
     * FaceDetailBean as both header and footer.
     */
    private class FaceGridAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, FaceDetailBean, FaceDetailMapsBean, FaceDetailBean> {

        /**
         * notifyDataSetChanged rebinds every row, header included, so bindLocalData runs again on
         * each update.
         */
        public void update(FaceDetailBean faceDetailBean) {
            super.setItems(faceDetailBean.maps);
            notifyDataSetChanged();
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            // Hands out the prebuilt holder instead of inflating one.
            return mFaceHeaderHolder;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.face_grid_item, parent, false);
            // A quarter of the screen width for both sides, so a 1080 px screen gives 270 px
            // square cells across the four columns.
            int width = ScreenUtils.getScreenWidth(FaceDetailActivity.this) / 4;
            view.setLayoutParams(new RecyclerView.LayoutParams(width, width));
            return new FaceGridHolder(view);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.face_detail_foot_layout, parent, false);
            return new FaceFootHolder(view);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            FaceDetailHeaderHolder faceDetailHeaderHolder = (FaceDetailHeaderHolder) holder;
            // getHeader returns the bean stored by refreshUI through setHeader.
            faceDetailHeaderHolder.bindLocalData(getHeader());
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            FaceGridHolder faceGridHolder = (FaceGridHolder) holder;
            faceGridHolder.bindData(getItem(position));
        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
            FaceFootHolder faceFootHolder = (FaceFootHolder) holder;
            faceFootHolder.bindData(getFooter());
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only a return from the contact picker counts; its data goes back to this screen's caller
        // with result code 2, whatever resultCode was, and this screen closes.
        if (requestCode == FACE_USE_REQUEST) {
            setResult(2, data);
            finish();
        }
    }
}
