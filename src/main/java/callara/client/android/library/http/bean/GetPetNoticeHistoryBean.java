/*
 * Wraps one notice history bean, which is null until set.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetNoticeHistoryBean;

/**
 * A pet care notice after it was changed.
 */
public class GetPetNoticeHistoryBean {
    public PetNoticeHistoryBean notice;
}
