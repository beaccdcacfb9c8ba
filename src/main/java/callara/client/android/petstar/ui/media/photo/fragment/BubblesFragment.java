/*
 * Shows a horizontal strip of bubbles fetched for the logged-in account and reports the one the
 * user taps. The view step builds the list with an empty adapter. Once the activity is created, a
 * request for all bubbles is registered, and each batch it delivers is handed to the adapter. A
 * tap on an item passes its Bubble to the listener set by the host and, for launch types 1 and 2,
 * records a statistics event with the bubble id. The listener is dropped on destroy and the
 * adapter is released on release.
 */
package callara.client.android.petstar.ui.media.photo.fragment;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.Bubble;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.fragment.adapteritem.BubbleItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

import java.util.List;

public class BubblesFragment extends PetstarFragment {

    public static BubblesFragment newInstance() {
        return new BubblesFragment();
    }

    private RecyclerView mBubblesRecyclerView;

    private BubblesRecyclerAdapter mAdapter;

    private int mLaunchType;

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_bubbles, container, false);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        mBubblesRecyclerView = (RecyclerView) view.findViewById(R.id.bubbles_recycler_view);
        mBubblesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Starts with no data; rows appear only after onNext in onSafeActivityCreated supplies the
        // list, so the adapter must exist before that request is made.
        mAdapter = new BubblesRecyclerAdapter(null);
        mBubblesRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSafeActivityCreated(Bundle savedInstanceState) {
        super.onSafeActivityCreated(savedInstanceState);

        registController(ResourceController.getInstance().getAllBubbles(
                getLoginAccount(),
                new Listener<List<Bubble>>() {
                    @Override
                    public void onComplete(Controller controller) {
                        if (getActivity() == null) {
                            return;
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        if (getActivity() == null) {
                            return;
                        }
                    }

                    @Override
                    public void onNext(Controller controller, List<Bubble> bubbles) {
                        // Results can arrive after the fragment has left its activity; returning
                        // here keeps setData away from a detached fragment's views.
                        if (getActivity() == null) {
                            return;
                        }
                        mAdapter.setData(bubbles);
                    }
                }
        ));
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        mAdapter.release();
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();

        // Clearing the listener also stops statistics, because addStatistics is only reached
        // through a non-null listener in the item click.
        mBubblesFragmentListener = null;
    }

    private BubblesFragmentListener mBubblesFragmentListener;

    public void setBubblesFragmentListener(BubblesFragmentListener bubblesFragmentListener) {
        mBubblesFragmentListener = bubblesFragmentListener;
    }

    public interface BubblesFragmentListener {
        void onChoiceBubble(Bubble bubble);
    }

    private void addStatistics(long id) {
        // Only launch types 1 and 2 are counted; any other value, including the default 0 when
        // setLaunchType was never called, records nothing.
        if(mLaunchType == 1 ||
                mLaunchType == 2) {

            new ArrayMap<>();

            UmengStatistics.addStatisticEvent(UmengStatistics.PHOTO_PRETTIFY_BUBBLES, id, mLaunchType);
        }
    }

    public void setLaunchType(int launchType)  {
        mLaunchType = launchType;
    }

    private class BubblesRecyclerAdapter extends CommonRcvAdapter<Bubble> {

        BubblesRecyclerAdapter(List<Bubble> data) {
            super(data);
        }

        @Override
        public AdapterItem<Bubble> onCreateItem(int itemViewType) {
            return new BubbleItem() {
                @Override
                public void onClickItem(Bubble model, int position) {
                    super.onClickItem(model, position);

                    // With no listener, the tap still runs the base click handling but neither
                    // notifies nor counts; the event is recorded only after the listener has been
                    // told.
                    if (mBubblesFragmentListener != null) {
                        mBubblesFragmentListener.onChoiceBubble(model);
                        addStatistics(model.id);
                    }
                }
            };
        }
    }
}
