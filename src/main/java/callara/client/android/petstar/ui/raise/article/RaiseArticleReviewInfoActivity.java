/*
 * Shows one article review as a fixed header above a paged list of its replies, and lets the user
 * reply to the review or to a single reply through a bottom comment bar. The launch intent carries
 * the article id and the review bean, and onSafeCreate reads them, sets up the input bar and its
 * touch mask, and adds the review header model. The list base class then calls getController to
 * fetch reply pages and getModel to turn each reply bean into a row. Both reply paths post through
 * RaiseController.articleReply and reload the first page on success so the new reply shows up. One
 * input bar serves both paths and gets a fresh listener each time a reply is started.
 */
package callara.client.android.petstar.ui.raise.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ArticleReviewBean;
import callara.client.android.library.http.bean.ArticleReviewReplyBean;
import callara.client.android.library.http.bean.ArticleReviewReplyListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarListActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleReviewModel;
import callara.client.android.petstar.ui.raise.article.model.RaiseArticleSubReviewModel;
import callara.client.android.petstar.ui.raise.decoration.ArticleReplyDecoration;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.InputMaskView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;

import java.util.List;

public class RaiseArticleReviewInfoActivity extends PetstarListActivity<ArticleReviewReplyBean, ArticleReviewReplyListBean> {

    private CommentInputBar mCommentInputBar;
    private InputMaskView mInputMaskView;

    private long mArticleId;
    private ArticleReviewBean mArticleReviewBean;

    /**
     * Both extras are needed: onSafeCreate finishes the activity when the article id is 0 or the
     * review bean is missing.
     */
    public static void launch(Activity activity, long articleId, ArticleReviewBean articleReviewBean) {
        Intent intent = new Intent(activity, RaiseArticleReviewInfoActivity.class);
        intent.putExtra("reviewBean", articleReviewBean);
        intent.putExtra("articleId", articleId);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mArticleId = getIntent().getLongExtra("articleId", 0);
        mArticleReviewBean = (ArticleReviewBean) getIntent().getSerializableExtra("reviewBean");

        // A zero article id or missing review bean leaves nothing to show, so the activity is
        // finished.
        if (mArticleId == 0 || mArticleReviewBean == null) {
            finish();
        }

        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // The bar starts hidden and becomes visible only when a reply is started;
        // onInputShowStatusChange hides it again once input closes.
        mCommentInputBar.setVisibility(View.GONE);
        mCommentInputBar.listenKeyBoard();
        // Matches the 500-character limit that checkMessageLength enforces before sending.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // Stops the bar's parent from intercepting touch events meant for the bar.
        mCommentInputBar.getParent().requestDisallowInterceptTouchEvent(true);
        mInputMaskView = (InputMaskView) findViewById(R.id.input_mask);
        // Touching the mask outside the bar closes the input, and returning true consumes the
        // touch so the list underneath does not react to it.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mRecyclerView.addItemDecoration(new ArticleReplyDecoration(getContext()));

        initTitleBar();

        // The review is added as a header model so it stays above the paged reply rows.
        RaiseArticleReviewModel model = new RaiseArticleReviewModel(mArticleReviewBean);
        model.setOnReviewClickListener(new RaiseArticleReviewModel.OnReviewClickListener() {
            @Override
            public void onClickUser(UserBean userBean) {
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
            }

            @Override
            public void onLongClickContent() {
                // Long-press opens a one-item menu, and choosing position 0 copies the review text
                // to the clipboard.
                new DraviDorDialogBuilder(getActivity())
                        .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                if (position == 0) {
                                    Helper.setPrimaryClip(BaseApplication.app, mArticleReviewBean.content);
                                }
                            }
                        }).show();
            }

            @Override
            public void onClickReplyBtn() {
                // Re-initialising the bar on every tap replaces its listener, so a send always
                // targets the item tapped last; the hint is the reply prefix string plus the
                // author's display name and a colon.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener() {
                    @Override
                    public String getSaveKey() {
                        // The key is built from the article id and the review id, so article 12
                        // and review 34 give "article12review34".
                        return "article" + mArticleId + "review" + mArticleReviewBean.reviewId;
                    }

                    @Override
                    public void onInputMessage(CharSequence message) {
                        if (checkMessageLength(message)) {
                            // Type 1, with 0 for the target reply id and target uid, posts a reply
                            // addressed to the review itself.
                            registController(RaiseController.getInstance().articleReply(getLoginAccount(), mArticleId, mArticleReviewBean.reviewId, 1, 0, 0, message.toString(), new Listener<Boolean>() {
                                @Override
                                public void onNext(Controller controller, Boolean response) {
                                    super.onNext(controller, response);
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.comment_success));
                                    // Reloads the first page so the new reply appears in the list.
                                    loadFirstPageData(false);
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            }));
                        }
                    }
                }, PetStringUtil.getString(R.string.pet_text_186) + mArticleReviewBean.user.getDisplayName() + ":");
                mCommentInputBar.showInputKeyBoard();
                mCommentInputBar.setVisibility(View.VISIBLE);
            }
        });
        getEpoxyAdapter().addHeaderModel(model);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_773));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_raise_article_review_info;
    }

    @Override
    public void getModel(List<EpoxyModel<?>> models, ArticleReviewReplyBean bean) {
        // isTop and isBottom read models.size() at the moment they are called, not when this row
        // is created; with replyCount 3, isBottom is true while models holds 2 entries.
        RaiseArticleSubReviewModel model = new RaiseArticleSubReviewModel(bean) {
            @Override
            public boolean isTop() {
                return models.size() == 0;
            }

            @Override
            public boolean isBottom() {
                return mArticleReviewBean.replyCount == models.size() + 1;
            }
        };
        model.setSubReviewClickListener(new RaiseArticleSubReviewModel.OnSubReviewClickListener() {
            @Override
            public void onClickUser(UserBean userBean) {
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
            }

            @Override
            public void onClickReplyItem() {
                // The listener captures this row's bean, so sending targets the reply that was
                // tapped.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener() {
                    @Override
                    public String getSaveKey() {
                        // Combines the parent review id, this reply's id and the reply author's
                        // uid, so each reply target has its own key.
                        return "article" + mArticleReviewBean.reviewId + "review" + bean.reviewId + "act" + bean.user.uid;
                    }

                    @Override
                    public void onInputMessage(CharSequence message) {
                        if (checkMessageLength(message)) {
                            Listener<Boolean> cb = new Listener<Boolean>() {

                                @Override
                                public void onNext(Controller controller, Boolean response) {
                                    super.onNext(controller, response);
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.comment_success));
                                    loadFirstPageData(false);
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            };
                            // Replying to your own reply is posted as a plain reply to the review
                            // (type 1). Replying to someone else's reply uses type 2, with this
                            // reply's id and its author's uid as the target.
                            if (bean.user.uid == getLoginAccount().getUid()) {
                                RaiseController.getInstance().articleReply(getLoginAccount(), mArticleId, mArticleReviewBean.reviewId, 1, 0, 0, message.toString(), cb);
                            } else {
                                RaiseController.getInstance().articleReply(getLoginAccount(), mArticleId, mArticleReviewBean.reviewId, 2, bean.reviewId, bean.user.uid, message.toString(), cb);
                            }
                        }
                    }
                }, PetStringUtil.getString(R.string.pet_text_186) + bean.user.getDisplayName() + ":");
                mCommentInputBar.showInputKeyBoard();
                mCommentInputBar.setVisibility(View.VISIBLE);
            }
        });
        models.add(model);
    }

    /**
     * Fetches reply pages by the review's id, passing pageNo and pageSize through; currentPage is
     * not used here.
     */
    @Override
    protected Controller getController(Listener<ArticleReviewReplyListBean> listener,
                                       boolean forceRefresh, long currentPage, int pageNo,
                                       int pageSize) {
        return RaiseController.getInstance().articleReviewReplyList(getLoginAccount(), forceRefresh, mArticleReviewBean.reviewId,
                pageNo, pageSize, listener);
    }

    @Override
    protected boolean usePageNo() {
        return false;
    }

    /**
     * A first-page load starts only when the adapter has no item models, so replies already on
     * screen are kept.
     */
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        if (!getEpoxyAdapter().hasItemModel()) {
            loadFirstPageData(true);
        }
    }

    /**
     * Shared base for both reply listeners: it supplies the length check and the mask and bar
     * visibility handling, while each subclass supplies the save key and the sending.
     */
    private abstract class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        public boolean checkMessageLength(CharSequence message) {
            // Anything over 500 characters shows a toast and returns false, so the caller sends
            // nothing.
            if (message.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return false;
            }
            return true;
        }

        @Override
        public void onInputShowStatusChange(boolean isShowing) {
            // While input shows, the mask covers the list to catch outside touches; when input
            // closes, the bar and the mask are both hidden.
            if (isShowing) {
                mInputMaskView.show();
            } else {
                mCommentInputBar.setVisibility(View.GONE);
                mInputMaskView.hide();
            }
        }
    }
}
