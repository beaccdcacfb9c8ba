/*
 * Collects the details of a pet adoption listing: breed, gender, age, source, sterilization,
 * immunity, deworming and a free-text description. It then hands them to AdoptPublishActivity,
 * either as a new listing or as an edit of an existing AdoptDetailBean. The "jumpType" extra picks
 * the mode. Publish mode makes breed, gender and age pickable, while update mode fills every field
 * from the bean and shows the basic fields read-only. Each answer is held in an int field, with 0
 * meaning nothing chosen, and is mirrored by the selected state of its option TextViews through
 * setViewSelectChange. onSafeCreate must run initBasicInfo before initOtherInfo, because the
 * source listeners attached in initSterilization use views that initBasicInfo looks up.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.uilibrary.publicview.ChoicePetAgeWindow;
import callara.client.android.uilibrary.publicview.PetstarEditText;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

/**
 * 填写信息 领养宠物
 */
public class AdoptPetPerfectInfoActivity extends PetstarActivity {
    /**
     * Values of the "jumpType" extra. onSafeCreate falls back to TYPE_PUBLISH when the extra is
     * absent.
     */
    public static final int TYPE_PUBLISH = 1;
    public static final int TYPE_UPDATE = 2;
    /**
     * The three tri-state questions share one coding: 1 means no, 2 means yes and 3 means unknown.
     * The init methods map the bean's stored values onto the option views with these same numbers.
     */
    private static final int IMMUNE_Y = 2, IMMUNE_N = 1, IMMUNE_UNKNOWN = 3;
    private static final int STERILIZATION_Y = 2, STERILIZATION_N = 1, STERILIZATION_UNKNOWN = 3;
    private static final int WORMS_Y = 2, WORMS_N = 1, WORMS_UNKNOWN = 3;
    /**
     * Pet source codes. In update mode, initBasicInfo treats a source of 0 read from the bean as
     * SOURCE_DOMESTIC.
     */
    private static final int SOURCE_DOMESTIC = 1, SOURCE_STRAY = 2;
    /**
     * Request code for the breed picker. onSafeActivityResult only accepts a result that carries
     * this code.
     */
    private static final int REQUEST_CODE_CHOICE_BREED = 0x3001;
    /**
     * Extra key for the serialized AdoptDetailBean passed by launchToUpdate.
     */
    public static final String ADOPT_DETAIL_BEAN = "adopt_detail_bean";
    private TextView mImmuneY, mImmuneN, mImmuneUnknown;
    private TextView mSterilizationY, mSterilizationN, mSterilizationUnknown;
    private TextView mWormsY, mWormsN, mWormsUnknown;
    private TextView mSourceDomestic, mSourceStray;
    private PetstarEditText mDescriptionEdit;
    private int mJumpType;
    private AdoptDetailBean mAdoptDetailBean;
    private TitleBar mTitleBar;
    /**
     * The current answers. They stay 0 until the user taps an option or update mode copies them
     * from the bean, and they are passed unchanged to AdoptPublishActivity. next() does not check
     * the three tri-state values, so in publish mode they can reach it as 0.
     */
    private int mSterilization = 0, mImmune = 0, mWorms = 0, mSource = 0;
    private PetBreedBean mPetBreedBean;
    /**
     * 0 means unset, 1 male and 2 female, as written by OnGenderClick. In update mode the bean's
     * gender is compared against 1 to choose which row stays visible.
     */
    private int mGender = 0;
    /**
     * Age in months as returned by ChoicePetAgeWindow, or taken from the bean in update mode. A
     * value of 0 or less fails validation in publish mode.
     */
    private int mPetAge = 0;
    private TextView mBreedTv;
    private ImageView mFemalIcon, mMaleIcon;

    /**
     * Opens the form for a new listing. It does nothing when context is null.
     */
    public static void launchToPublish(Activity context) {
        if (context != null) {
            Intent intent = new Intent(context, AdoptPetPerfectInfoActivity.class);
            intent.putExtra("jumpType", TYPE_PUBLISH);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the form to edit an existing listing. The bean travels as a serializable extra, and
     * onSafeCreate finishes at once if it cannot read it back.
     */
    public static void launchToUpdate(Activity context, AdoptDetailBean adoptBean) {
        if (context != null) {
            Intent intent = new Intent(context, AdoptPetPerfectInfoActivity.class);
            intent.putExtra(ADOPT_DETAIL_BEAN, adoptBean);
            intent.putExtra("jumpType", TYPE_UPDATE);
            context.startActivity(intent);
        }

    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mJumpType = getIntent().getIntExtra("jumpType", TYPE_PUBLISH);
        mAdoptDetailBean = (AdoptDetailBean) getIntent().getSerializableExtra(ADOPT_DETAIL_BEAN);
        // The init methods dereference mAdoptDetailBean in update mode without checking it, so the
        // activity closes before inflating anything when the bean is missing.
        if (mJumpType == TYPE_UPDATE && mAdoptDetailBean == null) {
            finish();
        } else {
            // The layout must be set before the init steps, because each one looks up its views
            // with findViewById.
            setContentView(R.layout.activity_adopt_pet_perfect_info);
            initTitleBar();
            initView();
            initData();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Records the statistics event for this screen once creation has finished.
        UmengStatistics.addStatisticEvent(UmengStatistics.ADOPT_PUBLISH_PERFECTINFO);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_833));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1024));
        // The right title button runs next(), which validates the form and moves on to
        // AdoptPublishActivity.
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                next();
            }
        });

        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

    }

    private void initView() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);

        // Shrinks the scroll view while the keyboard is open so the lower fields, such as the
        // description, can still be scrolled into view. The new height is screen height minus
        // keyboard height minus the title bar's bottom edge. For example, 1920 − 800 − 200 gives
        // 920.
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot(this), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int height) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                layoutParams.height = ScreenUtils.getScreenHeight(AdoptPetPerfectInfoActivity.this) - height - mTitleBar.getBottom();
                scrollView.setLayoutParams(layoutParams);
            }

            @Override
            public void onKeyBoardHide() {
                // Looks the scroll view up again by the same id rather than reusing the captured
                // one. The height is set back to the full screen height.
                ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                layoutParams.height = ScreenUtils.getScreenHeight(AdoptPetPerfectInfoActivity.this);
                scrollView.setLayoutParams(layoutParams);
            }
        });
    }

    private void initData() {
        // initBasicInfo must run first, because it finds mSourceDomestic and mSourceStray, which
        // initOtherInfo → initSterilization then wires up.
        initBasicInfo();
        initOtherInfo();
    }

    private void next() {
        // The trimmed description is passed through StringUtils.filterSpace before it leaves this
        // screen, in both modes.
        String introduce = mDescriptionEdit.getText().toString().trim();
        // Publish mode checks breed, gender, age and source in that order. The first one missing
        // shows a toast naming that field and stops, and only a complete set launches
        // AdoptPublishActivity.
        if (mJumpType == TYPE_PUBLISH) {
            if (mPetBreedBean == null) {
                ToastUtils.show(getContext(), String.format(getString(R.string.something_cant_null), getString(R.string.pet_text_930)));
                return;
            }
            if (mGender <= 0) {
                ToastUtils.show(getContext(), String.format(getString(R.string.something_cant_null), getString(R.string.pet_text_1280)));
                return;
            }
            if (mPetAge <= 0) {
                ToastUtils.show(getContext(), String.format(getString(R.string.something_cant_null), getString(R.string.pet_text_1406)));
                return;
            }
            // Source is judged by the selected state of the two views rather than by mSource. The
            // click listeners keep the two in step.
            if (!(mSourceDomestic.isSelected() || mSourceStray.isSelected())) {
                ToastUtils.show(getContext(), String.format(getString(R.string.something_cant_null), getString(R.string.source)));
                return;
            }
            AdoptPublishActivity.launchToPublish(getActivity(), mSterilization, mImmune, mWorms, mSource, mPetBreedBean.id, mGender, mPetAge, StringUtils.filterSpace(introduce));
        } else {
            if (mAdoptDetailBean != null) {
                // In update mode the source is checked only when mSource is below 1. A bean value
                // of 0 has already been replaced with SOURCE_DOMESTIC in initBasicInfo.
                if (mSource < 1) {
                    boolean select = mSourceDomestic.isSelected() || mSourceStray.isSelected();
                    if (!select) {
                        ToastUtils.show(getContext(), String.format(getString(R.string.something_cant_null), getString(R.string.source)));
                        return;
                    }
                }
                // Breed, gender and age are not passed separately here because this screen cannot
                // change them in update mode. They stay as held in the bean.
                AdoptPublishActivity.launchToUpdate(getActivity(), mAdoptDetailBean, mSterilization, mImmune, mWorms, mSource, StringUtils.filterSpace(introduce));
            }
        }
    }

    private void initBasicInfo() {
        mBreedTv = (TextView) findViewById(R.id.breed_tv);
        final TextView ageTv = (TextView) findViewById(R.id.age_tv);
        mSourceDomestic = (TextView) findViewById(R.id.source_domestic);
        mSourceStray = (TextView) findViewById(R.id.source_stray);
        mFemalIcon = (ImageView) findViewById(R.id.female_icon);
        mMaleIcon = (ImageView) findViewById(R.id.male_icon);
        // In publish mode the breed, gender and age rows become pickers. In update mode they only
        // display the bean's values and get no listeners.
        if (mJumpType == TYPE_PUBLISH) {
            findViewById(R.id.breed_point).setVisibility(View.VISIBLE);
            findViewById(R.id.breed_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    // The chosen breed comes back through onSafeActivityResult under
                    // REQUEST_CODE_CHOICE_BREED.
                    PetBreedChoiceOneActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED);
                }
            });
            findViewById(R.id.male_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    OnGenderClick(true);
                }
            });
            findViewById(R.id.female_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    OnGenderClick(false);
                }
            });

            findViewById(R.id.age_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    // Opens the age picker anchored to the title bar, with the current mPetAge
                    // preselected. onChoice stores the month count and shows the picker's own
                    // label text.
                    ChoicePetAgeWindow choicePetAgeWindow = new ChoicePetAgeWindow(getActivity());
                    choicePetAgeWindow.setOnChoiceBirthMonthListener(new ChoicePetAgeWindow.OnChoiceBirthMonthListener() {
                        @Override
                        public void onChoice(ChoicePetAgeWindow window, int month, String monthStr) {
                            ageTv.setText(monthStr);
                            mPetAge = month;
                        }
                    });
                    choicePetAgeWindow.show(mTitleBar, mPetAge);
                }
            });
        } else {
            // The age is formatted for display by PetTimeUtils from the month count stored in the
            // bean.
            mPetAge = mAdoptDetailBean.age;
            if (mAdoptDetailBean.breed != null) {
                mBreedTv.setText(mAdoptDetailBean.breed.name);
            }
            // A gender of 1 leaves only the male row and hides its icon. Any other value leaves
            // only the female row.
            if (mAdoptDetailBean.gender == 1) {
                findViewById(R.id.female_layout).setVisibility(View.GONE);
                findViewById(R.id.male_icon).setVisibility(View.GONE);
            } else {
                findViewById(R.id.male_layout).setVisibility(View.GONE);
                findViewById(R.id.female_icon).setVisibility(View.GONE);
            }
            findViewById(R.id.age_point).setVisibility(View.GONE);
            ageTv.setText(PetTimeUtils.getPetAge(mPetAge));
            mSource = mAdoptDetailBean.source;
            // A listing with no recorded source is shown and submitted as domestic.
            if (mSource == 0) {
                mSource = SOURCE_DOMESTIC;
            }
            // Only the matching source option stays visible, restyled with a transparent
            // background, no padding and end gravity so it reads as a value. A code other than 1
            // or 2 leaves both options visible and selectable.
            if (mSource == SOURCE_DOMESTIC) {
                mSourceStray.setVisibility(View.GONE);
                mSourceDomestic.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.transparent));
                mSourceDomestic.setTextSize(16);
                mSourceDomestic.setPadding(0, 0, 0, 0);
                mSourceDomestic.setGravity(Gravity.END);
            } else if (mSource == SOURCE_STRAY) {
                mSourceDomestic.setVisibility(View.GONE);
                mSourceStray.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.transparent));
                mSourceStray.setTextSize(16);
                mSourceStray.setPadding(0, 0, 0, 0);
                mSourceStray.setGravity(Gravity.END);
            }
        }
    }

    /**
     * Sets mGender to 1 for male or 2 for female and swaps the highlighted and grey icons. A tap
     * on the gender already chosen changes nothing. It is reachable only from the publish-mode
     * listeners.
     */
    private void OnGenderClick(boolean male) {
        if (male) {
            if (mGender != 1) {
                mGender = 1;
                mMaleIcon.setImageResource(R.drawable.icon_pet_boy_light);
                mFemalIcon.setImageResource(R.drawable.icon_pet_sex_grey);
            }
        } else {
            if (mGender != 2) {
                mGender = 2;
                mMaleIcon.setImageResource(R.drawable.icon_pet_sex_grey);
                mFemalIcon.setImageResource(R.drawable.icon_pet_girl_light);
            }


        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only a successful breed-picker result is handled. The returned bean is stored even when
        // its name is empty, and in that case the label is simply left unchanged.
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == RESULT_OK) {
            mPetBreedBean = (PetBreedBean) data.getSerializableExtra("result");
            if ((mPetBreedBean != null) && (!StringUtils.isEmpty(mPetBreedBean.name))) {
                mBreedTv.setText(mPetBreedBean.name);
            }
        }
    }

    private void initOtherInfo() {
        mSterilizationY = (TextView) findViewById(R.id.sterilization_y);
        mSterilizationN = (TextView) findViewById(R.id.sterilization_n);
        mSterilizationUnknown = (TextView) findViewById(R.id.sterilization_unknown);
        mImmuneY = (TextView) findViewById(R.id.immune_y);
        mImmuneN = (TextView) findViewById(R.id.immune_n);
        mImmuneUnknown = (TextView) findViewById(R.id.immune_unknown);
        mWormsY = (TextView) findViewById(R.id.worms_y);
        mWormsN = (TextView) findViewById(R.id.worms_n);
        mWormsUnknown = (TextView) findViewById(R.id.worms_unknown);
        mDescriptionEdit = (PetstarEditText) findViewById(R.id.description_edit);
        // Prefills the description only in update mode, and only when the bean holds non-empty
        // text.
        if (mJumpType == TYPE_UPDATE) {
            if (mAdoptDetailBean != null && !TextUtils.isEmpty(mAdoptDetailBean.introduce)) {
                mDescriptionEdit.setText(mAdoptDetailBean.introduce);
            }
        }
        // Each of these three methods first preselects the saved answer in update mode, then
        // attaches the click listeners for its options.
        initSterilization();
        initImmune();
        initInsectRepellent();
    }

    private void initSterilization() {
        if (mJumpType == TYPE_UPDATE) {
            // Copies the bean's code into the field and selects the matching view. A code outside
            // 1–3 is kept in the field but leaves no option selected.
            mSterilization = mAdoptDetailBean.sterilization;
            if (mAdoptDetailBean.sterilization == 1) {
                mSterilizationN.setSelected(true);
            } else if (mAdoptDetailBean.sterilization == 2) {
                mSterilizationY.setSelected(true);
            } else if (mAdoptDetailBean.sterilization == 3) {
                mSterilizationUnknown.setSelected(true);
            }
        }
        // Each option listener ignores a tap on the option already chosen. Otherwise it records
        // the option's code and moves the selection highlight to the tapped view.
        mSterilizationY.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mSterilization != STERILIZATION_Y) {
                    mSterilization = STERILIZATION_Y;
                    setViewSelectChange(mSterilizationY, mSterilizationN, mSterilizationUnknown);
                }
            }
        });

        mSterilizationN.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mSterilization != STERILIZATION_N) {
                    mSterilization = STERILIZATION_N;
                    setViewSelectChange(mSterilizationN, mSterilizationUnknown, mSterilizationY);
                }
            }
        });

        mSterilizationUnknown.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mSterilization != STERILIZATION_UNKNOWN) {
                    mSterilization = STERILIZATION_UNKNOWN;
                    setViewSelectChange(mSterilizationUnknown, mSterilizationY, mSterilizationN);
                }
            }
        });

        // The source listeners sit here although the source views belong to the basic info. In
        // update mode the option hidden by initBasicInfo is GONE, so only the shown option can be
        // tapped.
        mSourceDomestic.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mSource != SOURCE_DOMESTIC) {
                    mSource = SOURCE_DOMESTIC;
                    setViewSelectChange(mSourceDomestic, mSourceStray);
                }
            }
        });

        mSourceStray.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mSource != SOURCE_STRAY) {
                    mSource = SOURCE_STRAY;
                    setViewSelectChange(mSourceStray, mSourceDomestic);
                }
            }
        });
    }

    /**
     * Same pattern as initSterilization, driven by the bean's immunity code and the mImmune field.
     */
    private void initImmune() {
        if (mJumpType == TYPE_UPDATE) {
            mImmune = mAdoptDetailBean.immunity;
            if (mAdoptDetailBean.immunity == 1) {
                mImmuneN.setSelected(true);
            } else if (mAdoptDetailBean.immunity == 2) {
                mImmuneY.setSelected(true);
            } else if (mAdoptDetailBean.immunity == 3) {
                mImmuneUnknown.setSelected(true);
            }
        }
        mImmuneY.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mImmune != IMMUNE_Y) {
                    mImmune = IMMUNE_Y;
                    setViewSelectChange(mImmuneY, mImmuneN, mImmuneUnknown);
                }

            }
        });

        mImmuneN.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mImmune != IMMUNE_N) {
                    mImmune = IMMUNE_N;
                    setViewSelectChange(mImmuneN, mImmuneUnknown, mImmuneY);
                }

            }
        });

        mImmuneUnknown.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mImmune != IMMUNE_UNKNOWN) {
                    mImmune = IMMUNE_UNKNOWN;
                    setViewSelectChange(mImmuneUnknown, mImmuneY, mImmuneN);
                }

            }
        });
    }

    /**
     * Same pattern again, using the bean's inDisinfestation code and the mWorms field.
     */
    private void initInsectRepellent() {
        if (mJumpType == TYPE_UPDATE) {
            mWorms = mAdoptDetailBean.inDisinfestation;
            if (mAdoptDetailBean.inDisinfestation == 1) {
                mWormsN.setSelected(true);
            } else if (mAdoptDetailBean.inDisinfestation == 2) {
                mWormsY.setSelected(true);
            } else if (mAdoptDetailBean.inDisinfestation == 3) {
                mWormsUnknown.setSelected(true);
            }
        }
        mWormsY.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mWorms != WORMS_Y) {
                    mWorms = WORMS_Y;
                    setViewSelectChange(mWormsY, mWormsN, mWormsUnknown);
                }


            }
        });

        mWormsN.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mWorms != WORMS_N) {
                    mWorms = WORMS_N;
                    setViewSelectChange(mWormsN, mWormsUnknown, mWormsY);
                }


            }
        });

        mWormsUnknown.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mWorms != WORMS_UNKNOWN) {
                    mWorms = WORMS_UNKNOWN;
                    setViewSelectChange(mWormsUnknown, mWormsY, mWormsN);
                }

            }
        });
    }

    /**
     * Marks viewClick as selected and clears every view in viewOthers, so exactly one option in a
     * group is highlighted. A null viewClick is skipped, but each entry in viewOthers is used
     * without a null check.
     */
    private void setViewSelectChange(TextView viewClick, TextView... viewOthers) {
        if (viewClick != null) {
            viewClick.setSelected(true);
        }
        if (viewOthers != null) {
            for (TextView txtView : viewOthers) {
                txtView.setSelected(false);
            }
        }
    }
}
