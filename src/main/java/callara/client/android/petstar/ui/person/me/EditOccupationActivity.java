/*
 * Shows a two-pane occupation picker: the left list holds occupation groups and the right list
 * holds the occupations of whichever group is highlighted. ininDate loads the groups once,
 * together with the user's current group and index, and fills both adapters from the shared lists.
 * Tapping a group only refills the right pane. Tapping an occupation records it as chosen, sends
 * the update request and closes the screen without waiting for the reply. Both adapters read the
 * same three position fields, so each click updates those fields before calling
 * notifyDataSetChanged.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.bean.OccupationInfoBean;
import callara.client.android.library.bean.OccupationListResultBean;
import callara.client.android.library.controller.OccupationController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.LinkedList;

/**
 * All state lives in the activity fields, and both inner adapters read and change them, so they
 * stay in step without passing data between them.
 */
public class EditOccupationActivity extends PetstarActivity {
    private LayoutInflater mLayoutInflater;
    private OccupationAdapter1 mAdappter1 = new OccupationAdapter1();
    private OccupationAdapter2 mAdappter2 = new OccupationAdapter2();
    /**
     * Holds all groups from the server; the left adapter reads it directly.
     */
    private LinkedList<OccupationInfoBean> mOccupationInfoList = new LinkedList<>();
    /**
     * Holds the occupations of the highlighted group only; it is rebuilt whenever the highlighted
     * group changes, and the right adapter reads it.
     */
    private LinkedList<OccupationBean> mOccupationList = new LinkedList<>();
    // Group position that holds the currently chosen occupation
    private int mInitPosition1_2;
    // Group position currently shown in the second list
    private int mInitPosition1;
    /**
     * Index of the chosen occupation inside group mInitPosition1_2; it starts at -1 so no row
     * shows a tick before data arrives.
     */
    private int mInitPosition2 = -1;


    public static void launch(Activity activity) {
        if(activity != null) {
            Intent intent = new Intent(activity,EditOccupationActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_occupation);
        // The inflater must be set before either list asks its adapter for views.
        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();
        ListView  mListView1 = (ListView) findViewById(R.id.recycler_view_1);
        mListView1.setAdapter(mAdappter1);
        ListView  mListView2 = (ListView) findViewById(R.id.recycler_view_2);
        mListView2.setAdapter(mAdappter2);

        ininDate();
    }

    private void ininDate() {
        // The false argument is passed to the controller unchanged; what it selects is decided
        // there.
        registController(OccupationController.getInstance().getOccupationList(getLoginAccount(),false, new Listener<OccupationListResultBean>() {
            @Override
            public void onNext(Controller controller, final OccupationListResultBean occupationListResultBean) {
                mOccupationInfoList.clear();
                mOccupationInfoList.addAll(occupationListResultBean.occyoationBeans);
                // Both group positions start at the server's current group, so the tick can appear
                // straight away in the right pane.
                mInitPosition1_2 = occupationListResultBean.initPosition1;
                mInitPosition1 = occupationListResultBean.initPosition1;
                mInitPosition2 = occupationListResultBean.initPosition2;
                mOccupationList.clear();
                // This relies on initPosition1 being a valid index into the loaded group list.
                OccupationInfoBean infoBean = mOccupationInfoList.get(mInitPosition1);
                if(infoBean.occupations != null){
                    mOccupationList.addAll(infoBean.occupations);
                }
                mAdappter1.notifyDataSetChanged();
                mAdappter2.notifyDataSetChanged();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1334));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Both adapters inflate the same row layout, so one holder type serves both.
     */
    private class ViewHolder{
        public RelativeLayout layout;
        public TextView name;
        public ImageView chooseIcon;

        public ViewHolder(View view){
            layout = (RelativeLayout) view.findViewById(R.id.rl_layout);
            name = (TextView) view.findViewById(R.id.name);
            chooseIcon = (ImageView) view.findViewById(R.id.choose_icon);
        }

    }

    /**
     * Left pane: lists the groups and highlights the one at mInitPosition1.
     */
    private class OccupationAdapter1 extends BaseAdapter {

        @Override
        public int getCount() {
            return mOccupationInfoList.size();
        }

        @Override
        public OccupationInfoBean getItem(int position) {
            return mOccupationInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null){
                convertView = mLayoutInflater.inflate(R.layout.activity_occupation_list_item,parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            final OccupationInfoBean infoBean = getItem(position);
            holder.name.setText(LanguageUtil.getGroupNameByLanguage(getLoginAccount(),infoBean));
            // Recycled rows keep their old background, so both branches set it explicitly.
            if(mInitPosition1 == position){
                holder.layout.setBackgroundResource(R.drawable.occupation_item_choose_bg);
            }else{
                holder.layout.setBackgroundResource(R.drawable.occupation_item_bg);
            }
            holder.layout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Only the shown group changes here; the chosen occupation (mInitPosition1_2,
                    // mInitPosition2) is kept.
                    mInitPosition1 = position;
                    notifyDataSetChanged();
                    mOccupationList.clear();
                    if(infoBean.occupations!=null){
                        mOccupationList.addAll(infoBean.occupations);
                    }
                    mAdappter2.notifyDataSetChanged();
                }
            });
            return convertView;
        }

    }

    /**
     * Right pane: lists mOccupationList and ticks the chosen occupation only when its group is the
     * one on show.
     */
    private class OccupationAdapter2 extends BaseAdapter{

        @Override
        public int getCount() {
            return mOccupationList.size();
        }

        @Override
        public OccupationBean getItem(int position) {
            return mOccupationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null){
                convertView = mLayoutInflater.inflate(R.layout.activity_occupation_list_item,parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            final OccupationBean bean = getItem(position);
            holder.name.setText(bean.getNameByLanguage());
            holder.name.setText(bean.getNameByLanguage());
            holder.layout.setBackgroundResource(R.color.f4f4f4);
            // Both conditions are needed because mInitPosition2 is only an index within a group.
            // For example, with the choice at group 2, row 3: showing group 0 ticks nothing even
            // at row 3, and switching back to group 2 ticks row 3 again.
            if(mInitPosition2 == position && mInitPosition1 == mInitPosition1_2){
                holder.chooseIcon.setVisibility(View.VISIBLE);
            }else{
                holder.chooseIcon.setVisibility(View.GONE);
            }
            holder.layout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Recording the shown group as the chosen group first makes the tick test
                    // above pass for the tapped row.
                    mInitPosition1_2 = mInitPosition1;
                    mInitPosition2 = position;
                    notifyDataSetChanged();
                    registController(UserController.getInstance().updateOccupation(getLoginAccount(), bean.id, new Listener<Boolean>(){
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }));
                    // The screen closes right after the request is registered, so an error toast
                    // is the only sign that the update failed.
                    finish();
                }
            });
            return convertView;
        }
    }
}
