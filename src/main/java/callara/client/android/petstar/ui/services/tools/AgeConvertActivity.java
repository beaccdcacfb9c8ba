/*
 * Lets the user pick dog or cat, enter the pet's age through pop-up pickers (plus a weight for
 * dogs), then asks ServicesController to convert the age and opens the result screen. Selections
 * live in activity fields where 0 means nothing has been chosen yet, and the done button checks
 * them before any request is sent. The request is registered with the activity and shows a
 * progress dialog, and dismissing that dialog cancels the stored controller. On a result the
 * dialog closes and AgeConvertResultActivity opens with the picked labels; on an error the dialog
 * closes and a toast shows the error detail.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.ChoicePetAgeWindow;
import callara.client.android.uilibrary.publicview.ChoicePetWeightWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class AgeConvertActivity extends PetstarActivity {
    /**
     * Type codes are stored in mPetType and sent with the request, and dogs are the default.
     */
    public static final int PET_TYPE_DOG = 1;
    public static final int PET_TYPE_CAT = 2;

    private TitleBar mTitleBar;
    private TextView mDogChoiceView,mCatChoiceView;
    private TextView mDogWeightTextView,mDogAgeTextView,mCatAgeTextView;
    private int mPetType = PET_TYPE_DOG;
    /**
     * These hold values picked in the pop-ups, with 0 as the unset marker the done button checks.
     * Each is also handed back to its picker as the initial selection.
     */
    private int mDefaultDogWeight;
    private int mDefaultDogMonth;
    private int mDefaultCatMonth;

    /**
     * Holds the controller of the running conversion so the progress dialog's dismiss listener can
     * cancel it.
     */
    private Controller mLastController;

    /**
     * A null activity launches nothing.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AgeConvertActivity.class));
        }
    }


    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_age_convert);
        initTitleBar();

        mDogChoiceView = findViewById(R.id.dog);
        mCatChoiceView = findViewById(R.id.cat);
        mDogWeightTextView = findViewById(R.id.dog_weight_txt);
        mDogAgeTextView = findViewById(R.id.dog_age_txt);
        mCatAgeTextView = findViewById(R.id.cat_age_txt);
        Button mDoneButton = findViewById(R.id.done);
        // Switching type only toggles which content block is visible and which label is
        // highlighted. Choices made for the other type are kept and reused if the user switches
        // back.
        mDogChoiceView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPetType = PET_TYPE_DOG;
                findViewById(R.id.dog_content).setVisibility(View.VISIBLE);
                findViewById(R.id.cat_content).setVisibility(View.GONE);
                mDogChoiceView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                mCatChoiceView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
            }
        });

        mCatChoiceView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPetType = PET_TYPE_CAT;
                findViewById(R.id.dog_content).setVisibility(View.GONE);
                findViewById(R.id.cat_content).setVisibility(View.VISIBLE);
                mDogChoiceView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
                mCatChoiceView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.dog_weight_layout, new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Each picker is created fresh on every tap and anchored at the title bar. On a
                // choice it writes both the numeric value and its display label back to the
                // activity.
                ChoicePetWeightWindow choicePetWeightWindow = new ChoicePetWeightWindow(getActivity());
                choicePetWeightWindow.setOnChoiceWeightListener(new ChoicePetWeightWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoice(ChoicePetWeightWindow choicePetWeightWindow, int weight, String weightName) {
                        mDefaultDogWeight = weight;
                        mDogWeightTextView.setText(weightName);
                    }
                });
                choicePetWeightWindow.show(mTitleBar, mDefaultDogWeight);
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.dog_age_layout, new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                ChoicePetAgeWindow choiceAgeWindow = new ChoicePetAgeWindow(getActivity());
                choiceAgeWindow.setOnChoiceBirthMonthListener(new ChoicePetAgeWindow.OnChoiceBirthMonthListener() {
                    @Override
                    public void onChoice(ChoicePetAgeWindow choicePetAgeWindow, int month, String birthMonth) {
                        mDogAgeTextView.setText(birthMonth);
                        mDefaultDogMonth = month;
                    }
                });
                choiceAgeWindow.show(mTitleBar, mDefaultDogMonth);
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.cat_age_layout, new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                ChoicePetAgeWindow choiceAgeWindow = new ChoicePetAgeWindow(getActivity());
                choiceAgeWindow.setOnChoiceBirthMonthListener(new ChoicePetAgeWindow.OnChoiceBirthMonthListener() {
                    @Override
                    public void onChoice(ChoicePetAgeWindow choicePetAgeWindow, int month, String birthMonth) {
                        mCatAgeTextView.setText(birthMonth);
                        mDefaultCatMonth = month;
                    }
                });
                choiceAgeWindow.show(mTitleBar, mDefaultCatMonth);
            }
        });

        mDoneButton.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Example: with the dog tab active, a weight picked but the month still 0, the
                // pet_text_63 toast appears and no request is made. The cat path checks only its
                // month.
                if (mPetType == PET_TYPE_DOG) {
                    if (mDefaultDogWeight == 0) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_976));
                        return;
                    }
                    if (mDefaultDogMonth == 0) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_63));
                        return;
                    }
                } else if (mPetType == PET_TYPE_CAT) {
                    if (mDefaultCatMonth == 0) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_484));
                        return;
                    }
                }

                // The dog weight field is sent for both types, while the month comes from
                // whichever type is active.
                registController(ServicesController.getInstance().ageConvert(getLoginAccount(),
                        mPetType, mDefaultDogWeight, mPetType == PET_TYPE_DOG ? mDefaultDogMonth : mDefaultCatMonth, new Listener<AgeConvertBean>() {

                            @Override
                            public void onStart(Controller controller) {
                                // Stored here because the dismiss listener below runs later and
                                // needs this request's controller.
                                mLastController = controller;
                                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), new DialogInterface.OnDismissListener(){

                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        cancelController(mLastController);
                                    }
                                });
                            }

                            @Override
                            public void onNext(Controller controller, AgeConvertBean result) {
                                getDialogModule().dismissDialog();
                                // The result screen receives the labels as shown on screen, not
                                // the numeric values, along with the server result. The cat call
                                // omits the weight label.
                                if (mPetType == PET_TYPE_DOG) {
                                    AgeConvertResultActivity.launch(getActivity(),mPetType, mDogAgeTextView.getText().toString()
                                            , mDogWeightTextView.getText().toString(), result);
                                } else if (mPetType == PET_TYPE_CAT) {
                                    AgeConvertResultActivity.launch(getActivity(),mPetType, mCatAgeTextView.getText().toString(), result);
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                getDialogModule().dismissDialog();
                                // The error's detail text is shown as it comes.
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        }));
            }
        });
    }


    /**
     * The back arrow finishes the activity, and the right title view is hidden.
     */
    private void initTitleBar() {
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_60));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
