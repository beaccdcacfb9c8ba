/*
 * One public list of breed beans, null until the answer sets it.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBreedBean;

import java.util.List;

/**
 * The popular breeds of one race.
 */
public class GetHotPetBreedsBean {
    public List<PetBreedBean> breeds;
}
