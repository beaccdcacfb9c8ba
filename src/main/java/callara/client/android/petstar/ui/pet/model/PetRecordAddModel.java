/*
 * A full-width row that uses pet_record_add_layout and has no data to bind. It also acts as a
 * RecordDateDecoration entry dated now, with the date shown and the year hidden.
 */
package callara.client.android.petstar.ui.pet.model;

import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.decoration.RecordDateDecoration;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class PetRecordAddModel extends YCEpoxyModelWithHolder<PetRecordAddModel.AddHolder>
        implements RecordDateDecoration.DateDecoration {
    @Override
    protected AddHolder createNewHolder() {
        return new AddHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.pet_record_add_layout;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    public void bind(AddHolder holder) {
        super.bind(holder);
    }

    @Override
    public boolean isShowYear() {
        return false;
    }

    @Override
    public boolean isShowDate() {
        return true;
    }

    /**
     * The time is taken on each call, so the date the decoration uses is the moment it asks, not
     * when the model was created.
     */
    @Override
    public long getDate() {
        return System.currentTimeMillis();
    }

    /**
     * The holder adds nothing to the base holder's view binding.
     */
    static class AddHolder extends YCEpoxyHolder {

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
        }
    }
}
