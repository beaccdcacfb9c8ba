/*
 * Lets the logged-in user edit their list of wanted pet breeds, shown as a three-column grid. The
 * grid holds breeds copied from the account plus an add cell that opens the breed picker for a
 * result. A long press enters edit mode, which shows delete buttons; tapping the space view or
 * pressing back leaves it. mHasChange records unsaved edits, so leaving asks for confirmation. The
 * title bar's right button sends the list through UserController and finishes at once without
 * waiting for the reply, showing a toast only on error.
 */
package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class WantPetBreedActivity extends PetstarActivity {

    /**
     * Request code matched in onSafeActivityResult to pick out the breed picker's result.
     */
    private final static int REQUEST_CODE_CHOICE_BREED = 0x3001;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, WantPetBreedActivity.class);
        activity.startActivity(intent);
    }

    public RecyclerView mListView;
    private PetBreedAdapter mAdapter;
    /**
     * Working list filled element by element from the account, so adding or removing entries here
     * leaves the account's own list unchanged until save.
     */
    private List<PetBreedBean> mPetBreedBeans = new ArrayList<>();

    /**
     * While true, every breed cell shows its delete button and the trailing add cell is hidden.
     */
    private boolean isEditMode = false;

    /**
     * Set by any add or delete; it decides whether leaving shows the discard dialog.
     */
    private boolean mHasChange = false;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_want_pet_breed);
        initTitleBar();

        // A null list from the account means the grid starts with only the add cell.
        if (getLoginAccount().getWantBreedIds() != null) {
            for (PetBreedBean data : getLoginAccount().getWantBreedIds()) {
                mPetBreedBeans.add(data);
            }
        }
        mListView = (RecyclerView) findViewById(R.id.list);
        mListView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mAdapter = new PetBreedAdapter();
        mListView.setAdapter(mAdapter);


        // Tapping the space view leaves edit mode and rebinds every cell so the delete buttons
        // disappear.
        getUIModule().setViewInertOnClickListener(R.id.space, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                isEditMode = false;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_203));
        mTitleBar.setRightViewIsGone();

        // The back arrow asks for confirmation only if there are unsaved edits.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mHasChange) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save();
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // On success, a breed whose id is already in the list is ignored and leaves mHasChange
        // unchanged. data is assumed non-null when the result is RESULT_OK.
        if (requestCode == REQUEST_CODE_CHOICE_BREED) {
            if (resultCode == Activity.RESULT_OK) {
                PetBreedBean breedBean = (PetBreedBean) data.getSerializableExtra("result");
                for (PetBreedBean petBreedBean : mPetBreedBeans) {
                    if (petBreedBean.id == breedBean.id) {
                        return;
                    }
                }
                mPetBreedBeans.add(breedBean);
                mAdapter.notifyDataSetChanged();
                mHasChange = true;
            }
        }
    }

    /**
     * The activity finishes right after registering the request, so a failure only surfaces
     * through the toast in onError.
     */
    private void save() {
        registController(UserController.getInstance().updateWantBreeds(getLoginAccount(), mPetBreedBeans, new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
        finish();
    }

    /**
     * Back first leaves edit mode, then offers to discard unsaved edits, and only otherwise falls
     * through to the normal back behavior.
     */
    @Override
    public void onBackPressed() {
        if (isEditMode) {
            isEditMode = false;
            mAdapter.notifyDataSetChanged();
        } else if (mHasChange) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The callback finishes the activity and discards the edits; the other button gets a null
     * callback.
     */
    private void showDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201),
                PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }, null);
    }

    class PetBreedAdapter extends RecyclerView.Adapter<PetBreedHolder> {

        @Override
        public PetBreedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.want_pet_breed_item, parent, false);
            return new PetBreedHolder(v);
        }

        @Override
        public void onBindViewHolder(PetBreedHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            // One cell per breed plus the add cell, capped at 6. For example, 3 breeds give 4
            // cells, 5 give 6, and 6 give 6 with no add cell, so the add cell disappears once the
            // list is full.
            return Math.min(6, mPetBreedBeans.size() + 1);
        }
    }

    class PetBreedHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        private View delete;
        private View backgroundView;

        public PetBreedHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            delete = itemView.findViewById(R.id.delete);
            backgroundView = itemView.findViewById(R.id.background);
        }

        public void bindData(final int position) {
            // Positions inside the list are breed cells; the first position past them is the add
            // cell outside edit mode and a hidden cell inside it.
            if (position < mPetBreedBeans.size()) {
                if (isEditMode) {
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            // position is captured at bind time. This works because
                            // notifyDataSetChanged rebinds every cell after each removal, so the
                            // captured positions are refreshed.
                            mPetBreedBeans.remove(position);
                            mAdapter.notifyDataSetChanged();
                            mHasChange = true;
                        }
                    });
                } else {
                    delete.setVisibility(View.GONE);
                    delete.setOnClickListener(null);
                }
                textView.setText(mPetBreedBeans.get(position).name);
                // Holders are recycled between breed cells and the add cell, so the add cell's
                // click listener and icon are cleared here.
                backgroundView.setOnClickListener(null);
                backgroundView.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_cccccc_2_stroke_ffffff));
                textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
                backgroundView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        isEditMode = true;
                        mAdapter.notifyDataSetChanged();
                        return true;
                    }
                });
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                textView.setVisibility(View.VISIBLE);
                backgroundView.setVisibility(View.VISIBLE);
            } else if (!isEditMode) {
                delete.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                backgroundView.setVisibility(View.VISIBLE);
                textView.setText(PetStringUtil.getString(R.string.pet_text_704));
                backgroundView.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_507daf_stroke_bg));
                textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
                backgroundView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        PetBreedChoiceOneActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED, false);
                    }
                });
                textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, R.drawable.add_breed), null, null, null);
            } else {
                delete.setVisibility(View.GONE);
                backgroundView.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            }
        }
    }
}
