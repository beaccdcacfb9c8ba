/*
 * Shows an expert's profile screen. The activity takes either a serialized expert bean or a user
 * id from the launching intent and draws whatever header fields the bean already carries. It then
 * asks the expert-help controller for the full detail. A cached result and a fresh result both
 * replace the bean and redraw the optional sections; only the fresh result also clears the loading
 * state. When the request fails and no specialty text is known yet, a load-fail view with
 * tap-to-retry takes over; otherwise only a toast is shown.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;

/**
 * 专家详情
 */
public class ExpertSpaceActivity extends PetstarActivity {

    private LoadingView mLoadingView;
    /**
     * Intent extra keys. The launch methods write them and onSafeCreate reads them back, so both
     * sides must use these same constants.
     */
    private static final String EXPERT_BEAN = "expert_bean";
    private static final String UID = "uid";

    private ExpertBean mExpertBean;
    /**
     * Id sent with the detail request. A value of -1 means the intent carried no id extra.
     */
    private long mUid;

    private UserAvatarView mIconView;
    private TextView mNameView;
    private TextView mTitleView;
    private TextView mSpecialtyView;
    private TextView mIntroductionView;
    private TextView mCompanyNameView;
    private LinearLayout mSpecialtyLayout;
    private LinearLayout mIntroductionLayout;
    private LinearLayout mCompanyIntroductionLayout;
    private TextView mCompanyIntroductionView;

    /**
     * Does nothing when activity is null. Passing the whole bean lets the header be filled before
     * the network answers, and onSafeCreate takes the id from bean.uid.
     */
    public static void launch(Activity activity, ExpertBean bean) {
        if (activity != null) {
            Intent it = new Intent(activity, ExpertSpaceActivity.class);
            it.putExtra(EXPERT_BEAN, bean);
            activity.startActivity(it);
        }
    }

    /**
     * Id-only entry. The header stays empty until the controller delivers a bean, because
     * refreshDataUI skips everything while the bean is null.
     */
    public static void launch(Activity activity, long uid) {
        if (activity != null) {
            Intent it = new Intent(activity, ExpertSpaceActivity.class);
            it.putExtra(UID, uid);
            activity.startActivity(it);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_expret_space);
        mExpertBean = (ExpertBean) getIntent().getSerializableExtra(EXPERT_BEAN);
        // -1 is the default when there is no id extra, and in that case the bean's uid is used;
        // for example, a bean launch with uid 42 yields mUid 42. If neither extra was given, the
        // request is sent with -1.
        mUid = getIntent().getLongExtra(UID, -1);
        if (mUid == -1 && mExpertBean != null) {
            mUid = mExpertBean.uid;
        }

        initTitleBar();

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mIconView = (UserAvatarView) findViewById(R.id.icon);
        mNameView = (TextView) findViewById(R.id.name);
        mTitleView = (TextView) findViewById(R.id.title);
        mCompanyNameView = (TextView) findViewById(R.id.companyName);
        mSpecialtyView = (TextView) findViewById(R.id.specialty);
        mIntroductionView = (TextView) findViewById(R.id.introduction);
        mCompanyIntroductionView = (TextView) findViewById(R.id.companyIntroduction);

        mSpecialtyLayout = (LinearLayout) findViewById(R.id.ll_specialty);
        mIntroductionLayout = (LinearLayout) findViewById(R.id.ll_introduction);
        mCompanyIntroductionLayout = (LinearLayout) findViewById(R.id.ll_companyIntroduction);

        // Passing false fills only the avatar, name and title. The specialty, introduction and
        // company sections keep their layout state until a controller result arrives.
        refreshDataUI(false);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The request starts in post-create, after onSafeCreate has bound every view, because each
        // callback writes to those views.
        loadData();
    }

    private void loadData() {
        // onCacheFail turns the loading view on with text, and only onNext turns it off. A cache
        // hit on its own therefore leaves the loading view untouched.
        ExpertHelpController.getInstance().getExpertDetail(getLoginAccount(), mUid, new Listener<ExpertBean>() {

            @Override
            public void onCacheComplete(Controller controller, ExpertBean result) {
                super.onCacheComplete(controller, result);
                // A cached result overwrites any bean that came with the intent, and it is
                // overwritten again when onNext delivers.
                mExpertBean = result;
                refreshDataUI(true);
            }

            @Override
            public void onNext(Controller controller, ExpertBean result) {
                super.onNext(controller, result);
                mExpertBean = result;
                refreshDataUI(true);
                mLoadingView.setLoading(false);
            }

            @Override
            public void onCacheFail(Controller controller) {
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // Toast only when a bean exists and its specialty is not empty; otherwise the
                // load-fail view is shown with a tap-to-retry that calls loadData again.
                if (mExpertBean != null && !TextUtils.isEmpty(mExpertBean.specialty)) {
                    ToastUtils.show(ExpertSpaceActivity.this.getContext(), error.getDetail());
                } else {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            loadData();
                        }
                    });
                }
            }
        });
    }

    private void refreshDataUI(boolean isShow) {
        // Nothing is drawn while there is no bean, for example after an id-only launch and before
        // the first result.
        if (mExpertBean != null) {
            UserBean user = new UserBean();
            // The avatar is drawn as professional type 2, with only the icon copied from the bean.
            user.setProfessionalType(2);
            user.setIcon(mExpertBean.icon);
            mIconView.showUser(user);
            mNameView.setText(mExpertBean.name);
            mTitleView.setText(mExpertBean.title);
            // Each of the three sections is hidden when its text is null or empty. Otherwise it is
            // shown with HTML-parsed text.
            if (isShow) {
                if (TextUtils.isEmpty(mExpertBean.specialty)) {
                    mSpecialtyLayout.setVisibility(View.GONE);
                } else {
                    mSpecialtyLayout.setVisibility(View.VISIBLE);
                    mSpecialtyView.setText(Helper.fromHtml(mExpertBean.specialty));
                }
                if (TextUtils.isEmpty(mExpertBean.companyIntroduction)) {
                    mCompanyIntroductionLayout.setVisibility(View.GONE);
                } else {
                    mCompanyIntroductionLayout.setVisibility(View.VISIBLE);
                    mCompanyIntroductionView.setText(Helper.fromHtml(mExpertBean.companyIntroduction));
                }
                if (TextUtils.isEmpty(mExpertBean.introduction)) {
                    mIntroductionLayout.setVisibility(View.GONE);
                } else {
                    mIntroductionLayout.setVisibility(View.VISIBLE);
                    mIntroductionView.setText(Helper.fromHtml(mExpertBean.introduction));
                }
                // The company name has no layout to hide, so an empty value leaves whatever text
                // the view already had.
                if (!TextUtils.isEmpty(mExpertBean.companyName)) {
                    mCompanyNameView.setText(Helper.fromHtml(mExpertBean.companyName));
                }
            }
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_3));
        titleBar.setRightViewIsGone();
        // The left button finishes the activity.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

}
