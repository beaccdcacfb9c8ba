/*
 * Hosts MyPetListFragment in one of three modes chosen by intent extras: a plain list, single
 * choice with a preselected pet id, or multiple choice. The launch helpers set those extras, and
 * onSafeCreate reads them to build the matching fragment and title bar. onSafePostCreate gives the
 * fragment the account's pets and registers on the common event bus. onEventMainThread then
 * refreshes the pets on each AccountPetInfoChangeEvent until onSafeRelease unregisters. In
 * multiple-choice mode, the right title button returns the chosen pets with RESULT_OK.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.me.MyPetListFragment;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyPetListActivity extends PetstarActivity {
	//选择方式,单个,多个
	public static final String ISCHOOSE = "is_choose";
	public static final String ISCHOOSE_MORE = "is_choose_more";
	//选择宠物id,单选时使用
	public static final String PETID = "pet_id";
	//回传名
	public static final String RESULT_NAME_FROM_CHOOSE = "result_from_choose";
	public static final String RESULT_NAME_FROM_CHOOSE_MORE = "result_from_choose_more";
	/**
	 * Mode flags and the preselected pet id, read once from the launching intent in onSafeCreate.
	 */
	private boolean mIsChoose;
	private boolean mIsChooseMore;
	private long mDefaultChoicePetId;
	private MyPetListFragment mPetListFragment;

	/**
	 * Single-choice launch: sets ISCHOOSE and the pet to preselect, and returns a result to
	 * requestCode.
	 */
	public static void launchToChoice(Activity from, long defaultChoice, int requestCode) {
		if(from != null) {
			from.startActivityForResult(new Intent(from, MyPetListActivity.class)
					.putExtra(ISCHOOSE, true)
					.putExtra(PETID, defaultChoice), requestCode);
		}
	}

	public static void launch(Activity from) {
		if(from != null) {
			from.startActivity(new Intent(from, MyPetListActivity.class));
		}
	}

	/**
	 * Multiple-choice launch: sets only ISCHOOSE_MORE, so no pet is preselected.
	 */
	public static void launchToChoiceMore(Activity from, int requestCode) {
		if(from != null) {
			from.startActivityForResult(new Intent(from, MyPetListActivity.class)
					.putExtra(ISCHOOSE_MORE, true), requestCode);
		}
	}

	@Override
	protected void onSafeCreate(Bundle savedInstanceState) {
	    super.onSafeCreate(savedInstanceState);

		if(getIntent() != null) {
	        mIsChoose = getIntent().getBooleanExtra(ISCHOOSE, false);
	        mIsChooseMore = getIntent().getBooleanExtra(ISCHOOSE_MORE, false);
	        // The pet id defaults to 0 when the extra is absent, as it is in the plain and
	        // multiple-choice launches.
	        mDefaultChoicePetId = getIntent().getLongExtra(PETID, 0);
	    }

	    setContentView(R.layout.activity_me_pets);
	    initTitleBar();

	    // ISCHOOSE is checked first, so single choice wins if both flags are set. With neither
	    // flag, the plain list is shown.
	    if (mIsChoose) {
	    	mPetListFragment = MyPetListFragment.newMyPetsInstance(mIsChoose, mDefaultChoicePetId);
	    } else if (mIsChooseMore) {
	    	mPetListFragment = MyPetListFragment.newMyPetsInstanceChooseMore();
	    } else {
	    	mPetListFragment = MyPetListFragment.newMyPetsInstance();
	    }
	    
	    FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
	    // commitAllowingStateLoss lets the replace go ahead even after state is saved. A fragment
	    // restored from saved state is replaced, so a recreated activity shows only the new one.
	    mFragmentTransaction.replace(R.id.pets_framelayout, mPetListFragment).commitAllowingStateLoss();
	}

	@Override
	protected void onSafePostCreate() {
	    super.onSafePostCreate();
	    Account account = getLoginAccount();
	    // The fragment gets its pets here, after creation, and again on every pet-change event.
	    mPetListFragment.setData(account.getPets());

		// Registration happens here and is undone in onSafeRelease, so events reach this activity
		// only between those two calls.
		EventBusUtil.getInstance().getCommonEventBus().register(this);
	}

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
		titleBar.setLeftViewIsBack();
		// Both choice modes share one title; the plain list uses another.
		if (mIsChoose || mIsChooseMore) {
	    	titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_746));
	    } else {
	    	titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1246));
	    }

	    if (mIsChooseMore) {
            titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_11));
            titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mPetListFragment != null) {
                        List<PetBean> petBeans = mPetListFragment.getChooseMorePets();
                        // An empty or null selection keeps the screen open and shows a toast
                        // instead of returning a result.
                        if (petBeans != null && !petBeans.isEmpty()) {
                            Intent intent = new Intent();
                            // The selected list goes back under RESULT_NAME_FROM_CHOOSE_MORE, cast
                            // to Serializable.
                            intent.putExtra(RESULT_NAME_FROM_CHOOSE_MORE, (Serializable) petBeans);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else {
                            ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.choose_pet_less));
                        }
                    }
                }
            });
        } else {
            // The right button is hidden in the plain and single-choice modes.
            titleBar.setRightViewIsGone();
        }
		
		titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onSafeRelease() {
		super.onSafeRelease();
		EventBusUtil.getInstance().getCommonEventBus().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AccountPetInfoChangeEvent event) {
		// Events are ignored until the fragment exists.
		if(mPetListFragment != null) {
			Account account = getLoginAccount();
			mPetListFragment.setData(account.getPets());
		}
	}
}
