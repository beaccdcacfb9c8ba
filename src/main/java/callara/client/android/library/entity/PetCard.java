package callara.client.android.library.entity;

import callara.client.android.library.bean.PetBean;

/**
 * TODO
 */
public class PetCard {
    public PetBean pet;
}
