/*
 * Describes a footer row that shows a single count text, given in the constructor or replaced with
 * setupCountText, and copied onto the count view on each bind.
 */
package callara.client.android.petstar.ui.users.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class UserFootCountModel extends YCEpoxyModelWithHolder<UserFootCountModel.UserFootCountHolder>{
    
    private String countText;
    
    public UserFootCountModel(String countText) {
        this.countText = countText;
    }
    
    @Override
    protected UserFootCountHolder createNewHolder() {
        return new UserFootCountHolder();
    }
    
    @Override
    protected int getDefaultLayout() {
        return R.layout.user_message_count_foot_list_item;
    }
    
    @Override
    public void bind(UserFootCountHolder holder) {
        // The base bind runs first and then the text is set; a new count text shows only after the
        // model is bound again.
        super.bind(holder);
        holder.count.setText(countText);
    }
    
    public void setupCountText(String countText) {
        this.countText = countText;
    }
    
    class UserFootCountHolder extends YCEpoxyHolder {
        
        private TextView count;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            // The count view is looked up once per holder, so bind only has to set its text.
            count = (TextView) itemView.findViewById(R.id.count_text);
        }
    }
}
