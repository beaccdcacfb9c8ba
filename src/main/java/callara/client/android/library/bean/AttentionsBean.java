package callara.client.android.library.bean;

import java.util.List;

/**
 * TODO
 */
public class AttentionsBean {
    public List<AttentionBean> attentions;
}
