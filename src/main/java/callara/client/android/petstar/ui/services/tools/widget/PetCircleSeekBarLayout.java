/*
 * Turns horizontal swipes into rotation of the dial and reports the value under the cursor. An
 * invisible horizontal RecyclerView of blank items catches the swipes. Each scroll delta rotates
 * PetCircleSeekBar, and the accumulated angle is mapped to a value in half steps for the listener.
 * The RADIUS and TOP constants set the dial geometry that both dial views use.
 */
package callara.client.android.petstar.ui.services.tools.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class PetCircleSeekBarLayout extends RelativeLayout {

    private PetCircleSeekBar mSeekView;
    private RecyclerView mScroll;
    /**
     * Negative, so the circle's centre sits far above the layout and only its lower arc is
     * visible.
     */
    public static final int TOP = ScreenUtils.dp2px(BaseApplication.app, -521);
    public static final int RADIUS = ScreenUtils.dp2px(BaseApplication.app, 360);
    /**
     * Pixels of horizontal scroll per degree of dial rotation. For example, dx = 50 px turns the
     * dial by 2 degrees.
     */
    public static final int step = 25;

    public PetCircleSeekBarLayout(Context context) {
        super(context);
    }

    public PetCircleSeekBarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PetCircleSeekBarLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain children with ids seek and scroll, because both are
        // cast and used right away.
        mSeekView = (PetCircleSeekBar) findViewById(R.id.seek);
        mScroll = (RecyclerView) findViewById(R.id.scroll);
        mScroll.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mScroll.setAdapter(new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(getContext());
                view.setGravity(13);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dp2px(getContext(), 120)));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public int getItemCount() {
                // 1000 blank items started at position 500 give room to swipe in either direction
                // before reaching an end.
                return 1000;
            }
        });
        mScroll.scrollToPosition(500);
        mScroll.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Re-centres once scrolling stops, so the next swipe again has room on both
                    // sides. The jump reports dx = 0 to onScrolled, so the dial does not turn.
                    mScroll.scrollToPosition(500);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mSeekView.rotate(dx * 1.0f / step);
                if (mListener != null) {
                    // Java's % keeps the sign, so positive angles are mirrored to 360 - degree and
                    // negative ones are negated, which gives a reading from 0 up to 360.
                    float degree = mSeekView.getRotate() % 360f;
                    if (degree > 0) {
                        degree = 360 - degree;
                    } else {
                        degree = -degree;
                    }
                    // Reduces the angle to a half turn to match the repeating labels, then counts
                    // ticks of 1.125 degrees, each worth 0.5. For example, mDegree = 90 gives 270,
                    // then 90, then 80 ticks, then 40.0. mDegree = -45 gives 45, then 40 ticks,
                    // then 20.0.
                    int num = (int) (degree % 180f / ((float) 360 / PetCircleSeekBar.NUM));
                    mListener.onValueChange(num * 0.5f);
                }
            }
        });
    }

    /**
     * Optional. While it is null, scrolling still turns the dial but no value is reported.
     */
    private OnValueChangeListener mListener;

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        mListener = onValueChangeListener;
    }

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }
}
