/*
 * Epoxy model for one task row built from a ScoreTaskBean. bind shows the icon, the name with
 * progress, and the coin reward. It picks one of two styles by comparing finishCount with limit
 * and passes row taps, with the bean, to the abstract onItemClick. getBean and isSignTask let the
 * owning screen inspect a row without touching its holder.
 */
package callara.client.android.petstar.ui.coin.adaptermodel;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class ScoreTaskModel extends
        YCEpoxyModelWithHolder<ScoreTaskModel.ScoreTaskHolder> {

    private ScoreTaskBean bean;

    public ScoreTaskModel(ScoreTaskBean scoreTaskBean) {
        bean = scoreTaskBean;
    }

    public ScoreTaskBean getBean(){
        return bean;
    }

    /**
     * True only when a bean is present and its taskType equals 19.
     */
    public boolean isSignTask() {
        return bean != null && bean.taskType == 19;
    }

    @Override
    protected ScoreTaskHolder createNewHolder() {
        return new ScoreTaskHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.score_task_list_item;
    }

    @Override
    public void bind(ScoreTaskHolder holder) {
        super.bind(holder);

        holder.icon.setImageURI(UriUtils.parseUri(bean.icon));
        // Progress is appended to the name: a task with finishCount 2 and limit 5 shows its name
        // followed by (2/5).
        holder.name.setText(bean.taskName + " (" + bean.finishCount + "/" + bean.limit + ")");
        holder.score.setText(String.valueOf(bean.coinCount));

        // Only an exact match takes this branch: 5/5 gets the icon_god_gray drawable and cccccc
        // colours, while 4/5, or a count above the limit such as 6/5, takes the other branch.
        if (bean.finishCount == bean.limit) {
            holder.name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            holder.score.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            holder.godIcon.setImageResource(R.drawable.icon_god_gray);
        } else {
            holder.name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666));
            holder.score.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ffa632));
            holder.godIcon.setImageResource(R.drawable.icon_god);
        }

        holder.getItemView().setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                onItemClick(bean);
            }
        });
    }

    public abstract void onItemClick(ScoreTaskBean scoreTaskBean);

    class ScoreTaskHolder extends YCEpoxyHolder {
        FrescoImageView icon;
        TextView name;
        TextView score;
        ImageView godIcon;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            score = (TextView) itemView.findViewById(R.id.score);
            godIcon = (ImageView) itemView.findViewById(R.id.god_icon);
        }
    }
}
