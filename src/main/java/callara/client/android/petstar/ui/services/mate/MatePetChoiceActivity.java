/*
 * Lists the login account's pets by name and opens the publish screen for the one tapped. mPets
 * and the adapter's names are filled in the same order, so a tapped position indexes the right
 * pet. The list is built once at creation and is not refreshed.
 */
package callara.client.android.petstar.ui.services.mate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of a mating post: pick one of the user's own pets, then the publish screen opens
 * for it. The publish screen closes this one when the post is sent.
 */
public class MatePetChoiceActivity extends PetstarActivity {

    /**
     * Filled once in onSafeCreate, in the account's pet order.
     */
    private final List<PetBean> mPets = new ArrayList<PetBean>();

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MatePetChoiceActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_mate_pet_choice);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.mate_pet_choice_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        List<String> names = new ArrayList<String>();
        List<PetBean> pets = getLoginAccount().getPets();
        // A null pet list leaves both lists empty, and only the empty view shows.
        if (pets != null) {
            for (PetBean pet : pets) {
                mPets.add(pet);
                names.add(pet.name);
            }
        }
        ((TextView) findViewById(R.id.empty_view)).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
        ListView listView = (ListView) findViewById(R.id.list_view);
        // The adapter's names are kept in the same order as mPets.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pet's id is passed on. This screen stays open underneath, and no finish call
                // happens here.
                MatePublishActivity.launchToPublish(getActivity(), mPets.get(position).id);
            }
        });
    }
}
