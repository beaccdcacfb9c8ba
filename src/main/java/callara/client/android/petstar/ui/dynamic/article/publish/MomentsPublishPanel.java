/*
 * Shows a publish-choice panel over a shadow view, with post, article and cancel buttons, and
 * shows or hides it only by setting its own visibility. All four views share one click listener.
 * Shadow and cancel call onCancel only while the panel is showing and then hide it. Post and
 * article report their PublishType to the listener, if one is set, and always hide the panel.
 */
package callara.client.android.petstar.ui.dynamic.article.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;

public class MomentsPublishPanel extends LinearLayout {

    public interface OnClickPublishListener {
        void onPublish(int type);
        void onCancel();
    }

    /**
     * These values are the only ones this panel passes to onPublish: 1 for post and 2 for article.
     */
    public static class PublishType {
        public static final int PUBLISH_POST = 1;
        public static final int PUBLISH_ARTICLE = 2;
    }

    private OnClickPublishListener mListener;

    private View mShaderView;
    private View mPost;
    private View mArticle;
    private View mCancel;

    /**
     * Passing null turns off the callbacks; every click is null-checked and hides the panel as
     * usual.
     */
    public void setOnAddRecordListener(OnClickPublishListener listener) {
        mListener = listener;
    }

    public MomentsPublishPanel(Context context) {
        super(context);
        initView();
    }

    public MomentsPublishPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MomentsPublishPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.moments_publish_pop_layout, this);

        mShaderView = findViewById(R.id.shadow);

        mPost = findViewById(R.id.post);
        mArticle = findViewById(R.id.article);
        mCancel = findViewById(R.id.cancel);
        // The click listener is meant to filter out rapid repeat taps before onClickNotFast runs.
        OnNotFastCommonClickListener clickListener = new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                switch (v.getId()) {
                    case R.id.shadow:
                    case R.id.cancel:
                        // The showing check stops a tap on shadow or cancel from sending onCancel
                        // after the panel is already hidden.
                        if (isShowing()) {
                            if(mListener!=null){
                                mListener.onCancel();
                            }
                            hide();
                        }
                        break;
                    case R.id.post:
                        if (mListener != null) {
                            mListener.onPublish(PublishType.PUBLISH_POST);
                        }
                        // Hide runs even when no listener is set, so choosing post or article
                        // always closes the panel.
                        hide();
                        break;
                    case R.id.article:
                        if (mListener != null) {
                            mListener.onPublish(PublishType.PUBLISH_ARTICLE);
                        }
                        hide();
                        break;
                }
            }
        };

        mShaderView.setOnClickListener(clickListener);
        mPost.setOnClickListener(clickListener);
        mArticle.setOnClickListener(clickListener);
        mCancel.setOnClickListener(clickListener);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Only VISIBLE counts as showing; INVISIBLE and GONE both read as hidden.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

}
