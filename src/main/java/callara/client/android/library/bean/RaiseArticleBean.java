/*
 * Article entry for lists and detail pages, with paid and collected flags.
 */
package callara.client.android.library.bean;

/**
 * 文章
 */
public class RaiseArticleBean {

    public long articleId;

    public String title;

    public String coverImage;

    public String image;

    public int starLevel; //星级

    public int categoryId;

    public String categoryName;

    public HtmlContent htmlContent;

    public String summary;

    public String authorName;

    public String redirectUrl;

    public int reviewNum; //点评数

    public int pageViews; //浏览数

    /**
     * Flags are stored as ints. Their accessors compare against 1, so any other value reads as
     * false.
     */
    private int isCollect; //0，没有收藏，1，已收藏

    public int openType; //2为外部连接，其他为原有形式

    public int isPay; //0：不需要付费  1：需要付费

    public int costCoin;

    private int isLearned;//该用户是否已经学习过此课程 0未学习  1已学习

    public boolean isCollect(){
        return this.isCollect == 1;
    }

    /**
     * Writes 1 for true and 0 for false, keeping the field within the values isCollect checks.
     */
    public void setCollect(boolean collect){
        this.isCollect = collect ? 1 : 0;
    }

    public boolean isLearned(){
        return this.isLearned == 1;
    }

    /**
     * Reads the public isPay field, so direct writes to it change this result.
     */
    public boolean isPay(){
        return this.isPay == 1;
    }
}
