/*
 * A LinearLayout overlay with a shadow area, two "add record" options and a cancel button; every
 * constructor inflates the layout into the view itself. One debounced click listener handles all
 * four views by their id. An option tap tells the listener which RecordType was chosen, logs a
 * statistics event and hides the panel. Tapping the shadow or cancel hides the panel and logs an
 * event, but only while it is visible. Visibility is the panel's only state, set through show and
 * hide.
 */
package callara.client.android.petstar.ui.pet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;

public class PetRecordAddPanel extends LinearLayout {

    private View mShaderView;
    private View mDynamic;
    private View mEvent;
    private View mCancel;

    /**
     * May be null; option taps then do nothing, so the panel stays open and no event is logged.
     */
    private OnAddRecordListener mListener;


    public PetRecordAddPanel(Context context) {
        super(context);
        initView();
    }

    public void setOnAddRecordListener(OnAddRecordListener listener) {
        mListener = listener;
    }

    public PetRecordAddPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PetRecordAddPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates with this view as the root, so the findViewById calls below find the layout's
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.pet_record_add_pop_layout, this);
        mShaderView= findViewById(R.id.shadow);
        mDynamic= findViewById(R.id.dynamic);
        mEvent= findViewById(R.id.event);
        mCancel= findViewById(R.id.cancel);
        // A single instance is shared by all four views, and the switch picks the action by the
        // tapped view's id.
        OnClickListener clickListener = new OnNotFastCommonClickListener() {

            @Override
            public void onClickNotFast(View v) {
                switch (v.getId()) {
                    case R.id.shadow:
                    case R.id.cancel:
                        // The visibility check means a second dismiss tap logs nothing; the event
                        // value is 3 for dismiss, 1 for the dynamic option and 2 for the event
                        // option.
                        if(isShowing()) {
                            hide();
                            UmengStatistics.addStatisticEvent(UmengStatistics.MY_PET_RECORD, 3L);
                        }
                        break;
                    case R.id.dynamic:
                        if(mListener!=null){
                            // The listener is notified before the panel hides, so it runs while
                            // the panel is still visible.
                            mListener.onAddRecord(RecordType.RECORD_DYNAMIC);
                            UmengStatistics.addStatisticEvent(UmengStatistics.MY_PET_RECORD, 1L);
                            hide();
                        }
                        break;
                    case R.id.event:
                        if(mListener!=null){
                            mListener.onAddRecord(RecordType.RECORD_EVENT);
                            UmengStatistics.addStatisticEvent(UmengStatistics.MY_PET_RECORD, 2L);
                            hide();
                        }
                        break;
                }
            }
        };

        mShaderView.setOnClickListener(clickListener);
        mDynamic.setOnClickListener(clickListener);
        mEvent.setOnClickListener(clickListener);
        mCancel.setOnClickListener(clickListener);

    }

    /**
     * Int codes passed to OnAddRecordListener.onAddRecord to say which option was tapped.
     */
    public static class RecordType {
        /** 动态 */
        public static final int RECORD_DYNAMIC = 1;
        /** 事件 */
        public static final int RECORD_EVENT = 2;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Only VISIBLE counts as showing; INVISIBLE or GONE both return false.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public interface OnAddRecordListener{
        void onAddRecord(int recordType);
    }
}
