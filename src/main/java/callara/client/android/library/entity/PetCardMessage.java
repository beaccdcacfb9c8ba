package callara.client.android.library.entity;

import callara.client.android.library.bean.PetBean;

/**
 * Content of a pet card chat message: the JSON of the shared pet.
 */
public class PetCardMessage extends PetBean {
}
