/*
 * Gathers every section of the raising index into one unpaged response. It holds topics, two
 * separate ad lists, articles and training articles, knowledge items and the help list. It also
 * holds reminder history, pet life entries and knowledge cards, each as its own field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.library.bean.PetLifeBean;
import callara.client.android.library.bean.PetNoticeHistoryBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.RaiseHelpListBean;
import callara.client.android.library.bean.RaiseTopicBean;

import java.util.List;

public class GetRaiseIndexBean {

    public List<RaiseTopicBean> topics;
    public List<AdBean> ads_1;
    public List<RaiseArticleBean> articles;
    public List<RaiseArticleBean> trainArticles;
    public List<AdBean> ads_2;
    public List<KnowledgeBean> knowledges;
    public RaiseHelpListBean help;
    public List<PetNoticeHistoryBean> notices;
    public List<PetLifeBean> petLifes;
    public List<KnowledgeCardBean> knowledgeCards;
}
