package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetNoticeHistoryBean;
/**
 * TODO
 */
public class GetPetNoticeHistoryBean {
    public PetNoticeHistoryBean notice;
}
