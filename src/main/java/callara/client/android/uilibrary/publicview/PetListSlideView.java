package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;

import callara.client.android.library.bean.PetBean;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.R;

/**
 * List of pets (icon, name, a check on the chosen one) that slides down over the screen when
 * shown and is hidden otherwise. It starts hidden; the listener hears each show, each dismiss
 * and each pet tapped, and says which pet is chosen.
 */
public class PetListSlideView extends ScrollView {
    private static final int ANIM_DURATION = 200;

    private LinearLayout mListLayout;
    private final List<PetBean> mPets = new ArrayList<PetBean>();
    private OnPetSlideListener mOnPetSlideListener;
    private boolean mShowing;

    public PetListSlideView(Context context) {
        super(context);
        initView();
    }

    public PetListSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        mListLayout = new LinearLayout(getContext());
        mListLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mListLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setVisibility(View.GONE);
    }

    public void setPetList(List<PetBean> pets) {
        mPets.clear();
        if (pets != null) {
            mPets.addAll(pets);
        }
        refreshList();
    }

    public void setOnPetClickListener(OnPetSlideListener listener) {
        mOnPetSlideListener = listener;
        refreshList();
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        if (mShowing) {
            return;
        }
        mShowing = true;
        // the check marks follow the choice made since the last show
        refreshList();
        setVisibility(View.VISIBLE);
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(ANIM_DURATION);
        startAnimation(animation);
        if (mOnPetSlideListener != null) {
            mOnPetSlideListener.onShow();
        }
    }

    /**
     * Hides the list; only a list that is showing tells the listener.
     */
    public void dismiss() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        clearAnimation();
        setVisibility(View.GONE);
        if (mOnPetSlideListener != null) {
            mOnPetSlideListener.onDismiss();
        }
    }

    private void refreshList() {
        mListLayout.removeAllViews();
        Context context = getContext();
        int rowHeight = ScreenUtils.dp2px(context, 56);
        int iconSize = ScreenUtils.dp2px(context, 36);
        int padding = ScreenUtils.dp2px(context, 15);
        for (final PetBean pet : mPets) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, 0, padding, 0);

            FrescoImageView iconView = new FrescoImageView(context);
            iconView.setDraweeHierarchy(ScalingUtils.ScaleType.CENTER_CROP, R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER,
                    R.drawable.default_pic_s, ScalingUtils.ScaleType.CENTER, 0, RoundingParams.asCircle());
            iconView.setImageURI(pet.getSmallIconUri());
            row.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

            TextView nameView = new TextView(context);
            nameView.setTextColor(ContextCompat.getColor(context, R.color.c464646));
            nameView.setTextSize(15);
            nameView.setSingleLine(true);
            nameView.setText(pet.name);
            nameView.setPadding(padding, 0, padding, 0);
            row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            ImageView checkView = new ImageView(context);
            checkView.setImageResource(R.drawable.ic_select);
            boolean selected = mOnPetSlideListener != null && mOnPetSlideListener.isPetSelect(pet);
            checkView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            row.addView(checkView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            row.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mOnPetSlideListener != null) {
                        mOnPetSlideListener.onPetClick(pet);
                    }
                }
            });
            mListLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
    }

    public interface OnPetSlideListener {
        void onPetClick(PetBean petBean);

        void onShow();

        void onDismiss();

        boolean isPetSelect(PetBean petBean);
    }
}
