/*
 * Lists the signed-in user's pets in one of three modes set by fragment arguments: pick one pet
 * and return it to the calling activity, pick between one and three pets into a shared list, or
 * browse and open a pet's space. PetsRecyclerAdapter creates a PetItem per row that reads the mode
 * flags and selection from this fragment and handles its taps. It also adds a footer that starts
 * AddPetActivity for a result. onSafeActivityResult turns a newly added pet into the picked pet
 * when in pick-one mode. Rows appear only after setData is called, which needs the view to have
 * been created first.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.adapteritem.AddPetItem;
import callara.client.android.petstar.ui.pet.adapteritem.EmptyPetItem;
import callara.client.android.petstar.ui.pet.adapteritem.PetItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyPetListFragment extends PetstarFragment {

    /**
     * Used by both footer variants and checked in onSafeActivityResult, so the added-pet result is
     * told apart from other results.
     */
    private static final int REQUEST_CODE_CHOICE_PET = 30585 ;

    private boolean mIsChoose;
    private boolean mIsChooseMore;
    private RecyclerView mRecyclerView;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    /**
     * The multi-pick selection; getChooseMorePets and every PetItem share this same list, so
     * changes made by taps are visible to callers without copying.
     */
    private final List<PetBean> mChooseMorePets = new ArrayList<>();
    private long mDefaultChoicePetId;

    /**
     * Pick-one mode; defaultChoicePetId is handed to each row through getChooseOneDefault.
     */
    public static MyPetListFragment newMyPetsInstance(boolean isChoose, long defaultChoicePetId) {
        MyPetListFragment petListFragment = new MyPetListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_choose", isChoose);
        bundle.putLong("pet_id", defaultChoicePetId);
        petListFragment.setArguments(bundle);
        return petListFragment;
    }

    /**
     * Multi-pick mode; no pet id is stored, so mDefaultChoicePetId reads as 0.
     */
    public static MyPetListFragment newMyPetsInstanceChooseMore() {
        MyPetListFragment petListFragment = new MyPetListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_choose_more", true);
        petListFragment.setArguments(bundle);
        return petListFragment;
    }

    /**
     * No arguments, so onSafeViewCreated leaves every flag false and the fragment browses pets.
     */
    public static MyPetListFragment newMyPetsInstance() {
        return new MyPetListFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_pet_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        if(getArguments() != null){
            mIsChoose = getArguments().getBoolean("is_choose");
            mIsChooseMore = getArguments().getBoolean("is_choose_more");
            mDefaultChoicePetId = getArguments().getLong("pet_id");
        }
        mRecyclerView = (RecyclerView)view.findViewById(R.id.pets_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        mRecyclerView.setItemAnimator(null);
        // The adapter starts with null data and is only filled by setData, which fails if called
        // before this method has run.
        mPetsRecyclerAdapter = new PetsRecyclerAdapter(null);
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }

    public List<PetBean> getChooseMorePets(){
        return mChooseMorePets;
    }

    public void setData(List<PetBean> petBeans){
        mPetsRecyclerAdapter.setData(petBeans);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only a successful add in pick-one mode closes the screen with the new pet; in other
        // modes the result is dropped here.
        if(requestCode == REQUEST_CODE_CHOICE_PET){
            if (resultCode == Activity.RESULT_OK) {
                PetBean petBean = (PetBean) data.getSerializableExtra("result");
                if(petBean != null && mIsChoose){
                    Intent intent = new Intent();
                    intent.putExtra("result_from_choose", petBean);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mPetsRecyclerAdapter);
    }

    private class PetsRecyclerAdapter extends CommonRcvAdapter<PetBean> {

        protected PetsRecyclerAdapter(List<PetBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int viewType) {
            return new PetItem() {

                @Override
                public boolean isChooseOne() {
                    return mIsChoose;
                }

                @Override
                public boolean isChooseMore() {
                    return mIsChooseMore;
                }

                @Override
                public long getChooseOneDefault(){
                    return mDefaultChoicePetId;
                }

                @Override
                public List<PetBean> getChooseMorePets() {
                    return mChooseMorePets;
                }

                // Pick-one returns the tapped pet under "result_from_choose" and finishes the host
                // activity; multi-pick toggles the pet in mChooseMorePets; browse mode opens the
                // pet's space for the logged-in account.
                @Override
                public void onClickItem(PetBean model, int pos) {
                    if (mIsChoose) {
                        Intent intent = new Intent();
                        intent.putExtra("result_from_choose", model);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else if (mIsChooseMore) {
                        boolean isContain = isContainChooseId(model.id);
                        if (isContain) {
                            // The selection can't drop below one pet: with one selected, tapping
                            // it shows a message and leaves it selected.
                            if (mChooseMorePets.size() == 1) {
                                ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.choose_pet_less));
                                return;
                            }
                            mChooseMorePets.remove(model);
                        } else {
                            // The selection can't exceed three pets: with three selected, tapping
                            // a fourth shows a message and adds nothing.
                            if (mChooseMorePets.size() == 3) {
                                ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.choose_pet_max));
                                return;
                            }
                            mChooseMorePets.add(model);
                        }
                        // Rebinds every row so each PetItem redraws its selected state from the
                        // shared list.
                        PetsRecyclerAdapter.this.notifyDataSetChanged();
                    } else {
                        PetSpaceActivity.launch(getActivity(), model.id, getLoginAccount().getUid(), getLoginAccount().makeUserBean());
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            return !mIsChooseMore;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // In pick-one mode with no pets, an empty-state footer is shown instead of the add
            // row; both footers open AddPetActivity for a result with the same request code.
            if (mIsChoose && isDataEmpty()) {
                return new EmptyPetItem(getActivity(), mRecyclerView){
                    @Override
                    public void onBindViews(View root) {
                        super.onBindViews(root);
                        root.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onSafeClick(View v) {
                                AddPetActivity.launchForResult(MyPetListFragment.this, REQUEST_CODE_CHOICE_PET);
                            }
                        });
                    }
                };
            } else {
                return new AddPetItem(getActivity(), mRecyclerView){
                    @Override
                    public void onBindViews(View root) {
                        super.onBindViews(root);
                        root.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onSafeClick(View v) {
                                AddPetActivity.launchForResult(MyPetListFragment.this, REQUEST_CODE_CHOICE_PET);
                            }
                        });
                    }
                };
            }
        }
    }
}
