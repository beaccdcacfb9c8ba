/*
 * One public list of race beans, null until set.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetRaceBean;

import java.util.List;

/**
 * The pet races.
 */
public class GetPetRacesBean {
    public List<PetRaceBean> races;
}
