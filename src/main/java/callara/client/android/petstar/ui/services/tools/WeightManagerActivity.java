/*
 * Lists the logged-in account's pets in a single-choice list. Picking one fills the weight field
 * with its current weight. Saving sends the old and new weight through PetController. On success
 * it shows a toast and rebuilds the list from the account's pets. mPets and the adapter rows are
 * filled together in the same order, so a list position also indexes mPets. mSelected holds that
 * position across refreshes.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The weights of the user's pets (whole kg). Pick a pet, type its new weight and save it to the
 * pet's profile.
 */
public class WeightManagerActivity extends PetstarActivity {

    /**
     * Holds the same pets as the adapter rows, in the same order; the click handler and save index
     * it by list position.
     */
    private final List<PetBean> mPets = new ArrayList<PetBean>();
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;
    private EditText mWeightView;
    private TextView mEmptyView;
    /**
     * -1 means no pet is chosen yet; save refuses to run until a row is clicked.
     */
    private int mSelected = -1;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, WeightManagerActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_manager);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.weight_manager_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mWeightView = (EditText) findViewById(R.id.weight_edit);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelected = position;
                PetBean pet = mPets.get(position);
                // A weight of 0 or less counts as unknown and leaves the field empty for the user
                // to type in.
                mWeightView.setText(pet.weight > 0 ? String.valueOf(pet.weight) : "");
            }
        });
        findViewById(R.id.save).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save();
            }
        });
        refreshPets();
    }

    private void refreshPets() {
        // Both lists are cleared together so their positions stay in step.
        mPets.clear();
        mAdapter.clear();
        List<PetBean> pets = getLoginAccount().getPets();
        if (pets != null) {
            for (PetBean pet : pets) {
                mPets.add(pet);
                // A row reads e.g. "Bella  12kg", or just the name when no weight is known.
                mAdapter.add(pet.weight > 0 ? pet.name + "  " + pet.weight + "kg" : pet.name);
            }
        }
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mPets.isEmpty() ? View.VISIBLE : View.GONE);
        // After a rebuild, the previous selection is checked again if that position still exists.
        if (mSelected >= 0 && mSelected < mPets.size()) {
            mListView.setItemChecked(mSelected, true);
        }
    }

    private void save() {
        if (mSelected < 0 || mSelected >= mPets.size()) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.weight_manager_choose_pet));
            return;
        }
        int weight;
        try {
            // Only whole numbers are accepted: "4.5" throws, becomes 0 and so gets the input error
            // below.
            weight = Integer.parseInt(mWeightView.getText().toString().trim());
        } catch (NumberFormatException e) {
            weight = 0;
        }
        if (weight <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.weight_manager_input_error));
            return;
        }
        final PetBean pet = mPets.get(mSelected);
        // Both the stored weight and the new one are passed to the controller for this pet's id.
        registController(PetController.getInstance().updatePetWeight(getLoginAccount(), pet.id, pet.weight, weight, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.weight_manager_saved));
                // The list is rebuilt from the account's pets so that the row text matches what
                // was saved.
                refreshPets();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }
}
