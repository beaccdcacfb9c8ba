/*
 * One public list of all breeds of a race, null until set.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBreedBean;

import java.util.List;

/**
 * All breeds of one race.
 */
public class GetPetBreedsBean {
    public List<PetBreedBean> breeds;
}
