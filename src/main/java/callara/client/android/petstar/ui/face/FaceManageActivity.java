/*
 * Shows the logged-in account's faces in a drag-sort list, lets the user delete them or reorder
 * them, and offers a footer row that opens the buy list. onSafeCreate builds the title bar and the
 * list, and onSafePostCreate then loads the use list through FaceController into FaceSortAdapter.
 * The right title button toggles sort mode: the first tap enters it, and the second sends the
 * adapter's current order to the server and leaves sort mode once that succeeds. The activity,
 * adapter and row holder share isSortMode and isRemoteDataArrive, which decide which row buttons,
 * header and footer are visible. A successful delete or sort posts a FaceUpdateEvent.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceUseListBean;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceUpdateEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dragsortlistview.DragSortController;
import callara.client.android.uilibrary.dragsortlistview.DragSortListView;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.util.ArrayList;
import java.util.List;

public class FaceManageActivity extends PetstarActivity implements DragSortListView.DragSortListener{

    /**
     * Started with request code 0; onSafeActivityResult only acts on result code 2, not on the
     * request code.
     */
    public static void launch(Activity activity) {
        activity.startActivityForResult(new Intent(activity, FaceManageActivity.class), 0);
    }

    private FaceSortAdapter mAdapter;
    private DragSortController mController;
    private TitleBar mTitleBar;
    /**
     * True while rows show drag handles instead of remove buttons. Only the right title button
     * sets it, and only a successful sort request clears it.
     */
    private boolean isSortMode;
    private View mHeaderView;
    private View mFooterView;
    private LoadingView mLoadingView;
    /**
     * Set once the first use list arrives. Until then rows hide both buttons and the right button
     * cannot enter sort mode.
     */
    private boolean isRemoteDataArrive = false;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_face_manage);
        initTitleBar();
        initView();
    }

    /**
     * One controller serves as both float view manager and touch listener, so drags from
     * sort_button and clicks on remove_button go through it and come back as drop and remove
     * calls.
     */
    private void initView() {
        DragSortListView mDragSortListView = (DragSortListView) findViewById(R.id.face_sort_list);
        mDragSortListView.setDragSortListener(this);
        mController = buildController(mDragSortListView);
        mDragSortListView.setFloatViewManager(mController);
        mDragSortListView.setOnTouchListener(mController);
        mDragSortListView.setDragEnabled(true);
        mHeaderView = getLayoutInflater().inflate(R.layout.face_sort_head_layout, mDragSortListView, false);
        mFooterView = getLayoutInflater().inflate(R.layout.face_sort_foot_layout, mDragSortListView, false);
        // Disabled so the header does not behave as a clickable list row.
        mHeaderView.setEnabled(false);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                FaceBuyListActivity.launch(FaceManageActivity.this);
            }
        });
        // Header and footer are added before setAdapter, which ListView on older Android versions
        // requires.
        mDragSortListView.addFooterView(mFooterView);
        mDragSortListView.addHeaderView(mHeaderView);
        // An empty drawable as selector means a pressed row gets no highlight.
        mDragSortListView.setSelector(new BitmapDrawable());
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        // Starting with an empty list lets getCount and getItem work before any data arrives.
        mAdapter = new FaceSortAdapter(new ArrayList<>());
        mDragSortListView.setAdapter(mAdapter);
        mDragSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list position includes the header view
                FaceBean faceBean = mAdapter.getItem(position - 1);
                if (faceBean != null) {
                    FaceDetailActivity.launch(getActivity(), faceBean.id);
                }
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_299));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_934));
        // Half-transparent white marks the button as inactive until loadData sets its real colour.
        mTitleBar.getRightView().setTextColor(Color.parseColor("#80ffffff"));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Sorting needs at least two faces; with zero or one, a tap does nothing.
                if (mAdapter == null || mAdapter.faceBeanList == null || mAdapter.faceBeanList.size() <= 1) {
                    return;
                }
                // The list only gets more than one entry through loadData, which also sets
                // isRemoteDataArrive, so in practice the else branch runs in sort mode and submits
                // the order.
                if (!isSortMode && isRemoteDataArrive) {
                    isSortMode = true;
                    hideHeadView();
                    refreshSortUi();
                } else {
                    FaceUseListBean faceUseListBean = new FaceUseListBean();
                    // The adapter's own list is sent, in its current drag order. If the request
                    // fails, sort mode stays on and only a toast is shown.
                    faceUseListBean.useList = mAdapter.faceBeanList;
                    registController(FaceController.getInstance().sortFace(getLoginAccount(), faceUseListBean, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            super.onNext(controller, result);
                            EventBusUtil.getInstance().getCommonEventBus().post(new FaceUpdateEvent());
                            isSortMode = false;
                            showHeadView();
                            refreshSortUi();
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getActivity(), error.getDetail());
                        }
                    }));
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        loadData();
    }

    /**
     * On error with an empty list, only the loading indicator is turned off; with faces already
     * shown, the error detail is toasted instead.
     */
    private void loadData() {
        registController(FaceController.getInstance().getFaceUseList(getLoginAccount(), new Listener<FaceUseListBean>() {
            @Override
            public void onNext(Controller controller, FaceUseListBean result) {
                isRemoteDataArrive = true;
                // update keeps this list by reference, and the size check that follows also
                // requires useList to be non-null. For example, 3 faces turn the right button
                // white, and 1 face turns it grey.
                mAdapter.update(result.useList);
                if (result.useList.size() > 1) {
                    mTitleBar.getRightView().setTextColor(Color.parseColor("#ffffff"));
                } else {
                    mTitleBar.getRightView().setTextColor(Color.parseColor("#cccccc"));
                }
                mLoadingView.setLoading(false);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (mAdapter.faceBeanList == null || mAdapter.faceBeanList.isEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        }));
    }

    /**
     * Re-applies isSortMode everywhere it matters: the right button label, row redraw so holders
     * swap remove and drag buttons, the controller's sort versus remove, and the footer, which is
     * hidden while sorting. It runs when sort mode is entered or left and after each drop.
     */
    public void refreshSortUi() {
        mTitleBar.setRightView(isSortMode ? PetStringUtil.getString(R.string.pet_text_11) : PetStringUtil.getString(R.string.pet_text_934));
        if (isSortMode) {
            mTitleBar.getRightView().setTextColor(Color.WHITE);
        }
        mAdapter.notifyDataSetChanged();
        mController.setSortEnabled(isSortMode);
        mController.setRemoveEnabled(!isSortMode);
        mFooterView.setVisibility(isSortMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Both sorting and click-remove start enabled here; refreshSortUi later turns one of them off
     * depending on the mode.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.sort_button);
        controller.setClickRemoveId(R.id.remove_button);
        controller.setRemoveEnabled(true);
        controller.setRemoveMode(0);
        controller.setSortEnabled(true);
        return controller;
    }

    /**
     * Nothing happens mid-drag; the list changes only on drop.
     */
    @Override
    public void drag(int from, int to) {
    }

    @Override
    public void drop(int from, int to) {
        mAdapter.dragItem(from, to);
    }

    @Override
    public void remove(final int which) {
        // which is used directly as an adapter index. getItem returns null when it is out of
        // range, and then no request is made.
        final FaceBean faceBean = mAdapter.getItem(which);
        if (faceBean != null) {
            registController(FaceController.getInstance().deleteFace(getLoginAccount(), faceBean.id, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    super.onNext(controller, result);
                    EventBusUtil.getInstance().getCommonEventBus().post(new FaceUpdateEvent());
                    // The row is removed only after the server confirms the delete; on error
                    // nothing is removed locally. The row is looked up again by its bean, since
                    // earlier removes may have shifted it; removeItem skips it when it is gone.
                    mAdapter.removeItem(mAdapter.faceBeanList.indexOf(faceBean));
                }
            }));
        }
    }

    /**
     * Hides both the header row and its text child.
     */
    private void hideHeadView() {
        mHeaderView.setVisibility(View.GONE);
        mHeaderView.findViewById(R.id.text).setVisibility(View.GONE);
    }

    private void showHeadView() {
        mHeaderView.setVisibility(View.VISIBLE);
        mHeaderView.findViewById(R.id.text).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // When a screen started from here returns code 2, the same code and data are passed on to
        // this activity's caller and this activity closes.
        if (resultCode == 2) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Holds faceBeanList by reference, and the sort request sends that same list. After every
     * update or removal, the header is shown only when the list is non-empty and sort mode is off.
     */
    private class FaceSortAdapter extends BaseAdapter {
        List<FaceBean> faceBeanList;
        public FaceSortAdapter(List<FaceBean> faceBeans) {
            this.faceBeanList = faceBeans;
        }

        public void update(List<FaceBean> faceBeans) {
            this.faceBeanList = faceBeans;
            notifyDataSetChanged();
            if (!faceBeanList.isEmpty() && !isSortMode) {
                showHeadView();
            } else {
                hideHeadView();
            }
        }

        /**
         * A position outside the list, such as -1 from indexOf for a bean that is already gone,
         * removes nothing but still redraws the rows and resets the header.
         */
        public synchronized void removeItem(int position) {
            if (position >= 0 && position < faceBeanList.size()) {
                faceBeanList.remove(position);
            }
            notifyDataSetChanged();
            if (!faceBeanList.isEmpty() && !isSortMode) {
                showHeadView();
            } else {
                hideHeadView();
            }
        }

        /**
         * For a list [A,B,C] and drop(0,2): removing A gives [B,C], and adding A at index 2 gives
         * [B,C,A]. So to is an index into the shortened list.
         */
        public void dragItem(int from, int to) {
            FaceBean faceBean = getItem(from);
            if (faceBean != null) {
                faceBeanList.remove(from);
                faceBeanList.add(to, faceBean);
                refreshSortUi();
            }
        }

        @Override
        public int getCount() {
            return faceBeanList.size();
        }

        @Override
        public synchronized FaceBean getItem(int position) {
            // Returns null outside 0..size-1. For example, a click on the header gives position 0,
            // the click handler passes 0 - 1 = -1, and the result is null.
            return position >= 0 && position < faceBeanList.size() ? faceBeanList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the face id. There is no range check here, unlike getItem.
            return faceBeanList.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FaceItemHolder faceItemHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.face_sort_list_item, parent, false);
                faceItemHolder = new FaceItemHolder(convertView);
            } else {
                faceItemHolder = (FaceItemHolder) convertView.getTag();
            }
            // The divider is hidden only on the last row. It is set both ways because recycled
            // views keep their old visibility.
            if (position == getCount() - 1) {
                convertView.findViewById(R.id.line).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
            faceItemHolder.bindData(getItem(position));
            return convertView;
        }

    }

    class FaceItemHolder {
        TextView faceName;
        FrescoImageView faceIcon;
        TextView remove;
        ImageView sort;

        FaceItemHolder(View itemView) {
            // Storing the holder as the tag lets getView reuse it for recycled views without
            // calling findViewById again.
            itemView.setTag(this);
            faceName = (TextView) itemView.findViewById(R.id.face_name);
            faceIcon = (FrescoImageView) itemView.findViewById(R.id.face_icon);
            remove = (TextView) itemView.findViewById(R.id.remove_button);
            sort = (ImageView) itemView.findViewById(R.id.sort_button);
        }


        public void bindData(FaceBean faceBean) {
            faceName.setText(faceBean.name);
            faceIcon.setImageURI(Uri.parse(faceBean.icon));
            // Before the first load, rows show neither button. After it, sort mode shows only the
            // drag handle and normal mode shows only the remove button.
            if (!isRemoteDataArrive) {
                remove.setVisibility(View.GONE);
                sort.setVisibility(View.GONE);
            } else {
                remove.setVisibility(isSortMode ? View.GONE : View.VISIBLE);
                sort.setVisibility(isSortMode ? View.VISIBLE : View.GONE);
            }
        }
    }
}
