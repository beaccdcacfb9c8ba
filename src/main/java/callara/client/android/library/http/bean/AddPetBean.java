/*
 * One public list of pet beans, null until the answer sets it.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBean;

import java.util.List;

/**
 * The user's pets after adding one.
 */
public class AddPetBean {
    public List<PetBean> pets;
}
