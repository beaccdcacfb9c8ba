/*
 * One public list of PetBean; null until filled.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * Pets the user has published for adoption or mating.
 */
public class PetListBean {
    public List<PetBean> pets;
}
