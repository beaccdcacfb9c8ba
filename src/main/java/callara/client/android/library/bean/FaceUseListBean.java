/*
 * Wraps the list of packs in use, which stays null until it is assigned.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * The sticker packs the user has in use.
 */
public class FaceUseListBean {
    public List<FaceBean> useList;
}
