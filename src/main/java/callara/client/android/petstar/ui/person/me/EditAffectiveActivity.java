/*
 * Shows a fixed list of affective options and records the user's pick, sending it to the server
 * when the screen pauses. The current value is read from the logged-in account in onSafeCreate.
 * Tapping a row stores its 1-based index and finishes, and onSafePause calls UserController only
 * if that value differs from the account's.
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
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class EditAffectiveActivity extends PetstarActivity {
    /**
     * Option labels in display order; the affective value is the array index plus one, so the rows
     * stand for values 1 to 7.
     */
    public static final int[] sAffectiveStr = new int[]{R.string.pet_text_1099,
            R.string.pet_text_573, R.string.pet_text_408,
            R.string.pet_text_450, R.string.pet_text_523, R.string.pet_text_840, R.string.pet_text_1392};

    private LayoutInflater mLayoutInflater;
    /**
     * Working copy of the account's value, changed by row taps and compared with the account again
     * in onSafePause.
     */
    private int mAffcetive;

    private AffectiveAdapter mAdappter = new AffectiveAdapter();

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditAffectiveActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_affective);
        mLayoutInflater = LayoutInflater.from(this);
        initTitleBar();
        mAffcetive = this.getLoginAccount().getAffective();
        ListView mListView = (ListView) findViewById(R.id.recycler_view);
        mListView.setAdapter(mAdappter);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_697));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        // Pausing follows both the back button and finish after a tap, so this is where a change
        // is sent; an unchanged value sends nothing.
        if (mAffcetive != this.getLoginAccount().getAffective()) {
            registController(UserController.getInstance().updateAffective(
                    getLoginAccount(), mAffcetive, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller,
                                            ClientException error) {
                            // Only failures are handled here, shown as a toast with the error
                            // detail.
                            super.onError(controller, error);
                            ToastUtils.show(getContext(), error.getDetail());
                        }

                    }));
        }
    }

    private class AffectiveAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One row per label; getItem resolves the string when the row is bound.
            return sAffectiveStr.length;
        }

        @Override
        public String getItem(int position) {
            return PetStringUtil.getString(sAffectiveStr[position]);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.activity_affective_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String bean = getItem(position);
            viewHolder.name.setText(bean);
            // A row is marked when its 1-based index equals the working value. Example: value 3
            // marks the third row, position 2.
            if (mAffcetive == position + 1) {
                viewHolder.chooseIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chooseIcon.setVisibility(View.GONE);
            }
            // A new listener is attached on each bind so the captured position always matches the
            // row being shown.
            viewHolder.chooseLayout
                    .setOnClickListener(new OnNotFastClickListener() {

                        @Override
                        public void onSafeClickNotFast(
                                View v) {
                            // Stores the 1-based value, redraws the mark, then closes; the update
                            // itself is sent from onSafePause.
                            mAffcetive = position + 1;
                            notifyDataSetChanged();
                            finish();
                        }
                    });
            return convertView;
        }
    }

    private class ViewHolder {
        public TextView name;
        public ImageView chooseIcon;
        public RelativeLayout chooseLayout;

        public ViewHolder(View view) {

            name = (TextView) view.findViewById(R.id.name);
            chooseIcon = (ImageView) view.findViewById(R.id.choose_icon);
            chooseLayout = (RelativeLayout) view.findViewById(R.id.choose_layout);
        }
    }
}
