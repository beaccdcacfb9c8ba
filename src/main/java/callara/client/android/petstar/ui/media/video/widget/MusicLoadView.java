/*
 * Shows download progress as a circular arc traced around a centered background bitmap;
 * setProgress stores a value where 100 fills the whole circle and requests a redraw.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class MusicLoadView extends View {

    Bitmap bitmap;
    Paint paint;
    private int width;
    private int height;
    private int progress;
    private RectF rectF;

    public MusicLoadView(Context context) {
        super(context);
        initView();
    }

    public MusicLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MusicLoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_music_download_background);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 2f));
        paint.setColor(Color.WHITE);
    }
    public void setProgress(int progress){
        this.progress = progress;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pw = bitmap.getWidth();
        float ph = bitmap.getHeight();
        // The centered bitmap bounds are computed once, on the first draw after measuring, and
        // reused afterwards, so later size changes do not move them.
        if(width == 0){
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            float left = (width - pw) / 2.0f;
            float top = (height - ph) / 2.0f;
            float right = (width + pw) / 2.0f;
            float bottom = (height + ph) / 2.0f;
            rectF = new RectF(left,top,right,bottom);
        }
        // The bitmap is drawn at the rectangle's top-left corner, so the arc follows the bitmap's
        // bounds; a non-square bitmap gives an oval arc.
        canvas.drawBitmap(bitmap,rectF.left,rectF.top,paint);
        // Progress maps linearly to the sweep: 25 gives 90 degrees, drawn clockwise from the top
        // at -90.
        float angle = 360f * progress / 100f;
        canvas.drawArc(rectF, -90, angle, false, paint);
    }
}
