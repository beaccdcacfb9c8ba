/*
 * Hosts the article editor: the user composes a title, summary, body and images, checks the draft,
 * can preview it, and publishes it through MomentsController. Image requests are routed through
 * the shared mPickerMode field. Each button sets it before the action sheet opens, and the picker
 * callbacks read it to decide whether the image becomes the cover, is inserted into the body, or
 * replaces an existing image. After a successful publish, the launch extras decide which
 * MomentPostPublishActivity entry point receives the saved article. Leaving with unsaved edits
 * asks for confirmation first.
 */
package callara.client.android.petstar.ui.dynamic.article.publish;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ArticleBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.article.ArticlePreviewActivity;
import callara.client.android.petstar.ui.dynamic.moments.publish.MomentPostPublishActivity;
import callara.client.android.petstar.ui.dynamic.moments.publish.TopicEditTextUtil;
import callara.client.android.petstar.ui.media.photo.inside.WhitePhotoCropActivity;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.List;

public class ArticlePublishActivity extends PetstarActivity {
    /**
     * Request codes that tell preview results and crop results apart in onSafeActivityResult.
     */
    private static final int REQUEST_CODE_PREVIEW = 2456;
    private static final int REQUEST_CODE_CROP_IMAGE = 2457;
    private ArticleTextEditor mArticleContentEditText;
    /**
     * Holds the publish request started last, so a new publish can cancel the previous one and
     * releasing the activity cancels any request still pending.
     */
    private Controller mLastController;
    // -1: cover image, -2: insert into content, otherwise index of the image to replace
    private int mPickerMode = 0;
    private LinearLayout mToolsLayout;

    /**
     * Marks the launch with launchType 1 and stores momentsId; onNext reads both back to decide
     * where the published article goes.
     */
    public static void launchFromMoment(Activity activity, long momentsId) {
        Intent ist = new Intent(activity, ArticlePublishActivity.class)
                .putExtra("launchType", 1)
                .putExtra("momentsId", momentsId);
        activity.startActivity(ist);
    }

    /**
     * Marks the launch with launchType 2 and stores the topic id and label, which onNext passes on
     * after a successful publish.
     */
    public static void launchFromTopic(Activity activity, String topicId, String topicLabel) {
        Intent ist = new Intent(activity, ArticlePublishActivity.class)
                .putExtra("launchType", 2)
                .putExtra("topicId", topicId)
                .putExtra("topicLabel", topicLabel);
        activity.startActivity(ist);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_article_publish);

        initArguments(savedInstanceState);
        initTitleBar();

        // The tools bar is shown only while the editor has focus; see onFocusChange below.
        mToolsLayout = (LinearLayout)findViewById(R.id.tools_layout);
        ImageView insertImageButton = (ImageView)findViewById(R.id.add_image_button);
        insertImageButton.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Sets the mode before the sheet opens, because the picker callbacks read
                // mPickerMode only after the image arrives.
                mPickerMode = -2;
                showChoiceImagesActionMenu();
            }
        });

        mArticleContentEditText = (ArticleTextEditor)findViewById(R.id.content_edittext);
        mArticleContentEditText.setArticleContentTextEditorCallback(new ArticleTextEditor.ArticleContentTextEditorCallback() {
            @Override
            public void onClickCoverButton() {
                mPickerMode = -1;
                showChoiceImagesActionMenu();
            }

            @Override
            public void onClickReplaceImageButton(int viewIndex) {
                // A non-negative mode is the view index of the image to replace; onPickerImage
                // passes it to replaceImageViewAtIndex.
                mPickerMode = viewIndex;
                showChoiceImagesActionMenu();
            }

            @Override
            public void onFocusChange(boolean hasFocus) {
                mToolsLayout.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * A saved bundle takes priority over the intent, so a restored activity keeps the mode that
     * was active before it was recreated. The launch helpers never set a "pickerMode" extra, so a
     * fresh launch from them starts at 0.
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mPickerMode = savedInstanceState.getInt("pickerMode", 0);
        } else {
            mPickerMode = getIntent().getIntExtra("pickerMode", 0);
        }
    }

    /**
     * The mode must survive recreation while the camera or picker is in front; otherwise a
     * returning image could be sent to the wrong target.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pickerMode", mPickerMode);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setFullScreen(true);
        titleBar.setTitleView(PetStringUtil.getString(R.string.moments_publish_article_title));
        titleBar.setLeftView(PetStringUtil.getString(R.string.cancel));
        titleBar.setLeftViewOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Asks for confirmation only when the editor reports edits; an untouched draft
                // closes immediately.
                if (mArticleContentEditText.isEditContent()) {
                    showDialog();
                } else {
                    finish();
                }
            }
        });
        titleBar.setRightView2(PetStringUtil.getString(R.string.moments_article_preview));
        titleBar.setRightView2OnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // Preview uses the same checks as publishing, so only a draft that would pass
                // validation can reach the preview screen.
                ArticleBean articleBean = mArticleContentEditText.buildEditData();
                String errorTip = checkPublish(articleBean);
                if (errorTip != null) {
                    ToastUtils.show(getContext(), errorTip);
                } else {
                    ArticlePreviewActivity.launchForResult(getActivity(), articleBean, REQUEST_CODE_PREVIEW);
                }
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.moments_public));
        titleBar.setRightViewOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                ArticleBean articleBean = mArticleContentEditText.buildEditData();
                publishArticle(articleBean);
            }
        });
    }

    /**
     * Validates first and stops with a toast on the first failing rule. Otherwise it cancels any
     * earlier request and starts addArticle. Progress, success and failure are reported through
     * the listener.
     */
    private void publishArticle(ArticleBean articleBean) {
        String errorTip = checkPublish(articleBean);
        if (errorTip != null) {
            ToastUtils.show(getContext(), errorTip);
            return;
        }

        cancelController(mLastController);
        registController(MomentsController.getInstance().addArticle(getLoginAccount(), articleBean, new Listener<ArticleBean>() {
            @Override
            public void onStart(Controller controller) {
                // The controller is recorded only when the request starts, and that is the one
                // that a later publish or release will cancel.
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
            }

            @Override
            public void onNext(Controller controller, ArticleBean result) {
                getDialogModule().dismissDialog();

                // A missing launchType reads as -1, and values other than 1 or 2 fall through both
                // branches. In that case the dialog is dismissed and the screen stays open without
                // forwarding the article.
                int launchType = getIntent().getIntExtra("launchType", -1);
                if (launchType == 2) {
                    MomentPostPublishActivity.launchFromTopic(getActivity(),
                            getIntent().getStringExtra("topicId"),
                            getIntent().getStringExtra("topicLabel"),
                            result);
                } else if (launchType == 1) {
                    MomentPostPublishActivity.launchFromMoment(getActivity(),
                            getIntent().getLongExtra("momentsId", 0L),
                            result);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                // The error detail is shown to the user, and the same exception is also logged for
                // diagnostics.
                ToastUtils.show(getContext(), error.getDetail());
                ExceptionLogUtils.postCatchedException("Publish", "publish article fail", error);
            }
        }));
    }

    /**
     * Returns the message for the first rule the draft breaks, or null if it passes. Rules are
     * checked in order: title missing or shorter than 10, title longer than 40, summary longer
     * than 120, empty body, body over 20000, no images. For example, a 45-length title with an
     * empty body reports only the title-too-long message.
     */
    private String checkPublish(ArticleBean articleBean) {
        if (ValidationUtils.isEmptyOrNull(articleBean.title)
                || TopicEditTextUtil.calculateLength(articleBean.title, true) < 10) {
            return PetStringUtil.getString(R.string.moments_article_publish_less_tip_1);
        } else if (TopicEditTextUtil.calculateLength(articleBean.title, true) > 40) {
            return PetStringUtil.getString(R.string.moments_article_publish_less_tip_2);
        } else if (TopicEditTextUtil.calculateLength(articleBean.summary, true) > 120) {
            return PetStringUtil.getString(R.string.moments_article_publish_less_tip_3);
        } else if (articleBean.htmlBodyLength <= 0) {
            return PetStringUtil.getString(R.string.moments_article_publish_less_tip_6);
        } else if (articleBean.htmlBodyLength > 20000) {
            return PetStringUtil.getString(R.string.moments_article_publish_less_tip_4);
        } else if (articleBean.imageUrls == null || articleBean.imageUrls.isEmpty()) {
            return PetStringUtil.getString(R.string.moments_article_publish_less_tip_5);
        }
        return null;
    }

    /**
     * The sheet's two choices map to index 0 for the camera and index 1 for the gallery. What each
     * gallery choice opens depends on the current mPickerMode.
     */
    private void showChoiceImagesActionMenu() {
        ActionSheet.createBuilder(this, ArticlePublishActivity.this.getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(
                        PetStringUtil.getString(R.string.pet_text_36),
                        PetStringUtil.getString(R.string.pet_text_251))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            getPickerModule().launchSystemCameraToPictureForResult();
                        } else if (index == 1) {
                            // The cover and replace modes both open the single picker; they are
                            // told apart only later, in onPickerImage.
                            if (mPickerMode == -1) {
                                getPickerModule().launchPickerForResult();
                            } else if (mPickerMode == -2) {
                                // Only the insert mode uses the multi-picker. It is called with 9
                                // and null, and its results arrive through onPickerImages.
                                getPickerModule().launchMultilPickerForResult(9, null);
                            } else {
                                getPickerModule().launchPickerForResult();
                            }
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                }).show();
    }

    @Override
    public void onPickerImages(List<Uri> photoUris) {
        super.onPickerImages(photoUris);
        if (mPickerMode == -2) {
            for (Uri photoUri : photoUris) {
                mArticleContentEditText.insertImage(photoUri.getPath());
            }
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        super.onPickerImage(photoUri);
        if (mPickerMode == -1) {
            WhitePhotoCropActivity.launchForResult(getActivity(), photoUri, REQUEST_CODE_CROP_IMAGE);
        } else if (mPickerMode == -2) {
            // content inserts are handled in onPickerImages
        } else {
            mArticleContentEditText.replaceImageViewAtIndex(mPickerMode, photoUri.getPath());
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // The cover is set only when the crop returns OK with a non-null intent and a non-null
        // URI; a cancelled crop leaves the cover unchanged.
        if (requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == RESULT_OK &&
                data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                mArticleContentEditText.setCoverImage(uri.getPath());
            }
        } else if (requestCode == 1026 && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == ArticlePublishActivity.REQUEST_CODE_PREVIEW && resultCode == RESULT_OK) {
            ArticleBean articleBean = mArticleContentEditText.buildEditData();
            publishArticle(articleBean);
        }
    }

    @Override
    public void onBackPressed() {
        if (mArticleContentEditText.isEditContent()) {
            showDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only the confirming button has a callback, and it finishes the activity; the second button
     * is passed null, so the draft stays open.
     */
    private void showDialog() {
        getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1201), PetStringUtil.getString(R.string.pet_text_ok),
                PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }, null);
    }
}
