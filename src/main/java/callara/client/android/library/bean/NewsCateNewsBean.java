/*
 * One page of news for a category, plus subcategories, recommendations and banners. Paging code
 * reads items through getPageBeanList, which returns newsList.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.PageBean;

import java.io.Serializable;
import java.util.List;

public class NewsCateNewsBean extends PageBean<NewsBean> implements Serializable {

	private static final long serialVersionUID = 8722355712918322408L;

    public List<NewsCatesBean> subCategory;

    @Override
	public List<NewsBean> getPageBeanList() {
		return newsList;
	}

	public List<NewsBean> newsList;
	
	public List<NewsBean> recommendList;

    public List<NewsCateBannerBean> banners;
}
