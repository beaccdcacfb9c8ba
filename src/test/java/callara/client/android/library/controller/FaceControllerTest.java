/*
 * Plain JUnit test of FaceController's static use-list helpers: it chains an add, a second add and
 * a remove on one list and checks each returned list as well as the original.
 */
package callara.client.android.library.controller;

import org.junit.Test;

import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceUseListBean;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The local use list orders the sticker panel: a newly downloaded pack goes first, a pack already
 * in the list keeps its place, and a deleted pack leaves it; the list given is never changed.
 */
public class FaceControllerTest {

    @Test
    public void downloadedPackGoesFirstOnceAndDeletedPackLeaves() {
        FaceUseListBean saved = useList(face(1), face(2));

        FaceUseListBean added = FaceController.addToUseList(saved, face(3));
        // A new FaceBean with id 1, not the saved object, so a pack already in the list has to be
        // matched by its id.
        FaceUseListBean again = FaceController.addToUseList(added, face(1));
        FaceUseListBean deleted = FaceController.removeFromUseList(again, 2);

        // Trace: [1, 2] plus 3 gives [3, 1, 2]; adding 1 again leaves it as it is.
        assertEquals("[3, 1, 2]", ids(again));
        assertEquals("[3, 1]", ids(deleted));
        // The input is still [1, 2]: the helpers return new lists and leave their argument alone.
        assertEquals("[1, 2]", ids(saved));
        // A null use list is treated as empty, giving only the new pack.
        assertEquals("[9]", ids(FaceController.addToUseList(null, face(9))));
    }

    private static FaceBean face(long id) {
        FaceBean faceBean = new FaceBean();
        faceBean.id = id;
        return faceBean;
    }

    private static FaceUseListBean useList(FaceBean... faces) {
        FaceUseListBean bean = new FaceUseListBean();
        bean.useList = new ArrayList<FaceBean>();
        for (FaceBean face : faces) {
            bean.useList.add(face);
        }
        return bean;
    }

    private static String ids(FaceUseListBean bean) {
        ArrayList<Long> ids = new ArrayList<Long>();
        for (FaceBean face : bean.useList) {
            ids.add(face.id);
        }
        return ids.toString();
    }
}
