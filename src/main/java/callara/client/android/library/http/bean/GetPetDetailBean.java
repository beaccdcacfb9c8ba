/*
 * Serializable, so the whole answer can be written out as one object. Every field type it holds
 * must then be serializable as well, or writing it fails at runtime. likeNum and weight are plain
 * ints that start at 0.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetFoodBean;
import callara.client.android.library.bean.PetNoticeBean;

import java.io.Serializable;
import java.util.List;

/**
 * A pet with its food, weight, likes and care notices.
 */
public class GetPetDetailBean implements Serializable {
    public PetFoodBean food;
    public int likeNum;
    public List<PetNoticeBean> notices;
    public PetBean pet;
    public int weight;
}
