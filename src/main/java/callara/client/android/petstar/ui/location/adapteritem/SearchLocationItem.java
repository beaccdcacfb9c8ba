/*
 * Binds one POIBean row for the location search list. It shows the name with every match of the
 * keyword coloured, and hides the address line when the address is empty. Subclasses supply the
 * keyword through getKeyword, which is read on every update.
 */
package callara.client.android.petstar.ui.location.adapteritem;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.POIBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * A place found by the location search: its name, with the searched words highlighted, and its
 * address.
 */
public abstract class SearchLocationItem extends AdapterItem<POIBean> {

    private TextView mNameView;
    private TextView mAddressView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_search_location;
    }

    @Override
    public void onBindViews(View root) {
        mNameView = (TextView) root.findViewById(R.id.name);
        mAddressView = (TextView) root.findViewById(R.id.address);
    }

    @Override
    public void onUpdateViews(POIBean model, int position) {
        super.onUpdateViews(model, position);
        mNameView.setText(highlight(model.name, getKeyword()));
        mAddressView.setText(model.address);
        // Hidden rather than left blank, so a place with no address takes one line.
        mAddressView.setVisibility(TextUtils.isEmpty(model.address) ? View.GONE : View.VISIBLE);
    }

    /**
     * Colours each case-sensitive, non-overlapping match. For example, "cat cafe cat" with "cat"
     * gets spans at 0-3 and 9-12, and "aaa" with "aa" gets only 0-2. An empty name or keyword
     * returns the text unchanged, including null.
     */
    private static CharSequence highlight(String text, String keyword) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        int index = text.indexOf(keyword);
        while (index >= 0) {
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9a3c")), index, index + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next search starts after the end of this match, which keeps matches from
            // overlapping and the loop finite.
            index = text.indexOf(keyword, index + keyword.length());
        }
        return span;
    }

    /**
     * The words searched for.
     */
    public abstract String getKeyword();
}
