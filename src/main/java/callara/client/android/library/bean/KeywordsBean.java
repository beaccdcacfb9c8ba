/*
 * The list constructor keeps the given list itself rather than a copy, so later changes to that
 * list show through; the empty constructor leaves keywords null.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * Search history: the keywords most recent first.
 */
public class KeywordsBean {
    public List<String> keywords;

    public KeywordsBean() {
    }

    public KeywordsBean(List<String> keywords) {
        this.keywords = keywords;
    }
}
