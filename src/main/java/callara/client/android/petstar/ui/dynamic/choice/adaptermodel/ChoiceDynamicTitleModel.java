/*
 * Abstract list-row model for the title part of a dynamic entry. It holds one DynamicBean and
 * hands it to a ChoiceDynamicTitleView together with a show-content flag that a subclass decides.
 * It then routes the view's five click callbacks back to abstract handlers. The holder looks up
 * the title view in bindView and bind reads that field, so bind relies on the holder having been
 * bound to its item view first.
 */
package callara.client.android.petstar.ui.dynamic.choice.adaptermodel;

import android.view.View;

import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.choice.view.ChoiceDynamicTitleView;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public abstract class ChoiceDynamicTitleModel extends YCEpoxyModelWithHolder<ChoiceDynamicTitleModel.ChoiceDynamicTitleHolder>
        implements IYCModel<DynamicBean> {

    /**
     * Set once at construction; returned by getData and passed to the flag check and to four of
     * the five handlers.
     */
    private DynamicBean mDynamicBean;

    public ChoiceDynamicTitleModel(DynamicBean dynamicBean) {
        super();
        mDynamicBean = dynamicBean;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.choice_dynamic_title_model;
    }

    @Override
    public DynamicBean getData() {
        return mDynamicBean;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    @Override
    protected ChoiceDynamicTitleModel.ChoiceDynamicTitleHolder createNewHolder() {
        return new ChoiceDynamicTitleHolder();
    }

    @Override
    public void bind(ChoiceDynamicTitleHolder holder) {
        super.bind(holder);

        // The flag is asked of the subclass on every bind rather than stored, so it can change
        // between binds of the same model.
        holder.choiceDynamicTitleView.setUp(mDynamicBean, isShowContent(mDynamicBean));
        // A fresh listener is set on each bind, replacing whatever an earlier model left on a
        // reused view. User, pet, attention and share clicks send this model's own bean, while the
        // topic-link click passes on the bean and topic that the view itself reports.
        holder.choiceDynamicTitleView.setShareTitleClickListener(new ChoiceDynamicTitleView.OnShareTitleViewListener() {
            @Override
            public void onClickShareTitle() {
                ChoiceDynamicTitleModel.this.onClickShareTitle(mDynamicBean);
            }

            @Override
            public void onClickUser() {
                ChoiceDynamicTitleModel.this.onClickUser(mDynamicBean);
            }

            @Override
            public void onClickPet() {
                ChoiceDynamicTitleModel.this.onClickPet(mDynamicBean);
            }

            @Override
            public void onClickAttention() {
                ChoiceDynamicTitleModel.this.onClickAttention(mDynamicBean);
            }

            @Override
            public void onClickTopicLink(DynamicBean dynamicBean, TopicBean topicBean) {
                ChoiceDynamicTitleModel.this.onClickTopicLink(dynamicBean, topicBean);
            }
        });
    }

    public abstract boolean isShowContent(DynamicBean dynamicBean);
    public abstract void onClickUser(DynamicBean dynamicBean);
    public abstract void onClickPet(DynamicBean dynamicBean);
    public abstract void onClickAttention(DynamicBean dynamicBean);
    public abstract void onClickShareTitle(DynamicBean dynamicBean);
    public abstract void onClickTopicLink(DynamicBean dynamicBean, TopicBean topicBean);

    class ChoiceDynamicTitleHolder extends YCEpoxyHolder {

        private ChoiceDynamicTitleView choiceDynamicTitleView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            choiceDynamicTitleView = (ChoiceDynamicTitleView) itemView.findViewById(R.id.title_layout);
        }
    }
}
