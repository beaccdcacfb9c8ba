/*
 * Shows a full-screen popup where the user picks how many of one gift to send, then hands the gift
 * and count to a caller-supplied listener. The constructor inflates the layout and looks up every
 * view once; show() fills those views from the gift, wires the number field and buttons, and
 * displays the popup centred on the parent. The number field drives everything else: the plus and
 * minus buttons only rewrite its text, and its text watcher keeps the count within the per-send
 * cap, greys the buttons at their limits and rescales the cost and charm totals.
 */
package callara.client.android.petstar.ui.gift.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class GiftSendWindow extends PopupWindow {
    
    /**
     * Called only from the send button, after the popup is dismissed, with a count parsed from the
     * number field.
     */
    public interface OnSendGiftListener{
        public void onSendGift(GiftBean giftBean, int sendNum);
    }
    
    Context mContext;
    TextView giftNameText;
    TextView giftCharmText;
    TextView textView;
    FrescoImageView giftIcon;
    TextView giftConsumeView;
    TextView giftDiscountView;
    ImageView minusView;
    ImageView addView;
    EditText numView;
    TextView sendBtn;
    
    /**
     * The content is match-parent in both directions and not focusable here; show() makes it
     * focusable before display.
     */
    public GiftSendWindow(Context context){
        super(LayoutInflater.from(context).inflate(R.layout.pop_gift_send_layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        mContext = context;
        View itemView = getContentView();
        // A click that reaches the root view closes the popup, so tapping the area around the card
        // dismisses it without sending.
        itemView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        giftNameText = (TextView)itemView.findViewById(R.id.gift_name);
        giftCharmText = (TextView)itemView.findViewById(R.id.charm_value);
        textView = (TextView)itemView.findViewById(R.id.send_tip);
        giftIcon = (FrescoImageView)itemView.findViewById(R.id.gift_icon);
        giftConsumeView = (TextView)itemView.findViewById(R.id.gift_consume);
        giftDiscountView = (TextView)itemView.findViewById(R.id.gift_consume_discount);
        minusView = (ImageView)itemView.findViewById(R.id.minus);
        addView = (ImageView)itemView.findViewById(R.id.add);
        numView = (EditText)itemView.findViewById(R.id.gift_num);
        sendBtn = (TextView)itemView.findViewById(R.id.send_gift);
    }
    
    /**
     * selectGiftBean and listener must be non-null: they are dereferenced while filling views and
     * inside the click handlers.
     */
    public void show(View parent, final GiftBean selectGiftBean, final OnSendGiftListener listener){
        giftNameText.setText(selectGiftBean.giftName);
        giftCharmText.setText(String.format(PetStringUtil.getString(R.string.pet_text_2122), selectGiftBean.charmValue));
        // Unlimited gifts hide the tip line; limited ones show the count from getSendCount() with
        // the gift name.
        if(selectGiftBean.isUnLimitSend()){
            textView.setVisibility(View.GONE);
        }else{
            textView.setVisibility(View.VISIBLE);
            int sendNum = selectGiftBean.getSendCount();
            textView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2043), sendNum, selectGiftBean.giftName));
        }
        giftIcon.setImageURI(UriUtils.parseUri(selectGiftBean.icon));
        // Type 2 gets the gold icons and type 3 the diamond icons; any other type keeps whatever
        // icons the two views already had.
        if (selectGiftBean.consumeType == 2){
            ViewUtils.setLeftDrawable(giftConsumeView, ContextCompat.getDrawable(BaseApplication.app, R.drawable.gift_prince_gold_icon));
            ViewUtils.setLeftDrawable(giftDiscountView, ContextCompat.getDrawable(BaseApplication.app, R.drawable.gift_gold_discount));
        } else if (selectGiftBean.consumeType == 3){
            ViewUtils.setLeftDrawable(giftConsumeView, ContextCompat.getDrawable(BaseApplication.app, R.drawable.gift_prince_diamond_icon));
            ViewUtils.setLeftDrawable(giftDiscountView, ContextCompat.getDrawable(BaseApplication.app, R.drawable.gift_diamond_discount));
        }
        giftDiscountView.setVisibility(selectGiftBean.isDisCountGift() ? View.VISIBLE : View.GONE);
        // These single-unit prices remain until the watcher runs; later text changes replace them
        // with the price times the count.
        giftConsumeView.setText(String.valueOf(selectGiftBean.getDisplayCount()));
        giftDiscountView.setText(String.valueOf(selectGiftBean.getRealCount()));

        numView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or blank text counts as zero. Text too long for an int counts as
                // above the limit.
                String numText = s.toString();
                int num;
                if (TextUtils.isEmpty(numText.trim())){
                    num = 0;
                }else{
                    try{
                        num = Integer.valueOf(s.toString());
                    }catch (NumberFormatException e){
                        num = Integer.MAX_VALUE;
                    }
                }
                // getOnceSendCount() is the largest count allowed in one send and bounds both the
                // typed value and the plus button.
                int max = selectGiftBean.getOnceSendCount();
                if (max < num){
                    String text = String.valueOf(max);
                    numView.setText(text);
                    // Moving the cursor to the end keeps further typing after the clamped digits.
                    numView.setSelection(text.length());
                    ToastUtils.show(BaseApplication.app, String.format(PetStringUtil.getString(R.string.gift_max_send_count), max));
                  }else{
                    // Minus is greyed at 1 or below because its handler never goes under 1.
                    if (num <= 1){
                        minusView.setImageResource(R.drawable.gift_un_minus);
                    }else{
                        minusView.setImageResource(R.drawable.gift_minus);
                    }
                    if (num >= selectGiftBean.getOnceSendCount()){
                        addView.setImageResource(R.drawable.gift_un_add);
                    }else{
                        addView.setImageResource(R.drawable.gift_add);
                    }
                    
                    // Each total is the per-unit value times the count, so a count of 0 shows 0
                    // cost and 0 charm.
                    giftConsumeView.setText(String.valueOf(selectGiftBean.getDisplayCount() * num));
                    giftDiscountView.setText(String.valueOf(selectGiftBean.getRealCount() * num));
                    
                    giftCharmText.setText(String.format(PetStringUtil.getString(R.string.pet_text_2122), selectGiftBean.charmValue*num));
                }
            }
        });

        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                String numText = numView.getText().toString();
                // Empty or non-numeric text counts as 0, so tapping plus on an empty field writes
                // "1".
                int num = 0;
                try{
                    num = Integer.valueOf(numText);
                }catch (NumberFormatException e){}
                // At the cap the tap does nothing; otherwise the new text goes through the
                // watcher, which refreshes icons and totals.
                if (num < selectGiftBean.getOnceSendCount()){
                    String text = String.valueOf(num + 1);
                    numView.setText(text);
                    numView.setSelection(text.length());
                }
            }
        });

        minusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                String numText = numView.getText().toString();
                int num = 0;
                try{
                    num = Integer.valueOf(numText);
                }catch (NumberFormatException e){}
                // Decrements stop at 1; a field holding 0 or blank text is left alone.
                if(num > 1){
                    String text = String.valueOf(num - 1);
                    numView.setText(text);
                    numView.setSelection(text.length());
                }
            }
        });

        sendBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                String numText = numView.getText().toString();
                // Blank text or "0" shows a prompt and keeps the popup open instead of sending.
                if (TextUtils.isEmpty(numText) || "0".equals(numText.trim())){
                    ToastUtils.show(mContext, PetStringUtil.getString(R.string.pet_text_2096));
                } else {
                    // The popup closes before the listener runs, so the listener is free to show
                    // other UI.
                    dismiss();
                    int num = Integer.valueOf(numText);
                    listener.onSendGift(selectGiftBean, num);
                }
            }
        });

        // The popup gets a background and is set outside-touchable and focusable, so a touch
        // outside it or the back key can close it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        // Centred on the parent's window with no offset; update() then applies the flags set just
        // above.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        update();
    }
}
