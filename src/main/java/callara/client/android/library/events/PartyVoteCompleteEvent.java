/*
 * Carries both the activity id and the chosen item id, so receivers can update that exact item.
 */
package callara.client.android.library.events;

/**
 * The user voted for an item of an activity.
 */
public class PartyVoteCompleteEvent {
    public long partyId;
    public long itemId;

    public PartyVoteCompleteEvent(long partyId, long itemId) {
        this.partyId = partyId;
        this.itemId = itemId;
    }
}
