/*
 * Shows the details of one pet food, loaded through PetController, and in one mode lets the user
 * pick it. The three static launchers differ only in the extras they set and in whether the caller
 * waits for a result. onSafeCreate reads those extras and binds the views, then onSafePostCreate
 * starts the request. The listener stores each delivered bean and redraws the views. In choice
 * mode the title bar's right button returns the current bean to the caller under "result";
 * onSafeRelease cancels any request still running.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

public class PetFoodDetailActivity extends PetstarActivity {
    /**
     * Request code used by launchToChoice; PetFoodListActivity checks it in onSafeActivityResult
     * to pass the chosen food on to its own caller.
     */
    public static final int REQUEST_CODE_CHOICE = 1;
    private int mPetRaceId;
    private int mPetFoodId;
    /**
     * initTitleBar checks this before isChoice, so it wins if an intent carries both flags.
     */
    private boolean isShowAll;
    private boolean isChoice;
    /**
     * The request in flight, kept so that a new request or a release can cancel it before it calls
     * back.
     */
    private Controller mLastController;
    private FrescoImageView mIconImageView;
    private TextView mBrandNameTextView;
    private TextView mOriginTextView;
    private TextView mContentTextView;
    /**
     * Null until the first listener callback; confirming in choice mode before then puts a null
     * "result" extra.
     */
    private PetFoodBean mPetFoodBean;

    /**
     * Plain viewing mode: with neither flag set, the title bar's right button is hidden.
     */
    public static void launch(Activity activity, int petRaceId, int petFoodId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PetFoodDetailActivity.class)
                    .putExtra("petFoodId", petFoodId)
                    .putExtra("petRaceId", petRaceId));
        }
    }

    /**
     * Adds isShowAll, so the title bar offers a jump to the full food list for the same race.
     */
    public static void launchToShowAll(Activity activity, int petRaceId, int petFoodId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PetFoodDetailActivity.class)
                    .putExtra("petFoodId", petFoodId)
                    .putExtra("petRaceId", petRaceId)
                    .putExtra("isShowAll", true));
        }
    }

    /**
     * Started for a result with REQUEST_CODE_CHOICE; on confirm the caller gets RESULT_OK and the
     * bean under "result".
     */
    public static void launchToChoice(Activity activity, int petRaceId, int petFoodId) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PetFoodDetailActivity.class)
                            .putExtra("petFoodId", petFoodId)
                            .putExtra("petRaceId", petRaceId)
                            .putExtra("isChoice", true),
                    REQUEST_CODE_CHOICE);
        }
   }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // Missing extras fall back to -1 for both ids and false for both flags.
        mPetRaceId = getIntent().getIntExtra("petRaceId", -1);
        isShowAll = getIntent().getBooleanExtra("isShowAll", false);
        isChoice = getIntent().getBooleanExtra("isChoice", false);
        mPetFoodId = getIntent().getIntExtra("petFoodId", -1);
        // Any id of zero or below, including the -1 default, ends the screen before a layout is
        // set or the title bar is built.
        if(mPetFoodId <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_pet_food_detail);
            mIconImageView = (FrescoImageView) findViewById(R.id.icon);
            mBrandNameTextView = (TextView) findViewById(R.id.brand);
            mOriginTextView = (TextView) findViewById(R.id.origin);
            mContentTextView = (TextView) findViewById(R.id.content);
            initTitleBar();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        initData();
    }

    private void initData() {
        // Cancelling first means only one request at a time can write mPetFoodBean.
        cancelController(mLastController);
        registController(mLastController = PetController.getInstance().getPetFoodDetail(getLoginAccount(), mPetFoodId, mPetFoodDetailListener));
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    private void refreshFoodInfo() {
        if(mPetFoodBean != null) {
            // The icon value is passed through ImageDisplayer.getWebP160PicUrl and then parsed
            // into a Uri for the Fresco view.
            mIconImageView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mPetFoodBean.icon)));
            mBrandNameTextView.setText(mPetFoodBean.brand);
            mOriginTextView.setText(mPetFoodBean.origin);
            // The content field is rendered as HTML through Helper.fromHtml rather than shown as
            // plain text.
            mContentTextView.setText(Helper.fromHtml(mPetFoodBean.content));
        }
    }

    /**
     * Cached and network results are handled the same way, so a cached bean is shown first and
     * then overwritten when the fresh one arrives.
     */
    private Listener<PetFoodBean> mPetFoodDetailListener = new Listener<PetFoodBean>() {
        @Override
        public void onCacheComplete(Controller controller, PetFoodBean result) {
            mPetFoodBean = result;
            refreshFoodInfo();
        }

        @Override
        public void onNext(Controller controller, PetFoodBean result) {
            mPetFoodBean = result;
            refreshFoodInfo();
        }
    };

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1449));
        if(isShowAll) {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1025));
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Opens the list for the race id from the intent; this screen stays on the
                    // back stack.
                    PetFoodListActivity.launch(getActivity(), mPetRaceId);
                }
            });
        } else if(isChoice) {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    Intent intent = new Intent();
                    // Sends whatever bean was last loaded; PetFoodListActivity forwards this
                    // intent unchanged.
                    intent.putExtra("result", mPetFoodBean);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            mTitleBar.setRightViewIsGone();
        }

        // Finishing without setResult means a caller in choice mode receives RESULT_CANCELED.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
