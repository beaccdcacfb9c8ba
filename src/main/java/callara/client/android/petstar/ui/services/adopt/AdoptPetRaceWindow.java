/*
 * Shows a full-screen pop-up list of pet races below an anchor TextView, loads the races through
 * PetController, and marks the race passed in as the current choice. showPopupWindow registers a
 * load request. Its cached result and its fresh result each rebuild the shared mPetRaceList, with
 * an "all" entry first, and then attach the inner adapter, which reads that same list. Picking a
 * row marks it, reports it to the registered listener and dismisses the window. On dismissal the
 * list is emptied, the anchor goes back to its gray down-arrow look, and the listeners kept by
 * mControllerUtils are cleared.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetRacesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

public class AdoptPetRaceWindow {
    private Context mContext;
    private View mParentView;
    private PopupWindow mPopupWindow;
    private ListView mRecyclerView;
    private List<PetRaceBean> mPetRaceList = new ArrayList<>();
    /**
     * Created once and reused on every show; it holds no copy of the data and reads mPetRaceList
     * directly.
     */
    private PetPaceAdapter mPetRaceAdapter = new PetPaceAdapter();
    /**
     * Created lazily in showPopupWindow and dropped on dismiss, so each show registers its request
     * on a new instance.
     */
    private ControllerUtils mControllerUtils;
    private TextView mLoadingTv;
    private OnClickPetRaceItemListener mOnClickPetRaceItemListener;

    /**
     * May be left null; a picked row is then still marked and the window still closes.
     */
    public void setmOnClickPetRaceItemListener(OnClickPetRaceItemListener mOnClickPetRaceItemListener) {
        this.mOnClickPetRaceItemListener = mOnClickPetRaceItemListener;
    }

    public AdoptPetRaceWindow(Context context) {
        mContext = context;
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.adopt_pet_race_window, null);
        mPopupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the listeners keeps results that arrive after the window closes from
                // touching its views. Nulling the field makes the next show build a new instance.
                if (mControllerUtils != null) {
                    mControllerUtils.clearAllControllerListener();
                    mControllerUtils = null;
                }
                // mParentView stays null until the first show, so a dismissal before any show
                // skips the anchor restyle.
                if (mParentView != null) {
                    setDismissState(mParentView);
                    mPetRaceList.clear();
                }
            }
        });
        mRecyclerView = (ListView) contentView.findViewById(R.id.recycler_view);
        mLoadingTv = (TextView) contentView.findViewById(R.id.loading_txt);
        // The content view fills the screen, so a tap outside the list rows closes the window.
        contentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "all" entry added ahead of the loaded races.
                PetRaceBean petRaceBean = (PetRaceBean) parent.getAdapter().getItem(position);
                mPetRaceAdapter.setmChoicePetRaceBean(petRaceBean);
                mPetRaceAdapter.notifyDataSetChanged();
                if (mOnClickPetRaceItemListener != null) {
                    mOnClickPetRaceItemListener.onClick(AdoptPetRaceWindow.this,petRaceBean);
                }
                // Runs after the listener, because dismiss empties mPetRaceList.
                dismiss();
            }
        });
    }

    /**
     * parent must be a TextView, because setShowState casts it. choicePetRaceBean may be null, and
     * then no row is marked.
     */
    public void showPopupWindow(final View parent,final PetRaceBean choicePetRaceBean) {
        mParentView = parent;
        Account account = AccountManager.getInstance().getLoginAccount();
        if (mControllerUtils == null) {
            mControllerUtils = new ControllerUtils();
        }
        // Registered so that the dismiss listener can clear this request's listener.
        mControllerUtils.registController(PetController.getInstance().getPetRaces(account, true, new Listener<GetPetRacesBean>() {
            @Override
            public void onStart(Controller controller) {
                mLoadingTv.setVisibility(View.VISIBLE);
                mLoadingTv.setText(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onCacheComplete(Controller controller, GetPetRacesBean result) {
                // The cached data is shown at once. A later onNext repeats the same rebuild, and
                // clearing first keeps the "all" entry from appearing twice.
                mLoadingTv.setVisibility(View.GONE);
                if (result != null && result.races != null) {
                    mPetRaceList.clear();
                    mPetRaceList.add(PetRaceBean.createAllBean());
                    // For example, three loaded races give a list of four rows, with "all" at
                    // index 0.
                    mPetRaceList.addAll(result.races);
                    mPetRaceAdapter.setmChoicePetRaceBean(choicePetRaceBean);
                    // Setting the adapter again makes the ListView rebind to the rebuilt list.
                    mRecyclerView.setAdapter(mPetRaceAdapter);
                }
            }

            @Override
            public void onNext(Controller controller, GetPetRacesBean result) {
                mLoadingTv.setVisibility(View.GONE);
                if (result != null && result.races != null) {
                    mPetRaceList.clear();
                    mPetRaceList.add(PetRaceBean.createAllBean());
                    mPetRaceList.addAll(result.races);
                    mPetRaceAdapter.setmChoicePetRaceBean(choicePetRaceBean);
                    mRecyclerView.setAdapter(mPetRaceAdapter);
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // The loading label stays visible and shows the error detail; the list is not
                // touched.
                mLoadingTv.setText(e.getDetail());

            }
        }));
        setShowState(parent);
        // A failure while showing is only printed, so the caller goes on without an exception.
        try {
            mPopupWindow.showAsDropDown(parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShow() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * Only a showing window is restyled and dismissed, but the finally block empties the list on
     * every call.
     */
    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                setDismissState(mParentView);
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mPetRaceList.clear();
        }
    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set to
     * its minimum size first.
     */
    private void setShowState(View view) {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.red_point_up);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) view).setCompoundDrawables(null, null, drawable, null);
        ((TextView) view).setTextColor(ContextCompat.getColor(mContext,R.color.f2473d));
    }

    /**
     * The reverse of setShowState: a gray down arrow and gray text.
     */
    private void setDismissState(View view) {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.gray_point_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) view).setCompoundDrawables(null, null, drawable, null);
        ((TextView) view).setTextColor(ContextCompat.getColor(mContext,R.color.c666666));
    }

    private class PetPaceAdapter extends BaseAdapter {
        private PetRaceBean mChoicePetRaceBean;

        @Override
        public int getCount() {
            return mPetRaceList.size();
        }

        private void setmChoicePetRaceBean(PetRaceBean mChoicePetRaceBean) {
            this.mChoicePetRaceBean = mChoicePetRaceBean;
        }

        @Override
        public PetRaceBean getItem(int position) {
            return mPetRaceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's position serves as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated only when nothing is recycled; a recycled row brings its
            // ViewHolder in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adopt_window_left_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PetRaceBean petRaceBean = getItem(position);
            holder.name.setText(petRaceBean.name);
            if (mChoicePetRaceBean != null) {
                // Races are compared by id rather than by reference, so the bean passed to
                // showPopupWindow matches the freshly loaded row with the same id.
                if (mChoicePetRaceBean.id == petRaceBean.id) {
                    holder.chooseIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.chooseIcon.setVisibility(View.GONE);
                }
            }
            return convertView;
        }


    }

    private class ViewHolder {
        RelativeLayout layout;
        TextView name;
        ImageView chooseIcon;

        public ViewHolder(View view) {
            layout = (RelativeLayout) view.findViewById(R.id.rl_layout);
            name = (TextView) view.findViewById(R.id.name);
            chooseIcon = (ImageView) view.findViewById(R.id.choose_icon);
        }
    }
    /**
     * Called with the window and the picked race, before the window dismisses itself.
     */
    public interface OnClickPetRaceItemListener {
        void onClick(AdoptPetRaceWindow window , PetRaceBean item);
    }
}
