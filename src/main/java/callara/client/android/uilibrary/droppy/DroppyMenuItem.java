/*
 * Immutable description of one menu row, read by DroppyMenuPopup.Builder when it builds the row's
 * text view; an unparsable colour string falls back to dark grey there.
 */
package callara.client.android.uilibrary.droppy;

/**
 * One text row of a drop-down menu: its title, its text colour (as "#rrggbb") and text size in sp.
 */
public class DroppyMenuItem {
    private final String mTitle;
    private final String mTextColor;
    private final int mTextSize;

    public DroppyMenuItem(String title, String textColor, int textSize) {
        mTitle = title;
        mTextColor = textColor;
        mTextSize = textSize;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTextColor() {
        return mTextColor;
    }

    public int getTextSize() {
        return mTextSize;
    }
}
