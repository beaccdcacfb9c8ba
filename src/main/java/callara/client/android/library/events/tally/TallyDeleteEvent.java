/*
 * Holds the deleted tally bean by reference, set once by the constructor.
 */
package callara.client.android.library.events.tally;

import callara.client.android.library.bean.TallyBean;

/**
 * A tally entry was deleted.
 */
public class TallyDeleteEvent {
    public TallyBean tallyBean;

    public TallyDeleteEvent(TallyBean tallyBean) {
        this.tallyBean = tallyBean;
    }
}
