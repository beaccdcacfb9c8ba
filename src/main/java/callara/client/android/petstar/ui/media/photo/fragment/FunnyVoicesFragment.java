/*
 * Shows the funny voices of the logged-in account as a horizontal row, led by a fixed "sound off"
 * item, and tells a listener which one the user picked. The list starts empty and is filled once
 * ResourceController delivers the sounds in onSafeActivityCreated. The selection lives only in
 * mLastChoice. A click on either kind of item writes it, calls notifyDataSetChanged, then reports
 * to the listener, and every row re-reads it in onUpdateViews to pick its highlight. release and
 * onSafeDestroy tear down the adapter, and the listener set through setFunnyVoicesFragmentListener
 * is dropped on destroy.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Sound;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.List;

public class FunnyVoicesFragment extends PetstarFragment {
    private RecyclerView mRecyclerView;
    private FunnyVoiceRecyclerAdapter mFunnyVoiceRecyclerAdapter;

    /**
     * Selected row: -1 means the head "off" item; any other value is the position handed to
     * onClickItem, later compared with the position given to onUpdateViews. Starting at -1 makes
     * the head item highlighted before any click.
     */
    private int mLastChoice = -1;

    private FunnyVoicesFragmentListener mFunnyVoicesFragmentListener;

    public static FunnyVoicesFragment newInstance() {
        return new FunnyVoicesFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_funny_voice, container, false);
    }

    @Override
    public void onSafeViewCreated(View fragmentView, Bundle savedInstanceState) {
        super.onSafeViewCreated(fragmentView, savedInstanceState);
        mRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.funny_voice_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(fragmentView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.addItemDecoration(new ListDividerDecoration(fragmentView.getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.item_decoration_h_8));
        // No item animator, so the full refresh done on every click redraws rows without change
        // animations.
        mRecyclerView.setItemAnimator(null);
        // Begins with no data; only the head item is defined until onNext calls setData.
        mFunnyVoiceRecyclerAdapter = new FunnyVoiceRecyclerAdapter(null);
        mRecyclerView.setAdapter(mFunnyVoiceRecyclerAdapter);
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);
        // Asks for every funny voice of the current login account; the returned controller is
        // handed to registController.
        registController(ResourceController.getInstance().getAllFunnyVoices(getLoginAccount(), new Listener<List<Sound>>() {
            @Override
            public void onNext(Controller controller, List<Sound> result) {
                // The result can arrive after the fragment has left its activity, so nothing is
                // touched then. A null or empty list keeps the adapter's current data.
                if (getActivity() != null) {
                    if (result != null && !result.isEmpty()) {
                        mFunnyVoiceRecyclerAdapter.setData(result);
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Completion and error change nothing in the list; after an error the previous
                // data simply stays on screen.
                if (getActivity() == null) {
                    return;
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if (getActivity() == null) {
                    return;
                }
            }
        }));
    }

    /**
     * Evicts each sound's icon from Fresco's memory cache using the same file-path URI that
     * onUpdateViews loads, so the cache keys match, then releases the adapter. Does nothing if the
     * view was never created.
     */
    public void release() {
        if (mFunnyVoiceRecyclerAdapter != null) {
            List<Sound> sounds = mFunnyVoiceRecyclerAdapter.getData();
            for (Sound sound : sounds) {
                Fresco.getImagePipeline().evictFromMemoryCache(UriUtils.newWithFilePath(sound.icon));
            }
            mFunnyVoiceRecyclerAdapter.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // Dropping the listener keeps later clicks from reaching the host after destroy.
        releaseCommonAdapter(mFunnyVoiceRecyclerAdapter);
        mFunnyVoicesFragmentListener = null;
    }

    /**
     * Adapter with one head item in front of the sound rows. Both kinds use sound_item_view and
     * read the shared mLastChoice to decide their highlight.
     */
    private class FunnyVoiceRecyclerAdapter extends CommonRcvAdapter<Sound> {

        protected FunnyVoiceRecyclerAdapter(List<Sound> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new AdapterHeadItem(getActivity(), mRecyclerView) {

                public FrescoImageView icon;
                public TextView name;

                @Override
                public int getLayoutResId() {
                    return R.layout.sound_item_view;
                }

                @Override
                public void onBindViews(View convertView) {
                    icon = (FrescoImageView) convertView.findViewById(R.id.icon);
                    name = (TextView) convertView.findViewById(R.id.name);
                }

                @Override
                public void onSetViews() {
                    root.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            // Choosing the head item clears the selection and reports null for
                            // both icon and file, meaning no voice.
                            mLastChoice = -1;
                            notifyDataSetChanged();
                            if (mFunnyVoicesFragmentListener != null) {
                                mFunnyVoicesFragmentListener.onChoiceVoice(null, null);
                            }
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                    icon.setImageURI(UriUtils.newWithResourceId(R.drawable.icon_sound_off));
                    name.setText(PetStringUtil.getString(R.string.pet_text_1072));
                    // The head is highlighted only when no sound is chosen: overlay c66000000 with
                    // the vi text color, otherwise no overlay (0) with c464646.
                    if (mLastChoice == -1) {
                        icon.setDraweeHierarchy(R.drawable.c66000000, RoundingParams.asCircle());
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                    } else {
                        icon.setDraweeHierarchy(0, RoundingParams.asCircle());
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                    }
                }
            };
        }

        @Override
        public AdapterItem<Sound> onCreateItem(int viewType) {
            return new AdapterItem<Sound>() {

                public FrescoImageView icon;
                public TextView name;

                @Override
                public int getLayoutResId() {
                    return R.layout.sound_item_view;
                }

                @Override
                public void onBindViews(View convertView) {
                    super.onBindViews(convertView);
                    icon = (FrescoImageView) convertView.findViewById(R.id.icon);
                    name = (TextView) convertView.findViewById(R.id.name);
                }

                @Override
                public void onUpdateViews(Sound sound, int position) {
                    super.onUpdateViews(sound, position);
                    icon.setImageURI(UriUtils.newWithFilePath(sound.icon));
                    name.setText(sound.name);
                    // Example: tapping the row at position 2 sets mLastChoice to 2. After
                    // notifyDataSetChanged that row gets the overlay and the vi color, while the
                    // head and every other row fall back to c464646.
                    if (mLastChoice == position) {
                        icon.setDraweeHierarchy(R.drawable.c66000000, RoundingParams.asCircle());
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                    } else {
                        icon.setDraweeHierarchy(0, RoundingParams.asCircle());
                        name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                    }
                }

                @Override
                public void onClickItem(Sound sound, int position) {
                    mLastChoice = position;
                    notifyDataSetChanged();
                    if (mFunnyVoicesFragmentListener != null) {
                        // Reports the sound's icon path and a File built from its fileName.
                        mFunnyVoicesFragmentListener.onChoiceVoice(sound.icon, new File(sound.fileName));
                    }
                }

                // Long clicks are ignored.
                @Override
                public void onLongClickItem(Sound sound, int position) {

                }
            };
        }
    }

    public void setFunnyVoicesFragmentListener(FunnyVoicesFragmentListener funnyVoicesFragmentListener) {
        mFunnyVoicesFragmentListener = funnyVoicesFragmentListener;
    }

    /**
     * Receives the chosen voice; both arguments are null when the "off" item is picked.
     */
    public interface FunnyVoicesFragmentListener {

        void onChoiceVoice(String iconUrl, File wavFile);
    }
}
