/*
 * Renders a marker, an optional address bubble stacked over a pin, into a bitmap that a map can
 * place. The view is never attached to a window. setAddress decides whether the bubble takes part,
 * and getBitmap then measures, lays out and draws the view on demand.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

/**
 * Map marker of a shared location: the address in a white bubble above the pin. The map takes
 * it as a bitmap (getBitmap), drawn off screen.
 */
public class LocationMarkerView extends LinearLayout {

    private TextView mAddressView;

    public LocationMarkerView(Context context) {
        super(context);
        initView();
    }

    public LocationMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        Context context = getContext();
        // The bubble is added before the pin, so it sits above it, and horizontal centering lines
        // the two up.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        mAddressView = new TextView(context);
        mAddressView.setTextColor(ContextCompat.getColor(context, R.color.c464646));
        mAddressView.setTextSize(13);
        // The text stays on one line and is cut with an ellipsis at the end. A long address
        // therefore widens the bitmap only up to this cap.
        mAddressView.setMaxWidth(ScreenUtils.dp2px(context, 220));
        mAddressView.setSingleLine(true);
        mAddressView.setEllipsize(TruncateAt.END);
        int padding = ScreenUtils.dp2px(context, 8);
        mAddressView.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(ContextCompat.getColor(context, R.color.white));
        bubble.setCornerRadius(ScreenUtils.dp2px(context, 4));
        mAddressView.setBackground(bubble);
        // GONE rather than INVISIBLE, so a marker without an address takes no space and its bitmap
        // holds just the pin.
        mAddressView.setVisibility(View.GONE);
        addView(mAddressView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView pinView = new ImageView(context);
        pinView.setImageResource(R.drawable.location_marker);
        addView(pinView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * An empty address leaves only the pin.
     */
    public void setAddress(String address) {
        mAddressView.setText(address);
        // TextUtils.isEmpty treats null like "", so both hide the bubble.
        mAddressView.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
    }

    /**
     * Lays the view out at its own size and draws it into a new bitmap; the caller recycles it.
     */
    public Bitmap getBitmap() {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        // createBitmap rejects a zero width or height. The floor of 1 keeps it working even if
        // both children measure to nothing.
        int width = Math.max(1, getMeasuredWidth());
        int height = Math.max(1, getMeasuredHeight());
        // A view that was never attached has no bounds until it is laid out here, and it would
        // draw nothing without them.
        layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
