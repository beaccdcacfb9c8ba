/*
 * An answer history entry: an id, a title, its reviews and an accepted flag.
 */
package callara.client.android.library.bean;

import java.util.List;

public class ProfessionalAnserHistoryBean {

    public long id;

    public String title;

    private int isAccepted;

    public List<ExpertHelpReviewBean> reviews;

    /**
     * Only the stored value 1 counts as accepted.
     */
    public boolean isAccepted(){
        return this.isAccepted == 1;
    }

}
