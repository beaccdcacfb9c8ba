/*
 * Builds the mating post's info block entirely in code, as five stacked parts: a pet row, a
 * publisher row, the text, the place and time, and three action buttons. Each tappable part
 * forwards to an OnViewClickListener when one is set. bindView fills the parts from a
 * GetMateDetailBean, and the save label reflects whether the post is already saved.
 */
package callara.client.android.petstar.ui.services.mate;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

/**
 * The mating post's info block: the pet (icon, name, breed, age), the publisher, the text, the
 * place and time, and save / comment / share actions.
 */
public class MatePetInfoView extends LinearLayout {

    public interface OnViewClickListener {
        void onCollect();

        void onComment();

        void onShare();

        void onClickPet();

        void onClickPublishUser();
    }

    private final FrescoImageView mPetIcon;
    private final TextView mPetName;
    private final TextView mPetInfo;
    private final UserAvatarView mUserIcon;
    private final TextView mUserName;
    private final TextView mContent;
    private final TextView mAddressTime;
    private final TextView mCollectView;
    private OnViewClickListener mListener;

    public MatePetInfoView(Context context) {
        this(context, null);
    }

    public MatePetInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12dp is the block's padding, the gap between parts, and the gap beside the pet icon.
        // Half of it spaces the user name and the time line.
        int padding = ScreenUtils.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);

        LinearLayout petRow = row(context);
        mPetIcon = new FrescoImageView(context);
        int iconSize = ScreenUtils.dp2px(context, 44);
        petRow.addView(mPetIcon, new LayoutParams(iconSize, iconSize));
        LinearLayout petText = new LinearLayout(context);
        petText.setOrientation(VERTICAL);
        // Width 0 with weight 1 lets the pet's name and info take all space left of the 44dp icon.
        LayoutParams petTextParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        petTextParams.leftMargin = padding;
        petRow.addView(petText, petTextParams);
        mPetName = text(context, 16, "#464646");
        petText.addView(mPetName);
        mPetInfo = text(context, 12, "#999999");
        petText.addView(mPetInfo);
        addView(petRow);

        LinearLayout userRow = row(context);
        userRow.setPadding(0, padding, 0, 0);
        mUserIcon = new UserAvatarView(context);
        int userSize = ScreenUtils.dp2px(context, 28);
        userRow.addView(mUserIcon, new LayoutParams(userSize, userSize));
        mUserName = text(context, 13, "#666666");
        LayoutParams userNameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        userNameParams.leftMargin = padding / 2;
        userRow.addView(mUserName, userNameParams);
        addView(userRow);

        mContent = text(context, 14, "#464646");
        mContent.setPadding(0, padding, 0, 0);
        addView(mContent);
        mAddressTime = text(context, 12, "#999999");
        mAddressTime.setPadding(0, padding / 2, 0, 0);
        addView(mAddressTime);

        LinearLayout actions = row(context);
        actions.setPadding(0, padding, 0, 0);
        // The save view is kept as a field so bindView can switch its label. Comment and share
        // keep fixed labels.
        mCollectView = action(context, actions, R.string.pet_text_1303);
        TextView commentView = action(context, actions, R.string.pet_text_67);
        TextView shareView = action(context, actions, R.string.pet_text_981);
        addView(actions);

        OnNotFastClickListener petClick = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // With no listener set, taps on any part do nothing.
                if (mListener != null) {
                    mListener.onClickPet();
                }
            }
        };
        // A tap anywhere in the pet row, icon or text, counts as a tap on the pet.
        petRow.setOnClickListener(petClick);
        userRow.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onClickPublishUser();
                }
            }
        });
        mCollectView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onCollect();
                }
            }
        });
        commentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onComment();
                }
            }
        });
        shareView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onShare();
                }
            }
        });
    }

    private LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    private TextView text(Context context, int size, String color) {
        TextView view = new TextView(context);
        // The int overload of setTextSize takes scaled pixels (sp).
        view.setTextSize(size);
        // Color.parseColor needs a "#RRGGBB"-style string, which every caller here passes.
        view.setTextColor(Color.parseColor(color));
        return view;
    }

    private TextView action(Context context, LinearLayout parent, int textRes) {
        TextView view = text(context, 14, "#666666");
        view.setGravity(Gravity.CENTER);
        view.setText(textRes);
        int padding = ScreenUtils.dp2px(context, 8);
        view.setPadding(0, padding, 0, padding);
        // Width 0 and weight 1 give each of the three actions an equal third of the row.
        parent.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mListener = listener;
    }

    public void bindView(GetMateDetailBean bean) {
        // With no mateInfo, nothing changes, and the previous views stay as they were.
        if (bean == null || bean.mateInfo == null) {
            return;
        }
        MateDetailBean mate = bean.mateInfo;
        PetBean pet = mate.pet;
        // If the pet or user is null, those views keep whatever they showed before.
        if (pet != null) {
            mPetIcon.setImageURI(pet.icon);
            mPetName.setText(pet.name);
            String breed = pet.breed != null ? pet.breed.name : "";
            // A birthday of 0 or less is treated as unknown, and no age is shown.
            String age = pet.birthday > 0 ? PetTimeUtils.getPetAge(pet.birthday) : "";
            // The separator appears only when both parts exist. Breed "Poodle" with no age shows
            // "Poodle". With an age of "2 years" it shows "Poodle · 2 years".
            mPetInfo.setText(breed.length() > 0 && age.length() > 0 ? breed + " · " + age : breed + age);
        }
        if (mate.user != null) {
            mUserIcon.showUser(mate.user);
            mUserName.setText(mate.user.getDisplayName());
        }
        mContent.setText(mate.content);
        String time = mate.createTime > 0 ? PetTimeUtils.timeFormat(mate.createTime) : "";
        // A non-empty address comes before the time, separated by two spaces. Otherwise only the
        // time shows, which may be empty.
        mAddressTime.setText(mate.address != null && mate.address.length() > 0 ? mate.address + "  " + time : time);
        // A saved post shows one label and an unsaved post the original save label. This is the
        // only place the save label is updated from data.
        mCollectView.setText(bean.isCollect() ? R.string.pet_text_1222 : R.string.pet_text_1303);
    }
}
