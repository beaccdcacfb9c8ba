/*
 * Serializable pair linking a race id to its pet life value.
 */
package callara.client.android.library.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PetLifeBean implements Serializable {
    @Expose
    public int raceId;
    @Expose
    public int petLife;
}
