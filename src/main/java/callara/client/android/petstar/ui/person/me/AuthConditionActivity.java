/*
 * Shows a two-column grid of the conditions a user must meet before starting authentication, and
 * enables the next button only when all of them are met. onSafePostCreate first downloads the
 * account avatar as a circular bitmap and sets mIsAvatarAuth from its size. Only then does it call
 * initData, which loads the condition list into mConditionList, resizes the grid and refreshes the
 * adapter. ViewHolder reads mConditionList and mIsAvatarAuth directly when binding, so both must
 * be set before notifyDataSetChanged. An AuthSuccessEvent on the common event bus closes the
 * screen.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ConditionBean;
import callara.client.android.library.bean.ConditionListBean;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.AuthSuccessEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.decoration.GridSpacesItemDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Needs a logged-in account, because onSafePostCreate reads its avatar and initData passes it to
 * the condition request.
 */
public class AuthConditionActivity extends PetstarActivity{

    private RecyclerView mGridView; 
    private LayoutInflater mLayoutInflater;
    private TextView mNextButton;

    private final ConditionAdapter mAdpter = new ConditionAdapter();

    /**
     * Shared by initData's callbacks, setNextButton, caculateGridHeight and the adapter; it is
     * cleared and refilled in place rather than replaced, so the adapter always sees the current
     * list.
     */
    private List<ConditionBean> mConditionList = new ArrayList<ConditionBean>();

    /**
     * Holds only the condition request, so initData and onSafeRelease can cancel it; the avatar
     * download is not kept here.
     */
    private Controller mLastController;
    /**
     * True only when the downloaded avatar is at least 480 by 480 pixels; it drives both the id-1
     * grid row and the next button.
     */
    private boolean mIsAvatarAuth;

    /**
     * A null activity is ignored, so callers need not check it.
     */
    public static void launch(Activity activity) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, AuthConditionActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_condition);
        initTitleBar();
        this.mLayoutInflater = LayoutInflater.from(this);
        mNextButton = (TextView)findViewById(R.id.nextbutton);

        mGridView = (RecyclerView)findViewById(R.id.gridview);

        // Provisional height of two 140dp rows plus 40dp, used until caculateGridHeight sizes the
        // grid from the real list.
        int gridHeight = ScreenUtils.dp2px(getContext(), 140) * 2 + ScreenUtils.dp2px(getContext(), 40);
        mGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridHeight));

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        mGridView.setLayoutManager(layoutManager);

        GridSpacesItemDecoration itemDecoration = new GridSpacesItemDecoration(1, 2, ContextCompat.getColor(BaseApplication.app, R.color.e7e7e7));
        mGridView.addItemDecoration(itemDecoration);
        mGridView.setAdapter(mAdpter);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_249));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease, so the two calls must stay paired.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        final Account account = getLoginAccount();
        
        // The avatar is fetched first, and the condition list only loads after it finishes,
        // because the avatar row and the next button both depend on mIsAvatarAuth.
        Controller controller = PictureController.getInstance().downloadPicToCircularBitmap(account, account.getAvatar(), new Listener<Bitmap>() {
            @Override
            public void onNext(Controller controller, Bitmap bitmap) {
                super.onNext(controller, bitmap);
                // Both sides must reach 480: a 640x480 avatar passes, while a 480x479 one leaves
                // mIsAvatarAuth false.
                if(bitmap.getWidth()>=480 && bitmap.getHeight()>=480) {
                    mIsAvatarAuth = true;
                    bitmap.recycle();
                } else {
                    mIsAvatarAuth = false;
                }
                // On error initData is called as well, with mIsAvatarAuth left false.
                initData();
            }
            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                ToastUtils.show(getContext(), e.getDetail());
                mIsAvatarAuth = false;
                initData();
            } 
        });
        
        // The avatar controller is registered but not stored in mLastController, so initData's
        // cancel never stops it.
        registController(controller);  
    }

    /**
     * Counts the conditions other than id 1 whose status is 1, and enables the button when that
     * count equals the list size minus one and the avatar check passed. Example: four conditions,
     * one with id 1 and three others all with status 1, give 3 == 4 - 1, so the button opens
     * EditAuthenticationActivity.
     */
    private void setNextButton(){
        int mConditionStatus = 0;
        for (ConditionBean condition : mConditionList) {
            if (condition.id != 1 && condition.status == 1) {
                mConditionStatus += condition.status;
            }
        }
        if(mConditionStatus == mConditionList.size() - 1 && mIsAvatarAuth){
            mNextButton.setBackgroundResource(R.drawable.corners_vi_background);
            mNextButton.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    EditAuthenticationActivity.launch(getActivity(), null);
                }
            });
        } else {
            // When the conditions are not all met, the button still takes clicks but only shows a
            // toast.
            mNextButton.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_781));
                }
            });
        }
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN, so it can finish the activity directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AuthSuccessEvent event) {
        finish();
    }

    @Override
    public void onSafeRelease() {
        // Unregisters from the event bus and cancels any pending condition request, so no callback
        // touches views after release.
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
    }

    /**
     * Requests the condition list. The cached copy, if any, fills the grid first; the network
     * result then replaces it and also sets the next button.
     */
    private void initData() {

        // Drops any earlier request so that two responses cannot clear and refill mConditionList
        // in turn.
        cancelController(mLastController);

        Controller controller = UserController
                .getInstance()
                .getCondition(getLoginAccount(), true,
                        new Listener<ConditionListBean>() {

                            @Override
                            public void onCacheComplete(Controller controller, ConditionListBean data) {
                                super.onCacheComplete(controller, data);
                                mConditionList.clear();
                                mConditionList.addAll(data.authConditions);
                                caculateGridHeight();
                                mAdpter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCacheFail(Controller controller) {
                                super.onCacheFail(controller);
                                getDialogModule().showProgressDialog(
                                        PetStringUtil.getString(R.string.pet_text_480), true);
                            }

                            @Override
                            public void onNext(Controller controller, ConditionListBean conditionInfo) {
                                super.onNext(controller, conditionInfo);
                                getDialogModule().dismissDialog();
                                mConditionList.clear();
                                mConditionList.addAll(conditionInfo.authConditions);
                                caculateGridHeight();
                                mAdpter.notifyDataSetChanged();
                                // Safe to use mIsAvatarAuth here, since initData only runs after
                                // the avatar callback has set it.
                                setNextButton();
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                super.onError(controller, e);
                                getDialogModule().dismissDialog();
                                ToastUtils.show(getContext(), e.getDetail());
                            }
                        });

        // Kept so that a later initData call or onSafeRelease can cancel this request.
        mLastController = controller;
        registController(controller);
    }

    /**
     * Shows a local drawable resource at a fixed 64dp square.
     */
    private void setAuthAvatar(FrescoImageView avatar, int res){
        avatar.setImageURI(res, ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64));
    }
    
    /**
     * Uses one row for every two items, rounding up, plus 40dp. Example: 5 conditions give
     * ceil(2.5) = 3 rows, so the height is 3 × 140dp + 40dp.
     */
    private void caculateGridHeight() {
        if (mConditionList != null) {
            int line = (int)Math.ceil(mConditionList.size() / 2.0);
            int gridHeight = ScreenUtils.dp2px(getContext(), 140) * line + ScreenUtils.dp2px(getContext(), 40);
            mGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridHeight));
        }
    }

    /**
     * Binds one condition cell and reads the activity's shared list and avatar flag at bind time.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        public FrescoImageView icon;
        public TextView condition;
        public TextView content;

        public ViewHolder(View convertView) {
            super(convertView);
            icon = (FrescoImageView) convertView.findViewById(R.id.icon);
            condition = (TextView) convertView.findViewById(R.id.condition);
            content = (TextView) convertView.findViewById(R.id.content);
        }

        public void bindData(int position) {
            ConditionBean each = mConditionList.get(position);
            condition.setText(each.condition);
            // The id-1 row is the avatar condition; its state comes from mIsAvatarAuth, not from
            // the bean's isAuth.
            if(each.id == 1) {
                if(mIsAvatarAuth) {
                    ViewUtils.setLeftDrawable(condition, R.drawable.auth_ok_icon);
                    setAuthAvatar(icon, R.drawable.auth_avatar_yse);
                    content.setText(PetStringUtil.getString(R.string.pet_text_585));
                } else {
                    ViewUtils.setLeftDrawable(condition, R.drawable.auth_no_icon);
                    setAuthAvatar(icon, R.drawable.auth_avatar_no);
                    content.setText(each.content);
                    content.setText(PetStringUtil.getString(R.string.pet_text_1304));
                }
            } else {
                // Every other row shows the server's text and a remote icon, with the tick or
                // cross taken from the bean itself.
                content.setText(each.content);
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(each.icon)));
                if(each.isAuth()) {
                    ViewUtils.setLeftDrawable(condition, R.drawable.auth_ok_icon);
                }else {
                    ViewUtils.setLeftDrawable(condition, R.drawable.auth_no_icon);
                }
            }
        }
    }

    /**
     * Reads mConditionList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class ConditionAdapter extends RecyclerView.Adapter<ViewHolder> {

        private ConditionAdapter(){
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mLayoutInflater.inflate(R.layout.activity_auth_condition_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, because items have no stable key of their own.
            return position;
        }

        @Override
        public int getItemCount() {
            return mConditionList.size();
        }
    }
}
