/*
 * Event naming a deleted walk record by its id.
 */
package callara.client.android.library.events;

/**
 * 遛宠记录--删除事件
 */

public class WalkPetDeleteEvent {

    public long walkId;

    public WalkPetDeleteEvent(long walkId) {
        this.walkId = walkId;
    }
}
