/*
 * Builds and drives a share panel that sends one piece of content to one target, chosen by an
 * integer position: 0 is an in-app forward screen, 1 to 6 are Weibo, QQ, Qzone, WeChat, WeChat
 * Moments and Facebook, and any other value is a short message. A Builder collects text, links and
 * either a local image file or an image URL for each target, and the private constructor copies
 * them into the panel. show() opens an ActionShareView, and both its item clicks and show(int)
 * lead to downloadPicAndShare. That method first settles on an image by uploading, downloading or
 * using a default, then calls share to hand everything to ThirdShareModule or
 * ForwardContactsActivity. The host activity or fragment, the panel view and the single in-flight
 * network Controller are shared state, and release() should be called when the host goes away so
 * that late image callbacks reach share() with no context and stop.
 */
package callara.client.android.petstar;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.users.search.ForwardContactsActivity;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.utils.LimitStringUtil;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Holds at most one host, because the Builder constructor that was used decides whether the
 * activity or the fragment reference wraps a real object, and every getter below tries the
 * activity first.
 */
public class ThirdSharePannel {

    /**
     * Weak so the panel does not keep the host screen reachable; once the host is collected or
     * release() clears the reference, the getters return null and show() and share() do nothing.
     */
    private WeakReference<PetstarActivity> mPetstarActivityRef;
    private WeakReference<PetstarFragment> mPetstarFragmentRef;

    /**
     * Lets a second show() reuse the same panel view while it is still reachable; if the view has
     * been collected, show() builds a new one.
     */
    private WeakReference<ActionShareView> mActionShareViewRef;

    /**
     * The one upload or download in flight, shared by all positions: each new request cancels the
     * previous one first, so only the latest tap's image reaches share(), and release() cancels it
     * too.
     */
    private Controller mController;

    /**
     * mType and mTargetId take no part in the sharing itself; they are only sent along with the
     * share report to BusinessControllers.shareToThird.
     */
    private int mType;
    private long mTargetId;

    /**
     * Optional; it is notified only from the platform callbacks of positions 1 to 6, and never for
     * the in-app forward, the short message or a cancel.
     */
    private ThirdShareListener mThirdShareListener;

    /**
     * Each setter returns this for chaining except setType and setTargetId, which return void and
     * so must be called as separate statements before build(); any value that is never set stays
     * null or zero.
     */
    public static class Builder {
        private PetstarActivity petstarActivity;

        private PetstarFragment petstarFragment;

        /**
         * Used only by the short message branch of share(), which covers every position outside 0
         * to 6.
         */
        private String mobileNumber;
        private String mobileContent;

        /**
         * Dravidor values feed position 0, the in-app forward, and a non-empty dravidorUrl also
         * makes show() display that button.
         */
        private String dravidorTitle;
        private String dravidorContent;
        private File dravidorImageFile;
        private String dravidorImageUrl;
        private String dravidorUrl;
        private String dravidorShareLink;

        private String weiboContent;
        private String weiboUrl;
        private File weiboImageFile;
        private String weiboImageUrl;

        private String qqTitle;
        private String qqContent;
        private File qqImageFile;
        private String qqImageUrl;
        private String qqUrl;

        private String qzoneTitle;
        private String qzoneContent;
        private File qzoneImageFile;
        private String qzoneImageUrl;
        private String qzoneUrl;

        private String wechatTitle;
        private String wechatContent;
        private File wechatImageFile;
        private String wechatImageUrl;
        private String wechatUrl;
        /**
         * Passed unchanged to ThirdShareModule.shareToWechat, and stays 0 if setWechatParams is
         * never called.
         */
        private int wechatShareType;

        private String wechatMomentsTitle;
        private String wechatMomentsContent;
        private File wechatMomentsImageFile;
        private String wechatMomentsImageUrl;
        private String wechatMomentsUrl;
        private int wechatMomentsShareType;

        private String facebookContent;
        private String facebookUrl;
        private File facebookImageFile;
        private String facebookImageUrl;

        private int type;
        private long targetId;
        private ThirdShareListener thirdShareListener;

        /**
         * Only one of the two constructors can be used, so the other host field stays null and is
         * later wrapped in a weak reference to null.
         */
        public Builder(PetstarActivity activity) {
            petstarActivity = activity;
        }

        public Builder(PetstarFragment fragment) {
            petstarFragment = fragment;
        }

        /**
         * Short message values carry no image; the number and text go straight to
         * ThirdShareModule.shareToShortMessage.
         */
        public Builder setShortMessageParams(String _mobileNumber, String _mobileContent) {
            mobileNumber = _mobileNumber;
            mobileContent = _mobileContent;
            return this;
        }

        /**
         * The File and String overloads each set only their own image field, so calling both keeps
         * both, and downloadPicAndShare then tries the file first and uses the URL only if the
         * file check fails.
         */
        public Builder setDravidorParams(String _title, String _content, File _imageFile, String _url, String _link) {
            dravidorTitle = _title;
            dravidorContent = _content;
            dravidorImageFile = _imageFile;
            dravidorUrl = _url;
            dravidorShareLink = _link;
            return this;
        }

        public Builder setDravidorParams(String _title, String _content, String _imageUrl, String _url, String _link) {
            dravidorTitle = _title;
            dravidorContent = _content;
            dravidorImageUrl = _imageUrl;
            dravidorUrl = _url;
            dravidorShareLink = _link;
            return this;
        }

        /**
         * Weibo has no title; in share() the content, the URL and the Weibo name are joined into a
         * single text.
         */
        public Builder setWeiboParams(String _content, String _url, File _imageFile) {
            weiboContent = _content;
            weiboUrl = _url;
            weiboImageFile = _imageFile;
            return this;
        }

        public Builder setWeiboParams(String _content, String _url, String _imageUrl) {
            weiboContent = _content;
            weiboUrl = _url;
            weiboImageUrl = _imageUrl;
            return this;
        }

        public Builder setQQParams(String _title, String _content, File _imageFile, String _url) {
            qqTitle = _title;
            qqContent = _content;
            qqImageFile = _imageFile;
            qqUrl = _url;
            return this;
        }

        public Builder setQQParams(String _title, String _content, String _imageUrl, String _url) {
            qqTitle = _title;
            qqContent = _content;
            qqImageUrl = _imageUrl;
            qqUrl = _url;
            return this;
        }

        public Builder setQzoneParams(String _title, String _content, File _imageFile, String _url) {
            qzoneTitle = _title;
            qzoneContent = _content;
            qzoneImageFile = _imageFile;
            qzoneUrl = _url;
            return this;
        }

        public Builder setQzoneParams(String _title, String _content, String _imageUrl, String _url) {
            qzoneTitle = _title;
            qzoneContent = _content;
            qzoneImageUrl = _imageUrl;
            qzoneUrl = _url;
            return this;
        }

        public Builder setWechatParams(String _title, String _content, File _imageFile, String _url, int _shareType) {
            wechatTitle = _title;
            wechatContent = _content;
            wechatImageFile = _imageFile;
            wechatUrl = _url;
            wechatShareType = _shareType;
            return this;
        }

        public Builder setWechatParams(String _title, String _content, String _imageUrl, String _url, int _shareType) {
            wechatTitle = _title;
            wechatContent = _content;
            wechatImageUrl = _imageUrl;
            wechatUrl = _url;
            wechatShareType = _shareType;
            return this;
        }

        public Builder setWechatMomentsParams(String _title, String _content, File _imageFile, String _url, int _shareType) {
            wechatMomentsTitle = _title;
            wechatMomentsContent = _content;
            wechatMomentsImageFile = _imageFile;
            wechatMomentsUrl = _url;
            wechatMomentsShareType = _shareType;
            return this;
        }

        public Builder setWechatMomentsParams(String _title, String _content, String _imageUrl, String _url, int _shareType) {
            wechatMomentsTitle = _title;
            wechatMomentsContent = _content;
            wechatMomentsImageUrl = _imageUrl;
            wechatMomentsUrl = _url;
            wechatMomentsShareType = _shareType;
            return this;
        }

        public Builder setFacebookParams(String _content, String _url, File imageFile) {
            facebookContent = _content;
            facebookUrl = _url;
            facebookImageFile = imageFile;
            return this;
        }

        public Builder setFacebookParams(String _content, String _url, String imageUrl) {
            facebookContent = _content;
            facebookUrl = _url;
            facebookImageUrl = imageUrl;
            return this;
        }

        /**
         * The listener is held strongly by the panel, unlike the host, which is held weakly.
         */
        public Builder setThirdShareCallBack(ThirdShareListener listener) {
            thirdShareListener = listener;
            return this;
        }

        public void setType(int _type) {
            type = _type;
        }

        public void setTargetId(long _targetId) {
            targetId = _targetId;
        }

        /**
         * Builds a new panel on each call, and the builder keeps its values, so the same builder
         * can produce several panels with the same content.
         */
        public ThirdSharePannel build() {
            return new ThirdSharePannel(this);
        }
    }

    /**
     * Copies of the Builder fields, fixed at construction; nothing in the panel changes them
     * afterwards.
     */
    private String mMobileNumber;
    private String mMobileContent;

    private String mDravidorTitle;
    private String mDravidorContent;
    /**
     * Position 0 uses this file only when FileUtils.checkFile passes and
     * ResourceUtils.isFileScheme accepts its path; otherwise it needs an http mDravidorImageUrl or
     * falls back to a default image.
     */
    private File mDravidorImageFile;
    private String mDravidorImageUrl;
    private String mDravidorUrl;
    private String mDravidorShareLink;

    private String mWeiboContent;
    private String mWeiboUrl;
    private File mWeiboImageFile;
    private String mWeiboImageUrl;

    private String mQQTitle;
    private String mQQContent;
    private File mQQImageFile;
    private String mQQImageUrl;
    private String mQQUrl;

    private String mQzoneTitle;
    private String mQzoneContent;
    private File mQzoneImageFile;
    private String mQzoneImageUrl;
    private String mQzoneUrl;

    private String mWechatTitle;
    private String mWechatContent;
    private File mWechatImageFile;
    private String mWechatImageUrl;
    private String mWechatUrl;
    private int mWechatShareType;

    private String mWechatMomentsTitle;
    private String mWechatMomentsContent;
    private File mWechatMomentsImageFile;
    private String mWechatMomentsImageUrl;
    private String mWechatMomentsUrl;
    private int mWechatMomentsShareType;

    private String mFacebookContent;
    private String mFacebookUrl;
    private File mFacebookImageFile;
    private String mFacebookImageUrl;

    /**
     * Copies every Builder field; the host passed to the Builder is wrapped weakly, and the one
     * not given becomes a weak reference to null, which the getters treat like a cleared
     * reference.
     */
    private ThirdSharePannel(Builder builder) {
        mPetstarActivityRef = new WeakReference<>(builder.petstarActivity);
        mPetstarFragmentRef = new WeakReference<>(builder.petstarFragment);

        mMobileNumber = builder.mobileNumber;
        mMobileContent = builder.mobileContent;

        mDravidorTitle = builder.dravidorTitle;
        mDravidorContent = builder.dravidorContent;
        mDravidorImageFile = builder.dravidorImageFile;
        mDravidorImageUrl = builder.dravidorImageUrl;
        mDravidorUrl = builder.dravidorUrl;
        mDravidorShareLink = builder.dravidorShareLink;

        mWeiboContent = builder.weiboContent;
        mWeiboUrl = builder.weiboUrl;
        mWeiboImageFile = builder.weiboImageFile;
        mWeiboImageUrl = builder.weiboImageUrl;

        mQQTitle = builder.qqTitle;
        mQQContent = builder.qqContent;
        mQQImageFile = builder.qqImageFile;
        mQQImageUrl = builder.qqImageUrl;
        mQQUrl = builder.qqUrl;

        mQzoneTitle = builder.qzoneTitle;
        mQzoneContent = builder.qzoneContent;
        mQzoneImageFile = builder.qzoneImageFile;
        mQzoneImageUrl = builder.qzoneImageUrl;
        mQzoneUrl = builder.qzoneUrl;

        mWechatTitle = builder.wechatTitle;
        mWechatContent = builder.wechatContent;
        mWechatImageFile = builder.wechatImageFile;
        mWechatImageUrl = builder.wechatImageUrl;
        mWechatUrl = builder.wechatUrl;
        mWechatShareType = builder.wechatShareType;

        mWechatMomentsTitle = builder.wechatMomentsTitle;
        mWechatMomentsContent = builder.wechatMomentsContent;
        mWechatMomentsImageFile = builder.wechatMomentsImageFile;
        mWechatMomentsImageUrl = builder.wechatMomentsImageUrl;
        mWechatMomentsUrl = builder.wechatMomentsUrl;
        mWechatMomentsShareType = builder.wechatMomentsShareType;

        mFacebookContent = builder.facebookContent;
        mFacebookUrl = builder.facebookUrl;
        mFacebookImageFile = builder.facebookImageFile;
        mFacebookImageUrl = builder.facebookImageUrl;

        mType = builder.type;
        mTargetId = builder.targetId;
        mThirdShareListener = builder.thirdShareListener;
    }

    /**
     * Both host references are checked for null and for a cleared referent; an activity host
     * returns itself, a fragment host returns its own getActivity(), and the result is null when
     * neither is reachable, for example after release().
     */
    private Activity getActivity() {
        return (mPetstarActivityRef != null && mPetstarActivityRef.get() != null) ? mPetstarActivityRef.get() :
                ((mPetstarFragmentRef != null && mPetstarFragmentRef.get() != null) ? mPetstarFragmentRef.get().getActivity() : null);
    }

    /**
     * Same lookup order as getActivity(); show() and share() treat a null result as a signal to do
     * nothing.
     */
    private Context getContext() {
        return (mPetstarActivityRef != null && mPetstarActivityRef.get() != null) ? mPetstarActivityRef.get().getContext() :
                ((mPetstarFragmentRef != null && mPetstarFragmentRef.get() != null) ? mPetstarFragmentRef.get().getContext() : null);
    }

    /**
     * A fragment host supplies getFragmentManager(), the manager the fragment itself is attached
     * to, rather than its child manager.
     */
    private FragmentManager getSupportFragmentManager() {
        return (mPetstarActivityRef != null && mPetstarActivityRef.get() != null) ? mPetstarActivityRef.get().getSupportFragmentManager() :
                ((mPetstarFragmentRef != null && mPetstarFragmentRef.get() != null) ? mPetstarFragmentRef.get().getFragmentManager() : null);
    }

    /**
     * share() needs this module for every call and returns early when it is null, including for
     * position 0.
     */
    private ThirdShareModule getThirdShareModule() {
        return (mPetstarActivityRef != null && mPetstarActivityRef.get() != null) ? mPetstarActivityRef.get().getThirdShareModule() :
                ((mPetstarFragmentRef != null && mPetstarFragmentRef.get() != null) ? mPetstarFragmentRef.get().getThirdShareModule() : null);
    }

    /**
     * The host checks come before the network check because the toast needs a Context, and the
     * network check runs before any panel is created, so no panel appears while offline.
     */
    public void show() {
        if (getContext() == null || getSupportFragmentManager() == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
            return;
        }
        // Reuses the earlier panel under the same tag instead of creating a second view and
        // listener.
        if (mActionShareViewRef != null && mActionShareViewRef.get() != null) {
            mActionShareViewRef.get().show(getSupportFragmentManager(), "actionShare");
        } else {
            // The in-app share button is shown only when there is a dravidor URL to forward.
            boolean hasDravidorBtn = !StringUtils.isEmpty(mDravidorUrl);

            // The builder's show() both creates and displays the view, and the click listener is
            // attached right afterwards.
            final ActionShareView actionShareView = ActionShareView.createBuilder(getContext(), getSupportFragmentManager())
                    .setCancelableOnTouchOutside(true)
                    .setIsShowInsideShareBtn(hasDravidorBtn)
                    .show(
            );
            // The clicked position is used unchanged as the share target, so it must follow the
            // numbering that downloadPicAndShare and share() use.
            actionShareView.setActionShareListener(new ActionShareView.ActionShareListener() {
                @Override
                public void onItemClick(int position) {
                    downloadPicAndShare(position);
                }
            });
            // Kept weakly, so reuse works only while the view is still reachable.
            mActionShareViewRef = new WeakReference<>(actionShareView);
        }
    }

    /**
     * Lets a caller skip the panel: -1 opens it through show(), which repeats the host and network
     * checks, and any other value shares straight to that position; for example show(4) goes
     * directly to the WeChat branch.
     */
    public void show(int position) {
        if (getContext() == null || getSupportFragmentManager() == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
            return;
        }
        // -1 is the one value that opens the panel; every other value outside 0 to 6 ends up as a
        // short message.
        if (position == -1) {
            show();
        } else {
            downloadPicAndShare(position);
        }
    }

    /**
     * Returns null if no panel was ever shown, after release(), or once the view has been
     * collected.
     */
    public ActionShareView getActionShareView() {
        return mActionShareViewRef != null ? mActionShareViewRef.get() : null;
    }

    /**
     * Clearing the weak references makes every getter return null, so show() stops early and
     * share() ignores late upload or download results, while cancelling mController stops the
     * pending request.
     */
    public void release() {
        if (mPetstarActivityRef!= null) {
            mPetstarActivityRef.clear();
        }
        if (mPetstarFragmentRef != null) {
            mPetstarFragmentRef.clear();
        }
        if (mActionShareViewRef != null) {
            mActionShareViewRef.clear();
        }
        if (mController != null) {
            mController.cancelController();
            mController = null;
        }
    }

    /**
     * Settles on the picture argument for share(). Positions 1 to 6 pass a valid local file by
     * path, otherwise download a rewritten copy of the image URL and share the downloaded path,
     * and fall back to a module logo path when there is no image or the download fails. Position 0
     * needs a remote URL instead, so a local file is uploaded first. Any other position shares
     * with a null picture.
     */
    private void downloadPicAndShare(final int position) {
        if (position == 0) {
            // Local images are uploaded first so the in-app share gets a remote url
            if (FileUtils.checkFile(mDravidorImageFile) && ResourceUtils.isFileScheme(mDravidorImageFile.getAbsolutePath())) {
                // Cancels any earlier upload or download so that an old result cannot start a
                // second share.
                if (mController != null) {
                    mController.cancelController();
                    mController = null;
                }
                // The uploaded file's result url becomes the picture, so the forward screen
                // receives a remote image rather than a local path.
                mController = UploadController.getInstance().uploadFile(AccountManager.getInstance().getLoginAccount(), 1, 0, mDravidorImageFile.getAbsolutePath(), new Listener<UploadFileResultBean>() {
                    @Override
                    public void onNext(Controller controller, UploadFileResultBean result) {
                        share(result.url, position);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // A failed upload still goes ahead with the forward, using a fixed default
                        // image URL instead of stopping.
                        share("http://res.petshare.example/app/images/icon-x300.png", position);
                    }
                });
            } else if (!TextUtils.isEmpty(mDravidorImageUrl) && ResourceUtils.isHttpScheme(mDravidorImageUrl)) {
                // Only http-scheme URLs are passed on; an empty or non-http URL falls through to
                // the default image.
                share(mDravidorImageUrl, position);
            } else {
                share("http://res.petshare.example/app/images/icon-x300.png", position);
            }
        } else if (position == 1) {
            // A valid local file is shared by its path without any network request.
            if (FileUtils.checkFile(mWeiboImageFile)) {
                share(mWeiboImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mWeiboImageUrl)) {
                // The URL is first rewritten by ImageDisplayer.getWebP160PicUrl, and the file
                // fetched from that rewritten URL is what gets shared.
                String url = ImageDisplayer.getWebP160PicUrl(mWeiboImageUrl);
                if (mController != null) {
                    mController.cancelController();
                    mController = null;
                }
                mController = PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), url, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        share(result.getPath(), position);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // Weibo falls back to its own LOGO_IMAGE_PATH_WEIBO, while positions 2 to
                        // 6 fall back to LOGO_IMAGE_PATH.
                        share(ThirdShareModule.LOGO_IMAGE_PATH_WEIBO, position);
                    }
                });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH_WEIBO, position);
            }
        } else if (position == 2) {
            // Same order of file, then download, then logo as Weibo; only the image fields and the
            // fallback constant differ.
            if (FileUtils.checkFile(mQQImageFile)) {
                share(mQQImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mQQImageUrl)) {
                // Example: with no QQ file and mQQImageUrl set, the rewritten URL is downloaded,
                // onNext shares result.getPath() at position 2, and onError shares LOGO_IMAGE_PATH
                // instead.
                String url = ImageDisplayer.getWebP160PicUrl(mQQImageUrl);
                if (mController != null) {
                    mController.cancelController();
                    mController = null;
                }
                mController = PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), url, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        share(result.getPath(), position);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                    }
                });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else if (position == 3) {
            if (FileUtils.checkFile(mQzoneImageFile)) {
                share(mQzoneImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mQzoneImageUrl)) {
                final String url = ImageDisplayer.getWebP160PicUrl(mQzoneImageUrl);
                if (mController != null) {
                    mController.cancelController();
                    mController = null;
                }
                mController = PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), url, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        share(result.getPath(), position);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                    }
                });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else if (position == 4) {
            // WeChat follows the same file, download and logo order with its own image fields.
            if (FileUtils.checkFile(mWechatImageFile)) {
                share(mWechatImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mWechatImageUrl)) {
                final String url = ImageDisplayer.getWebP160PicUrl(mWechatImageUrl);
                if (mController != null) {
                    mController.cancelController();
                    mController = null;
                }
                mController = PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), url, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        share(result.getPath(), position);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                    }
                });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else if (position == 5) {
            if (FileUtils.checkFile(mWechatMomentsImageFile)) {
                share(mWechatMomentsImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mWechatMomentsImageUrl)) {
                final String url = ImageDisplayer.getWebP160PicUrl(mWechatMomentsImageUrl);
                if (mController != null) {
                    mController.cancelController();
                    mController = null;
                }
                mController = PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), url, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        share(result.getPath(), position);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                    }
                });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else if (position == 6) {
            if (FileUtils.checkFile(mFacebookImageFile)) {
                share(mFacebookImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mFacebookImageUrl)) {
                // Facebook is the one branch that rewrites with getWebP320PicUrl instead of the
                // 160 variant.
                final String url = ImageDisplayer.getWebP320PicUrl(mFacebookImageUrl);
                if (mController != null) {
                    mController.cancelController();
                    mController = null;
                }
                mController = PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(), url, new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        share(result.getPath(), position);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                    }
                });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else {
            // Any position outside 0 to 6, such as 7, goes to the short message branch of share(),
            // which ignores the picture.
            share(null, position);
        }
    }

    /**
     * Sends the picture and the stored texts to the target for the position. Positions 1 to 6 go
     * through ThirdShareModule with a callback that shows a toast, notifies mThirdShareListener
     * and, only on success, reports the share to BusinessControllers with the platform URL and a
     * WebUrlConfig source constant. Position 0 and the short message report right after starting,
     * without waiting for any outcome and without notifying the listener.
     */
    private void share(String picturePath, final int position) {
        // Checked again here because share() often runs from an upload or download callback that
        // can arrive after release() or after the host is gone.
        if (getContext() == null || getThirdShareModule() == null) {
            return;
        }
        if (position == 0) {
            // Opens the in-app forward screen with the picture URL that downloadPicAndShare
            // settled on, passing the dravidor title, content, URL and link.
            ForwardContactsActivity.launchFromThirdShare(getActivity(), mDravidorTitle, mDravidorContent, picturePath, mDravidorUrl, mDravidorShareLink);

            // Reported as soon as the screen is launched, whether or not the user goes on to
            // forward anything.
            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), mType, mTargetId, mDravidorUrl, WebUrlConfig.SHARE_FROM_DRAVIDOR, null);
        } else if (position == 1) {
            // Only the content goes through LimitStringUtil, with a limit of 80; the URL and
            // ThirdShareModule.getWeiBoName() are appended in full, so the final text can be
            // longer than 80.
            getThirdShareModule().shareToWeibo(LimitStringUtil.limitString(mWeiboContent, 80) + mWeiboUrl + ThirdShareModule.getWeiBoName(), picturePath, new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platformName) {
                    // Success runs in this order: the toast, then the optional listener, then the
                    // server report; the report runs even when no listener is set.
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    if (mThirdShareListener != null) {
                        mThirdShareListener.onShareComplete(position);
                    }

                    // Reports the Weibo URL, not the full text that was posted.
                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), mType, mTargetId, mWeiboUrl, WebUrlConfig.SHARE_FROM_WEIBO, null);
                }

                @Override
                public void onError(String platformName, Throwable throwable) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    if (mThirdShareListener != null) {
                        mThirdShareListener.onShareError(position);
                    }
                }

                // A cancel is silent: no toast, no listener call and no report.
                @Override
                public void onCancel(String platformName) {

                }
            });
        } else if (position == 2) {
            // QQ limits are 60 for the title and 80 for the content, and the true argument is
            // passed to ThirdShareModule as given.
            getThirdShareModule().shareToQQ(LimitStringUtil.limitString(mQQTitle, 60), LimitStringUtil.limitString(mQQContent, 80), picturePath, mQQUrl, true, new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platformName) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    if (mThirdShareListener != null) {
                        mThirdShareListener.onShareComplete(position);
                    }

                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), mType, mTargetId, mQQUrl, WebUrlConfig.SHARE_FROM_QQ, null);
                }

                @Override
                public void onError(String platformName, Throwable throwable) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    if (mThirdShareListener != null) {
                        mThirdShareListener.onShareError(position);
                    }
                }

                @Override
                public void onCancel(String platformName) {

                }
            });
        } else if (position == 3) {
            // Qzone allows longer text than QQ: 80 for the title and 100 for the content.
            getThirdShareModule().shareToQZone(LimitStringUtil.limitString(mQzoneTitle, 80), LimitStringUtil.limitString(mQzoneContent, 100), picturePath, mQzoneUrl, true, new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platformName) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    if (mThirdShareListener != null) {
                        mThirdShareListener.onShareComplete(position);
                    }

                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), mType, mTargetId, mQzoneUrl, WebUrlConfig.SHARE_FROM_QZONE, null);
                }

                @Override
                public void onError(String platformName, Throwable throwable) {
                    // A missing QQ client gets its own message, and every other error, including a
                    // null throwable, gets the generic failure toast; this Qzone callback is the
                    // only one that makes that distinction.
                    if (throwable != null && throwable instanceof QQClientNotExistException) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }
                    if (mThirdShareListener != null) {
                        mThirdShareListener.onShareError(position);
                    }
                }

                @Override
                public void onCancel(String platformName) {
                }
            });
        } else if (position == 4) {
            // WeChat uses the same 60 and 80 limits as QQ and passes mWechatShareType through
            // unchanged.
            getThirdShareModule().shareToWechat(LimitStringUtil.limitString(mWechatTitle, 60), LimitStringUtil.limitString(mWechatContent, 80), picturePath, mWechatUrl, mWechatShareType, new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platformName) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    if (mThirdShareListener != null) {
                        mThirdShareListener.onShareComplete(position);
                    }

                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), mType, mTargetId, mWechatUrl, WebUrlConfig.SHARE_FROM_WECHAT, null);
                }

                @Override
                public void onError(String platformName, Throwable throwable) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    if (mThirdShareListener != null) {
                        mThirdShareListener.onShareError(position);
                    }
                }

                @Override
                public void onCancel(String platformName) {

                }
            });
        } else if (position == 5) {
            // Moments mirrors WeChat but uses its own fields, its own share type and the
            // WebUrlConfig.SHARE_FROM_WECHAT_MONENTS report source.
            getThirdShareModule().shareToWechatMoments(LimitStringUtil.limitString(mWechatMomentsTitle, 60), LimitStringUtil.limitString(mWechatMomentsContent, 80), picturePath, mWechatMomentsUrl, mWechatMomentsShareType, new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platformName) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    if (mThirdShareListener != null) {
                        mThirdShareListener.onShareComplete(position);
                    }

                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), mType, mTargetId, mWechatMomentsUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, null);
                }

                @Override
                public void onError(String platformName, Throwable throwable) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    if (mThirdShareListener != null) {
                        mThirdShareListener.onShareError(position);
                    }
                }

                @Override
                public void onCancel(String platformName) {

                }
            });
        } else if (position == 6) {
            // Facebook takes only content, limited to 80, and receives the URL before the picture
            // path, unlike the other platform calls.
            getThirdShareModule().shareToFacebook(LimitStringUtil.limitString(mFacebookContent, 80), mFacebookUrl, picturePath, new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platformName) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    if (mThirdShareListener != null) {
                        mThirdShareListener.onShareComplete(position);
                    }

                    // As with the other platforms, the report is sent only after the toast and
                    // listener on success.
                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), mType, mTargetId, mFacebookUrl, WebUrlConfig.SHARE_FROM_FACEBOOK, null);

                }

                @Override
                public void onError(String platformName, Throwable throwable) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    if (mThirdShareListener != null) {
                        mThirdShareListener.onShareError(position);
                    }
                }

                @Override
                public void onCancel(String platformName) {

                }
            });
        } else {
            // Runs for every position outside 0 to 6; the picture argument is ignored, and the
            // number and text come from setShortMessageParams, staying null if it was never
            // called.
            getThirdShareModule().shareToShortMessage(mMobileNumber, mMobileContent);

            // Reported with an empty URL right away, since there is no callback to wait on.
            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), mType, mTargetId, "", WebUrlConfig.SHARE_FROM_MOBILE, null);
        }
    }

    /**
     * Receives the position that was shared, so one listener can tell the platforms apart;
     * onShareError fires after the failure toast has been shown.
     */
    public interface ThirdShareListener {
        void onShareComplete(int position);

        void onShareError(int position);
    }
}
