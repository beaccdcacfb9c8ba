/*
 * Shows the details of one circle from a MomentDetailBean passed in the intent: icon, name,
 * description, admin, member count and a join or unfollow button. Tapping the button asks
 * MomentsController to join or quit and logs a statistics event. The request listeners only show
 * an error toast, so the screen's join state changes only when a MomentsJoinEvent or
 * MomentsQuitEvent arrives on the common event bus, which sets the flag and calls refeshUI. The
 * activity registers on that bus in onSafePostCreate and unregisters in onSafeRelease. The title
 * bar offers back and a feedback web page.
 */
package callara.client.android.petstar.ui.dynamic.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.MomentDetailBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentsInfoActivity extends PetstarActivity {
    /**
     * Read from the intent in onSafeCreate. After the check there, its circle is non-null with a
     * positive id, and the click handlers and refeshUI rely on that.
     */
    private MomentDetailBean mMomentDetailBean;
    private FrescoImageView mMomentsIcon;
    private TextView mMomentsName;
    private View mJoinLayout;
    private TextView mJoinButton;
    private TextView mMomentsContent;
    private UserAvatarView mMomentsAdminIcon;
    private TextView mMomentsAdminName;
    private TextView mMomentsMemberNum;

    /**
     * A null activity is ignored. The key "momentsDetailBean" must match the one read in
     * onSafeCreate.
     */
    public static void launch(Activity activity, MomentDetailBean momentDetailBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MomentsInfoActivity.class)
                    .putExtra("momentsDetailBean", momentDetailBean));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mMomentDetailBean = (MomentDetailBean) getIntent().getSerializableExtra("momentsDetailBean");
        // Closes at once when the bean or its circle is missing, or when the circle id is not
        // positive. For example, a circle with id 0 never reaches setContentView.
        if (mMomentDetailBean == null || mMomentDetailBean.circle == null || mMomentDetailBean.circle.id <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_moments_info);
            // Order matters here. The layout must be set before initTitleBar and initView look up
            // views, and initView must fill the fields before refeshUI writes to them.
            initTitleBar();
            initView();
            refeshUI();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registering here lets the two @Subscribe methods below receive join and quit events.
        // onSafeRelease unregisters the same instance.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.moments_info_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.feedback));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Opens the feedback web page built from the circle id, with an empty string as
                // the third argument.
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getMomentFeedbackWebUrl(mMomentDetailBean.circle.id), "");
            }
        });
    }

    private void initView() {
        mMomentsIcon = (FrescoImageView) findViewById(R.id.icon);
        mMomentsName = (TextView) findViewById(R.id.name);
        mJoinLayout = findViewById(R.id.join_layout);
        mJoinButton = (TextView) findViewById(R.id.join_btn);
        mMomentsContent = (TextView) findViewById(R.id.content);
        mMomentsAdminIcon = (UserAvatarView) findViewById(R.id.admin_icon);
        mMomentsAdminName = (TextView) findViewById(R.id.admin_name);
        mMomentsMemberNum = (TextView) findViewById(R.id.membernum);

        mJoinLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // The branch follows the current join flag. A joined circle is quit with
                // postCount, and an unjoined one is joined with dayNewPostCount. Each request goes
                // to registController, and only its onError is overridden, to show the error
                // detail as a toast.
                if (mMomentDetailBean.isJoin()) {
                    registController(MomentsController.getInstance()
                            .quitMoments(getLoginAccount(), mMomentDetailBean.circle, mMomentDetailBean.postCount, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            }));
                    // The statistics event is logged as soon as the request is issued, not when
                    // its result comes back. The value 2 marks a quit and 1 marks a join, both
                    // keyed by the circle id.
                    UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_ATTENTION, mMomentDetailBean.circle.id, 2L);
                } else {
                    registController(MomentsController.getInstance().
                            joinMoments(getLoginAccount(), mMomentDetailBean.circle, mMomentDetailBean.dayNewPostCount, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            }));
                    UmengStatistics.addStatisticEvent(UmengStatistics.MOMENTS_ATTENTION, mMomentDetailBean.circle.id, 1L);
                }
            }
        });
    }

    private void refeshUI() {
        mMomentsIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mMomentDetailBean.circle.icon)));
        mMomentsName.setText(mMomentDetailBean.circle.circleName);
        mMomentsContent.setText(mMomentDetailBean.circle.content);
        // The moment_member_num string is used as a format pattern that receives memberCount. For
        // example, a count of 12 fills its placeholder with 12.
        mMomentsMemberNum.setText(String.format(PetStringUtil.getString(R.string.moment_member_num), mMomentDetailBean.memberCount));
        // The admin views are filled only when the circle has a user. Otherwise they keep whatever
        // they held before, and this holds on later refreshes too.
        if (mMomentDetailBean.circle.user != null) {
            mMomentsAdminIcon.showUser(mMomentDetailBean.circle.user);
            mMomentsAdminName.setText(mMomentDetailBean.circle.user.getDisplayName());
        }
        // The button's text and color follow the join flag, so after a join or quit event this
        // same method redraws the button.
        if (mMomentDetailBean.isJoin()) {
            mJoinButton.setText(PetStringUtil.getString(R.string.cancel_attention));
            mJoinButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
        } else {
            mJoinButton.setText(PetStringUtil.getString(R.string.pet_text_300));
            mJoinButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsJoinEvent event) {
        // Does nothing once the activity is destroyed. The event's fields are not read, so
        // receiving any MomentsJoinEvent sets this screen's flag to joined and redraws it.
        if (!isDestroyedActivity()) {
            mMomentDetailBean.setJoin(true);
            refeshUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsQuitEvent event) {
        // Mirrors the join handler. It sets the flag to not joined and redraws, again without
        // reading the event.
        if (!isDestroyedActivity()) {
            mMomentDetailBean.setJoin(false);
            refeshUI();
        }
    }
}
