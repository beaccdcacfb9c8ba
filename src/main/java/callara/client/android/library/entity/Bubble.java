/*
 * Plain data holder with public fields; edgeInsets carries integer insets whose count and order
 * are not checked here.
 */
package callara.client.android.library.entity;

import java.util.List;

/**
 * A text bubble sticker for photos.
 */
public class Bubble {
    public String defaultIconName;
    public List<Integer> edgeInsets;
    public String iconName;
    public long id;
    public String strokeColor;
    public int strokeWidth;
    public String textColor;
}
