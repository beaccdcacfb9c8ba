/*
 * Wraps the input connection that EditText creates in a mutable wrapper. Its deleteSurroundingText
 * checks for a one-character backspace with the caret at position 0 and sends a KEYCODE_DEL down
 * and up pair through the connection instead. Every other deletion goes to the wrapped connection
 * unchanged.
 */
package callara.client.android.petstar.ui.dynamic.article.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * Text box of the article editor. Soft keyboards delete through the input connection and send no
 * key event when the box is empty; this box turns such a delete into a KEYCODE_DEL key event, so
 * the editor's key listener can remove the picture above an empty box.
 */
public class ArticleDeletableEditText extends EditText {

    public ArticleDeletableEditText(Context context) {
        super(context);
    }

    public ArticleDeletableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleDeletableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // When the superclass gives no connection, null is returned, because the wrapper needs a
        // target.
        if (connection == null) {
            return null;
        }
        // true makes the wrapper mutable, so its target can be replaced later through setTarget.
        return new DeleteInputConnection(connection, true);
    }

    private class DeleteInputConnection extends InputConnectionWrapper {

        DeleteInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // At the start of the box there is nothing to delete: report it as a delete key.
            if (beforeLength == 1 && afterLength == 0 && getSelectionStart() == 0 && getSelectionEnd() == 0) {
                // Returns true only if both events are accepted; if the down event fails, the up
                // event is not sent. e.g. deleteSurroundingText(1, 0) with the caret at 0 becomes
                // a DEL key press.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            // A selection, a caret past 0, or a longer delete goes to the wrapped connection.
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
