/*
 * Scrolls a background bitmap leftward by 2px each frame and draws it twice side by side, so the
 * image appears to move endlessly. run invalidates the view and posts itself again every 20ms
 * until stop sets the flag, which ends the chain at its next run. onDraw advances the offset and
 * wraps it back to 0.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import dravidor.client.android.R;

public class WalkpetRuningBgView extends View implements Runnable {

    Bitmap bitmap;
    Matrix matrix;
    Paint paint;
    private int mBgWidth;
    private boolean isStop;
    private int trans;

    public WalkpetRuningBgView(Context context) {
        super(context);
        initView();
    }

    public WalkpetRuningBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WalkpetRuningBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This starts the loop only for views inflated from XML. start posts again only after a
        // stop.
        post(this);
    }

    private void initView() {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.walking_pet_amusement_bg);
        matrix = new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgWidth = bitmap.getWidth();
        // The width is made even because the offset only takes even values. For example, a 301px
        // bitmap gives 300, so the offset reaches -300 after 150 frames and resets; an odd width
        // would never be hit.
        if (mBgWidth % 2 == 1) {
            mBgWidth -= 1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        trans -= 2;
        if (trans % mBgWidth == 0) {
            trans = 0;
        }
        canvas.translate(trans, 0);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.save();
        // The second copy is drawn a full bitmap width to the right, so it fills the gap left as
        // the first one slides out.
        canvas.translate(bitmap.getWidth(), 0);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
    }

    public void start() {
        // Posting only when stopped stops two self-posting chains from doubling the scroll speed.
        if(isStop) {
            isStop = false;
            post(this);
        }
    }

    public void stop() {
        isStop = true;
    }

    @Override
    public void run() {
        if(!isStop) {
            postInvalidate();
            // A 20ms delay gives about 50 frames per second.
            postDelayed(this, 20);
        }
    }
}
