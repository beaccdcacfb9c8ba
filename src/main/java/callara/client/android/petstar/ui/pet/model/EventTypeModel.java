/*
 * Shows a section title row in the event grid, taking the whole row so the cells after it start on
 * a new line.
 */
package callara.client.android.petstar.ui.pet.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class EventTypeModel extends YCEpoxyModelWithHolder<EventTypeModel.EventTypeHolder> {

    private String typeName;

    public EventTypeModel(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Returning the total span count makes the title fill the row whatever the grid's column count
     * is.
     */
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected EventTypeHolder createNewHolder() {
        return new EventTypeHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_event_type;
    }

    /**
     * The holder finds type_name once, and bind writes the name fixed at construction into it.
     */
    @Override
    public void bind(EventTypeHolder holder) {
        super.bind(holder);
        holder.name.setText(typeName);
    }

    class EventTypeHolder extends YCEpoxyHolder {

        TextView name;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            name = (TextView) itemView.findViewById(R.id.type_name);
        }
    }
}
