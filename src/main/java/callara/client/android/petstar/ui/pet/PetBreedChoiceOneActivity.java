/*
 * Two-level picker on one ListView. It starts with the race list; tapping a race loads that race's
 * breeds into the same list, and tapping a breed returns it under "result" with RESULT_OK and
 * finishes. mRace tells which level is shown, and back from the breed level reloads races instead
 * of closing. Each load cancels the previous request held in mLastController, and the show methods
 * drop responses for a level no longer displayed. A request may report through both
 * onCacheComplete and onNext, and each call redraws the list.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetBreedsBean;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one breed in two steps: first the race (dog, cat...), then a breed of it. The chosen
 * PetBreedBean is returned under "result".
 */
public class PetBreedChoiceOneActivity extends PetstarActivity {

    private ListView mListView;
    private TextView mEmptyView;
    private TitleBar mTitleBar;
    /**
     * Holds only the display names. Row i maps to mRaces or mBreeds at index i, depending on
     * mRace.
     */
    private ArrayAdapter<String> mAdapter;
    /**
     * Kept in the same order as the adapter rows while races are shown.
     */
    private final List<PetRaceBean> mRaces = new ArrayList<PetRaceBean>();
    /**
     * Kept in the same order as the adapter rows while breeds are shown. Cleared on each breed
     * load.
     */
    private final List<PetBreedBean> mBreeds = new ArrayList<PetBreedBean>();
    /**
     * Null while the races are listed.
     */
    private PetRaceBean mRace;
    /**
     * The request in flight, kept so the next load can cancel it before starting its own.
     */
    private Controller mLastController;

    /**
     * Same as passing true for the flag.
     */
    public static void launch(Activity activity, int requestCode) {
        launch(activity, requestCode, true);
    }

    /**
     * The flag travels as the extra "isCloseAfterChoice"; this screen closes after every choice.
     */
    public static void launch(Activity activity, int requestCode, boolean isCloseAfterChoice) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, PetBreedChoiceOneActivity.class)
                    .putExtra("isCloseAfterChoice", isCloseAfterChoice), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_breed_choice_one);
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Routed through onBackPressed so the title-bar arrow also steps back from breeds
                // to races.
                onBackPressed();
            }
        });
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size checks skip taps on a row that has no matching bean in the list for the
                // current level.
                if (mRace == null) {
                    if (position < mRaces.size()) {
                        loadBreeds(mRaces.get(position));
                    }
                } else if (position < mBreeds.size()) {
                    // PetBreedBean travels as an Intent extra, so it must be Serializable or
                    // Parcelable. Its raceId has already been filled by showBreeds.
                    setResult(RESULT_OK, new Intent().putExtra("result", mBreeds.get(position)));
                    finish();
                }
            }
        });
        loadRaces();
    }

    @Override
    public void onBackPressed() {
        // From the breed level, back requests the race list again rather than reusing the previous
        // mRaces.
        if (mRace != null) {
            loadRaces();
        } else {
            super.onBackPressed();
        }
    }

    private void loadRaces() {
        // Cleared first so late breed responses fail the check in showBreeds and race responses
        // pass the check in showRaces.
        mRace = null;
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_breed_choice_race));
        // Empties the rows while loading, so the empty view shows until data arrives.
        showNames(new ArrayList<String>());
        // Cancelled before the new request is registered, so an older request cannot keep calling
        // back.
        cancelController(mLastController);
        registController(mLastController = PetController.getInstance().getPetRaces(getLoginAccount(), true, new Listener<GetPetRacesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPetRacesBean result) {
                showRaces(result);
            }

            @Override
            public void onNext(Controller controller, GetPetRacesBean result) {
                showRaces(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    private void showRaces(GetPetRacesBean result) {
        // Race results that arrive after the user opened a breed list are ignored.
        if (mRace != null) {
            return;
        }
        mRaces.clear();
        List<String> names = new ArrayList<String>();
        // A null result or null race list leaves no rows and shows the empty view.
        if (result != null && result.races != null) {
            for (PetRaceBean race : result.races) {
                mRaces.add(race);
                names.add(race.name);
            }
        }
        showNames(names);
    }

    private void loadBreeds(final PetRaceBean race) {
        // Set before the request so that showBreeds accepts only responses for this exact race
        // object.
        mRace = race;
        mTitleBar.setTitleView(race.name);
        mBreeds.clear();
        showNames(new ArrayList<String>());
        cancelController(mLastController);
        registController(mLastController = PetController.getInstance().getPetBreeds(getLoginAccount(), true, race.id, 0, new Listener<GetPetBreedsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPetBreedsBean result) {
                showBreeds(race, result);
            }

            @Override
            public void onNext(Controller controller, GetPetBreedsBean result) {
                showBreeds(race, result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    private void showBreeds(PetRaceBean race, GetPetBreedsBean result) {
        // Reference comparison: a response for race A is dropped once the user has gone back
        // (mRace is null) or picked another race B.
        if (mRace != race) {
            return;
        }
        mBreeds.clear();
        List<String> names = new ArrayList<String>();
        if (result != null && result.breeds != null) {
            for (PetBreedBean breed : result.breeds) {
                // The caller relies on the race of the breed; fill it when the server leaves it out.
                if (breed.raceId == 0) {
                    // Changes the bean in place, so the bean returned as the result carries
                    // race.id whenever the server sent 0.
                    breed.raceId = race.id;
                }
                mBreeds.add(breed);
                names.add(breed.name);
            }
        }
        showNames(names);
    }

    /**
     * Replaces all rows; the empty view is visible exactly when the new list has no entries.
     */
    private void showNames(List<String> names) {
        mAdapter.clear();
        mAdapter.addAll(names);
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
