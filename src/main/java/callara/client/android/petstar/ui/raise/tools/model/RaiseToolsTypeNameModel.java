/*
 * Draws a header row with a tool type's name. The row spans every column of the grid, so the tool
 * cells after it start on a new row.
 */
package callara.client.android.petstar.ui.raise.tools.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class RaiseToolsTypeNameModel extends YCEpoxyModelWithHolder<RaiseToolsTypeNameModel.RaiseToolsTypeNameHolder> {
    private String toolsTypeName;

    public RaiseToolsTypeNameModel(String toolsTypeName) {
        this.toolsTypeName = toolsTypeName;
    }

    /**
     * Only stores the name; the text changes on the next bind.
     */
    public void setup(String toolsTypeName) {
        this.toolsTypeName = toolsTypeName;
    }

    /**
     * Returning the full span count makes the header take the whole row, whatever the grid's
     * column count.
     */
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected RaiseToolsTypeNameHolder createNewHolder() {
        return new RaiseToolsTypeNameHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_tools_type_name;
    }

    @Override
    public void bind(RaiseToolsTypeNameHolder holder) {
        super.bind(holder);
        holder.name.setText(toolsTypeName);
    }

    class RaiseToolsTypeNameHolder extends YCEpoxyHolder {
        TextView name;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            name = (TextView) itemView.findViewById(R.id.tools_type_name);
        }
    }
}
