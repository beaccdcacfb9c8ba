/*
 * Serializable record of a pet's reminder: its type, last and next times, a day count, and immune
 * stage and brand codes.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class PetNoticeHistoryBean implements Serializable {
    private static final long serialVersionUID = -1708190263549367871L;
    public long petId;
    public int type;
    public long nextTime;
    public long lastTime;
    public int noticeDay;
    public int immuneStage;
    public int immuneBrand;
}
