/*
 * Wraps one feed item of several kinds behind the Poster interface, choosing the concrete bean by
 * type. The raw payload sits in post. Each typed getter turns post into its own bean class through
 * GsonUtils on first use and caches the result in a private field. getPoster picks the view that
 * matches type, and the Poster methods delegate to it, returning null or 0 when no type matches.
 * The constructor fills both post and the moment view, so the default TYPE_MOMENT needs no
 * conversion.
 */
package callara.client.android.library.bean;

import callara.client.android.support.GsonUtils;

import java.util.LinkedList;
import java.util.List;

public class PosterBean implements Poster {

    /**
     * Defaults to TYPE_MOMENT to match the only constructor. Every view below is chosen by this
     * value, so set it before reading them.
     */
    public int type = PosterType.TYPE_MOMENT;

    /**
     * Source payload for every typed getter. A view already cached is not refreshed if post is
     * replaced later.
     */
    public Object post;

    /**
     * One cache per item kind, each filled lazily by its getter. If conversion gives null, the
     * cache stays empty and the next call converts again.
     */
    private MomentPostBean momentPostBean;
    private ShareBean shareBean;
    private ExpertHelpBean expertHelpBean;
    private AdoptDetailBean adoptDetailBean;
    private MateDetailBean mateDetailBean;
    private WalkPostBean walkPostBean;
    private MomentJoinBean momentJoinBean;

    public PosterBean(MomentPostBean momentPostBean) {
        this.post = GsonUtils.getInstance().parse(momentPostBean);
        this.momentPostBean = momentPostBean;
    }

    /**
     * Every typed getter follows this pattern: turn post into a string with parseIfNull, parse
     * that string as the target class, then cache and return it.
     */
    public ShareBean getShareBean() {
        if (this.shareBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            this.shareBean = GsonUtils.getInstance().parseIfNull(ShareBean.class, json);
        }
        return shareBean;
    }

    public ExpertHelpBean getExpertHelpBean() {
        if (this.expertHelpBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            this.expertHelpBean = GsonUtils.getInstance().parseIfNull(ExpertHelpBean.class, json);
        }
        return expertHelpBean;
    }

    /**
     * Usually returns the bean passed to the constructor, with no conversion.
     */
    public MomentPostBean getMomentPostBean() {
        if (this.momentPostBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            this.momentPostBean = GsonUtils.getInstance().parseIfNull(MomentPostBean.class, json);
        }
        return momentPostBean;
    }

    public AdoptDetailBean getAdoptDetailBean() {
        if (this.adoptDetailBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            this.adoptDetailBean = GsonUtils.getInstance().parseIfNull(AdoptDetailBean.class, json);
        }
        return adoptDetailBean;
    }

    public MateDetailBean getMateDetailBean() {
        if (this.mateDetailBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            this.mateDetailBean = GsonUtils.getInstance().parseIfNull(MateDetailBean.class, json);
        }
        return mateDetailBean;
    }

    public WalkPostBean getWalkPostBean() {
        if (this.walkPostBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            this.walkPostBean = GsonUtils.getInstance().parseIfNull(WalkPostBean.class, json);
        }
        return walkPostBean;
    }

    public MomentJoinBean getMomentJoinBean() {
        if (this.momentJoinBean == null) {
            String json = GsonUtils.getInstance().parseIfNull(post);
            this.momentJoinBean = GsonUtils.getInstance().parseIfNull(MomentJoinBean.class, json);
        }
        return momentJoinBean;
    }

    /**
     * Maps type to its view. A type outside PosterType leaves poster null.
     */
    private Poster getPoster() {
        Poster poster = null;
        switch (type) {
            case PosterType.TYPE_HELP:
                poster = getExpertHelpBean();
                break;
            case PosterType.TYPE_ADOPT:
                poster = getAdoptDetailBean();
                break;
            case PosterType.TYPE_MATE:
                poster = getMateDetailBean();
                break;
            case PosterType.TYPE_MOMENT:
                poster = getMomentPostBean();
                break;
            case PosterType.TYPE_SHARE:
                poster = getShareBean();
                break;
            case PosterType.TYPE_WALK:
                poster = getWalkPostBean();
                break;
            case PosterType.TYPE_JOIN:
                poster = getMomentJoinBean();
                break;
        }
        return poster;
    }

    /**
     * Only moment and share items carry an image list. Any other type returns null, and the same
     * holds for getVideoUri and getThumbUri.
     */
    public List<ImageUrlBean> getImages(){
        LinkedList<ImageUrlBean> images = null;
        switch (type) {
            case PosterType.TYPE_MOMENT:
                images = getMomentPostBean().getImages();
                break;
            case PosterType.TYPE_SHARE:
                images = getShareBean().getImages();
                break;
        }
        return images;
    }

    public String getVideoUri(){
        String videoUri = null;
        switch (type) {
            case PosterType.TYPE_MOMENT:
                videoUri = getMomentPostBean().getVideoUrl();
                break;
            case PosterType.TYPE_SHARE:
                videoUri = getShareBean().getVideoUrl();
                break;
        }
        return videoUri;
    }

    public String getThumbUri(){
        String thumbUri = null;
        switch (type) {
            case PosterType.TYPE_MOMENT:
                thumbUri = getMomentPostBean().getImageUrl();
                break;
            case PosterType.TYPE_SHARE:
                thumbUri = getShareBean().getImageUrl();
                break;
        }
        return thumbUri;
    }

    /**
     * Calls getPoster twice. The second call reuses the view cached by the first.
     */
    @Override
    public String getImageUrl() {
        return getPoster() != null ? getPoster().getImageUrl() : null;
    }

    @Override
    public int getImageCount() {
        return getPoster() != null ? getPoster().getImageCount() : 0;
    }

    @Override
    public String getContent() {
        return getPoster() != null ? getPoster().getContent() : null;
    }

    @Override
    public long getCreateTime() {
        return getPoster() != null ? getPoster().getCreateTime() : 0;
    }

    /**
     * True only when the delegated count is positive, so an unmatched type reports no image.
     */
    public boolean hasImage() {
        return getImageCount() > 0;
    }

    @Override
    public long getId() {
        return getPoster() != null ? getPoster().getId() : 0;
    }

    /**
     * A share, moment or adopt item counts as video only when its bean is a video and also has an
     * image. Every other type gives false.
     */
    public boolean isVideo() {
        boolean isVideo = true;
        if (type == PosterType.TYPE_SHARE) {
            ShareBean shareBean = getShareBean();
            isVideo = shareBean.isVideo() && shareBean.hasImage();
        } else if (type == PosterType.TYPE_MOMENT) {
            MomentPostBean postBean = getMomentPostBean();
            isVideo = postBean.isVideo() && postBean.hasImage();
        } else if(type == PosterType.TYPE_ADOPT){
            AdoptDetailBean postBean = getAdoptDetailBean();
            isVideo = postBean.isVideo() && postBean.hasImage();
        } else {
            isVideo = false;
        }
        return isVideo;
    }

    /**
     * Values for the type field. Each one maps to a single bean class in getPoster.
     */
    public static class PosterType {
        public static final int TYPE_HELP = 1;
        public static final int TYPE_ADOPT = 2;
        public static final int TYPE_MATE = 3;
        public static final int TYPE_MOMENT = 4;
        public static final int TYPE_SHARE = 5;
        public static final int TYPE_WALK = 6;
        public static final int TYPE_JOIN = 7;
    }

}
