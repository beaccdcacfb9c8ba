/*
 * Wraps one PetBean in its pet field, which may be null.
 */
package callara.client.android.library.entity;

import callara.client.android.library.bean.PetBean;

/**
 * A pet card to send in a chat.
 */
public class PetCard {
    public PetBean pet;
}
