/*
 * Shows a horizontal strip of up to three pet thumbnails for a user, plus a "more" icon when there
 * are further pets. init inflates the layout and attaches the click handlers once. Those handlers
 * read mUser and the listener only when a click happens, so they always act on the latest setup
 * call. setup then fills the slots in order and hides the unused ones.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.uilibrary.widget.FrescoImageView;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.R;

public class UserPetListView extends LinearLayout {
    private UserBean mUser;

    private List<FrescoImageView> mPetIcons;
    private ImageView mMoreIcon;

    private OnPetItemClickListener mOnPetItemClickListener;

    public UserPetListView(Context context) {
        super(context);
        init();
    }

    public UserPetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserPetListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public UserPetListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.user_pet_small_list_landscape, this);
        mPetIcons = new ArrayList<>();
        mPetIcons.add((FrescoImageView)findViewById(R.id.icon1));
        mPetIcons.add((FrescoImageView)findViewById(R.id.icon2));
        mPetIcons.add((FrescoImageView)findViewById(R.id.icon3));
        mMoreIcon = (ImageView)findViewById(R.id.icon_more);
        
        for (int i = 0; i < 3; i++) {
            FrescoImageView petIcon = mPetIcons.get(i);
            // The tag stores the slot index, which the shared handler maps back to the matching
            // entry in mUser.pets.
            petIcon.setTag(Integer.valueOf(i));
            petIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnPetItemClickListener != null && v.getTag() != null && v.getTag() instanceof Integer) {
                        int index = (Integer) v.getTag();
                        // The index is in range for any visible slot, because setup shows slot i
                        // only when i is less than pets.size().
                        mOnPetItemClickListener.onItemClick(mUser.pets.get(index));
                    }
                }
            });
        }
        mMoreIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnPetItemClickListener != null) {
                    mOnPetItemClickListener.onClickMore();
                }
            }
        });
    }

    public void setup(UserBean user, OnPetItemClickListener onPetItemClickListener) {
        mUser = user;
        // A null or empty pet list makes the view INVISIBLE, so it keeps its space. The listener
        // is not replaced in that case, so any earlier one stays attached.
        if(user == null || user.pets == null || user.pets.isEmpty()) {
            setVisibility(View.INVISIBLE);
        } else {
            mOnPetItemClickListener = onPetItemClickListener;
            setVisibility(View.VISIBLE);
            for (int i = 0; i < 3; i++) {
                if(i < user.pets.size()) {
                    mPetIcons.get(i).setImageURI(user.pets.get(i).getSmallIconUri());
                    mPetIcons.get(i).setVisibility(View.VISIBLE);
                } else {
                    // GONE slots receive no clicks, so taps never reach indexes beyond the list.
                    mPetIcons.get(i).setVisibility(View.GONE);
                }
            }
            // With five pets, for example, slots show pets 0 to 2 and the more icon appears;
            // exactly three pets hides it.
            if(user.pets.size() > 3) {
                mMoreIcon.setVisibility(View.VISIBLE);
            } else {
                mMoreIcon.setVisibility(View.GONE);
            }
        }
    }

    public interface OnPetItemClickListener {
        void onItemClick(PetBean item);
        void onClickMore();
    }
}
