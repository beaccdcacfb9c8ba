/*
 * Fills a SlideDownListView with one row per pet. Every row is rebuilt whenever the pets, the
 * listener or a new showing could change them. During each rebuild the OnPetSlideListener is asked
 * which pet is chosen, and it is told about taps. It also serves as the base view's slide
 * listener.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.library.bean.PetBean;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * List of pets (round icon, name, a check on the chosen one) sliding down over the screen; the
 * listener also hears each pet tapped and says which pet is chosen.
 */
public class PetListSlideView extends SlideDownListView {

    /**
     * The view's own copy of the pets. setPetList replaces it whole, and null clears it.
     */
    private final List<PetBean> mPets = new ArrayList<PetBean>();
    private OnPetSlideListener mOnPetSlideListener;

    public PetListSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    @Override
    protected OnSlideListener getSlideListener() {
        return mOnPetSlideListener;
    }

    /** The check marks follow the choice made since the last show. */
    @Override
    protected void onBeforeShow() {
        refreshList();
    }

    private void refreshList() {
        // Rows are removed and made again, not updated in place.
        mListLayout.removeAllViews();
        for (final PetBean pet : mPets) {
            Row row = addRow(36, true, pet.name, false, new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Each row keeps its own pet, and the listener is read at tap time.
                    if (mOnPetSlideListener != null) {
                        mOnPetSlideListener.onPetClick(pet);
                    }
                }
            });
            row.icon.setImageURI(pet.getSmallIconUri());
            boolean selected = mOnPetSlideListener != null && mOnPetSlideListener.isPetSelect(pet);
            // INVISIBLE keeps the check's space, so rows line up whether checked or not. With no
            // listener, no pet is checked.
            row.check.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public interface OnPetSlideListener extends OnSlideListener {
        void onPetClick(PetBean petBean);

        boolean isPetSelect(PetBean petBean);
    }
}
