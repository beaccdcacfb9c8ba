/*
 * Inflates the debate bar layout into this view and reports taps on its support and un-support
 * halves to an OnSupportListener. setLeftProgress forwards the value to the DebateBar and, once a
 * vote has been submitted, highlights the chosen side's text and icon while greying out the other.
 * noProgress resets the bar and shows both sides in their default colours and icons. setDarwable
 * forwards its flag to the bar.
 */
package callara.client.android.petstar.ui.party.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class DebateItemView extends LinearLayout {
    private DebateBar mDebatebarView;
    private ImageView mSupportIconView, mUnSupportIconView;
    private TextView mSupportTextView, mUnSupportTextView;
    /**
     * Null until setOnSupportListener is called; taps before then do nothing because each case
     * checks it.
     */
    private OnSupportListener mListener;

    public DebateItemView(Context context) {
        super(context);
        initView();
    }

    public DebateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DebateItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called from every constructor, so the views exist however the view is created. Inflating
     * with this as the root attaches the layout's children to this LinearLayout, which is why
     * findViewById on this finds them.
     */
    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.debate_bar_layout, this);
        mDebatebarView = (DebateBar)findViewById(R.id.debateBar);
        mSupportIconView = (ImageView)findViewById(R.id.support_icon);
        mUnSupportIconView = (ImageView)findViewById(R.id.un_support_icon);
        mSupportTextView = (TextView)findViewById(R.id.support_text);
        mUnSupportTextView = (TextView)findViewById(R.id.un_support_text);
        View mSupportLayout = findViewById(R.id.support_layout);
        View mUnSupportLayout = findViewById(R.id.un_support_layout);
        // One listener serves both halves and tells them apart by view id, so the case ids must
        // match the two layouts it is set on below.
        View.OnClickListener clickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                switch (view.getId()){
                    case R.id.support_layout:
                        if (mListener != null) {
                            // true stands for the support side, which onSupport receives as
                            // isLeft.
                            mListener.onSupport(true);
                        }
                        break;

                    case R.id.un_support_layout:
                        if (mListener != null) {
                            mListener.onSupport(false);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
        mSupportLayout.setOnClickListener(clickListener);
        mUnSupportLayout.setOnClickListener(clickListener);
    }

    /**
     * The value always reaches the bar, but colours and icons change only when hasSubmitSupport is
     * true. With false, the texts and icons keep whatever an earlier call or noProgress set.
     * hasSupportLeft picks the highlighted side: true colours the support text and gives it the
     * blue icon and greys the un-support side, false does the reverse with the red icon.
     */
    public void setLeftProgress(float value, boolean hasSubmitSupport, boolean hasSupportLeft) {
        mDebatebarView.setLeftProgress(value);

        if(hasSubmitSupport){
            if(hasSupportLeft){
                mUnSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                mSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.f993ff));
                mSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_blue);
                mUnSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_unsupport_grey);
            }
            else{
                mUnSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.f6708a));
                mSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                mSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_support_grey);
                mUnSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_red);
            }
        }
    }

    /**
     * Passes isEnd straight to DebateBar.setDrawable without touching the texts or icons.
     */
    public void setDarwable(boolean isEnd) {
        mDebatebarView.setDrawable(isEnd);
    }

    /**
     * Clears the bar's progress and shows both sides with black text and their coloured icons, so
     * neither side looks greyed out.
     */
    public void noProgress(){
        mDebatebarView.noProgress();
        mUnSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
        mSupportTextView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
        mSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_blue);
        mUnSupportIconView.setBackgroundResource(R.drawable.party_debate_icon_red);
    }

    public void setOnSupportListener(OnSupportListener listener) {
        this.mListener = listener;
    }

    public interface OnSupportListener{
        void onSupport(boolean isLeft);
    }
}
