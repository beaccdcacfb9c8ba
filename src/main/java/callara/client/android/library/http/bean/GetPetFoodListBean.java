/*
 * One public list of food beans, null until the answer sets it.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetFoodBean;

import java.util.List;

/**
 * The foods of one race.
 */
public class GetPetFoodListBean {
    public List<PetFoodBean> foods;
}
