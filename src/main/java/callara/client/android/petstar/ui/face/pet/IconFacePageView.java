/*
 * Builds one IconFaceItem per code point in IconFaceItem.CODE_POINTS and shows them in a
 * seven-column grid, followed by one extra backspace cell. Taps go to an OnIconFaceListener: the
 * trailing position reports backspace, and any other position reports the tapped item. The static
 * input and backspace helpers let a listener apply those taps to an EditText. setSize stores the
 * panel size and redraws the grid, so the cell height follows it.
 */
package callara.client.android.petstar.ui.face.pet;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 0 of the face panel: a grid of emoji icon faces; the last cell is backspace.
 */
public class IconFacePageView extends FrameLayout {

    private static final int COLUMNS = 7;
    // Text shown on the backspace cell.
    private static final String BACKSPACE = "\u232B";

    private final List<IconFaceItem> mItems = new ArrayList<>();
    private final GridView mGridView;
    private OnIconFaceListener mListener;
    private int mWidth;
    private int mHeight;

    public interface OnIconFaceListener {
        void onIconFaceClicked(IconFaceItem item);

        void onIconFaceBackspaceClicked();
    }

    public IconFacePageView(Context context, int width, int height) {
        super(context);
        // The item list is filled once here and never changed afterwards, so the grid always has
        // the item count plus one cells.
        for (int codePoint : IconFaceItem.CODE_POINTS) {
            mItems.add(new IconFaceItem(codePoint));
        }
        mGridView = new GridView(context);
        mGridView.setNumColumns(COLUMNS);
        mGridView.setGravity(Gravity.CENTER);
        mGridView.setAdapter(new IconFaceAdapter());
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener == null) {
                    return;
                }
                // The adapter has exactly one position past the end of mItems, and it is the
                // backspace cell.
                if (position >= mItems.size()) {
                    mListener.onIconFaceBackspaceClicked();
                } else {
                    mListener.onIconFaceClicked(mItems.get(position));
                }
            }
        });
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // setSize runs after the adapter is set, so its redraw reaches the grid.
        setSize(width, height);
    }

    public void setOnIconFaceListener(OnIconFaceListener listener) {
        mListener = listener;
    }

    /**
     * Cells are sized so that three rows fill the given height.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // The null check only matters for a grid without an adapter; in the constructor the
        // adapter is always set first.
        BaseAdapter adapter = (BaseAdapter) mGridView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private int getCellHeight() {
        // For example, a height of 420 gives cells 140 tall, which is three rows. A height of 0 or
        // less gives WRAP_CONTENT.
        return mHeight > 0 ? mHeight / 3 : LayoutParams.WRAP_CONTENT;
    }

    /**
     * Inserts the face at the cursor, replacing any selection.
     */
    public static void input(EditText editText, IconFaceItem item) {
        if (editText == null || item == null) {
            return;
        }
        // Without a cursor, the selection methods return -1; clamping to 0 inserts the emoji at
        // the start instead of failing.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        Editable text = editText.getText();
        // Start and end come back reversed for a selection made backward. For example, start 5 and
        // end 2 replace characters 2 to 5 with the emoji.
        text.replace(Math.min(start, end), Math.max(start, end), item.emoji);
    }

    /**
     * Deletes the character (or the whole emoji) before the cursor, as the keyboard's delete key
     * does.
     */
    public static void backspace(EditText editText) {
        if (editText == null) {
            return;
        }
        // Both a down and an up event are sent, so the EditText handles one complete delete key
        // press through its normal key handling.
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    private class IconFaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The extra position is the trailing backspace cell.
            return mItems.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The backspace cell has no item, so it gives null.
            return position < mItems.size() ? mItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Gravity and text size are set only on new cells, and reused cells keep them. Layout
            // params and text are set on every call.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(parent.getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(24);
            }
            // Setting the layout params on every call lets a size change from setSize reach reused
            // cells.
            textView.setLayoutParams(new AdapterView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getCellHeight()));
            textView.setText(position < mItems.size() ? mItems.get(position).emoji : BACKSPACE);
            return textView;
        }
    }
}
