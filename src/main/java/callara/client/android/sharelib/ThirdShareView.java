/*
 * Inflates a row of share icons and turns each tap into a position constant passed to a single
 * ThirdShareListener. The constants do not follow the icon order: inside is 0, Weibo 1, QQ 2,
 * QZone 3, WeChat 4, Moments 5, Facebook 6 and more is -1. setIsShowMoreBtn swaps the more icon
 * with hide_layout. Taps made while no listener is set are dropped.
 */
package callara.client.android.sharelib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import dravidor.client.android.support.R;

public class ThirdShareView extends LinearLayout {

    //站内分享
    public static final int                     INSIDE_POSION = 0;

    //微信好友
    public static final int                     WECHAT_POSION = 4;

    //微信朋友圈
    public static final int                     WECHAT_MOMENTS_POSION = 5;

    //新浪微博
    public static final int                     SINA_POSION = 1;

    //QQ
    public static final int                     QQ_POSION = 2;

    //QZone空间
    public static final int                     QQ_ZONE_POSION = 3;

    //FACEBOOK
    public static final int                     FACEBOOK_POSION = 6;


    /**
     * Kept outside the 0 to 6 range used by the platforms, so a listener can tell the more button
     * apart from any share target.
     */
    public static final int                   MORE_POSION = -1;


    /**
     * Kept as a field, unlike the other icons, because setIsShowMoreBtn changes its visibility
     * after construction.
     */
    private ImageView mMoreImg;
    /**
     * Only one listener is held; setShareListener replaces it, and null makes every tap a no-op.
     */
    private ThirdShareListener mListener;


    /**
     * Each of the three constructors calls initView, so the view gets the same children and click
     * handlers whether built in code or from XML.
     */
    public ThirdShareView(Context context) {
        super(context);
        initView();
    }

    public ThirdShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ThirdShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children directly into this layout; the
        // findViewById calls below depend on that.
        LayoutInflater.from(getContext()).inflate(R.layout.third_share_view, this);

        mMoreImg = (ImageView) findViewById(R.id.more);
        ImageView mInsideImg = (ImageView) findViewById(R.id.inside);
        ImageView mWechatImg = (ImageView) findViewById(R.id.wechat);
        ImageView mWechatMomentsImg = (ImageView) findViewById(R.id.wechat_moments);
        ImageView mWeiboImg = (ImageView) findViewById(R.id.weibo);
        ImageView mQQImg = (ImageView) findViewById(R.id.qq);
        ImageView mQzoneImg = (ImageView) findViewById(R.id.qzone);
        ImageView mFbImg = (ImageView) findViewById(R.id.fb);

        mMoreImg.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Each handler checks the listener at tap time, not at setup, so a listener set
                // later still receives taps.
                if (mListener != null) {
                    mListener.onItemClick(MORE_POSION);
                }
            }
        });

        mInsideImg.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onItemClick(INSIDE_POSION);
                }
            }
        });

        mWechatImg.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onItemClick(WECHAT_POSION);
                }
            }
        });

        mWechatMomentsImg.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onItemClick(WECHAT_MOMENTS_POSION);
                }
            }
        });

        mWeiboImg.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onItemClick(SINA_POSION);
                }
            }
        });

        mQQImg.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onItemClick(QQ_POSION);
                }
            }
        });

        mQzoneImg.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onItemClick(QQ_ZONE_POSION);
                }
            }
        });

        mFbImg.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onItemClick(FACEBOOK_POSION);
                }
            }
        });

    }

    /**
     * May be called at any time after construction; the handlers read the field on each tap.
     */
    public void setShareListener(ThirdShareListener listener) {
        mListener = listener;
    }

    /**
     * 是否显示 更多
     */
    public void setIsShowMoreBtn(boolean isShow) {
        // The more icon and hide_layout are shown in turn: true makes more visible and hides
        // hide_layout, false does the reverse, and GONE also frees their layout space.
        mMoreImg.setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.hide_layout).setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Receives one of the position constants above, never a child index.
     */
    public interface ThirdShareListener {
        void onItemClick(int position);
    }

}
