/*
 * Binds the name text and check image once in onBindViews and refreshes both for each model in
 * onUpdateViews. The subclass decides which code is checked through isSelect, so the list owner
 * decides the current language.
 */
package callara.client.android.petstar.ui.setting.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

/**
 * A language row: the language's own name and a check mark on the one in use. The model is a
 * language code as SettingLanguageActivity lists them ("zh", "zh-tw", "en").
 */
public abstract class LanguageItem extends AdapterItem<String> {

    private TextView mNameView;
    private ImageView mCheckView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_setting_language;
    }

    @Override
    public void onBindViews(View root) {
        mNameView = (TextView) root.findViewById(R.id.name);
        mCheckView = (ImageView) root.findViewById(R.id.check);
    }

    @Override
    public void onUpdateViews(String model, int position) {
        super.onUpdateViews(model, position);
        mNameView.setText(getLanguageName(model));
        // INVISIBLE rather than GONE keeps the check's space in every row, so the names stay
        // aligned whether a row is checked or not.
        mCheckView.setVisibility(isSelect(model) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Names are shown in their own language; an unknown code is shown as it is.
     */
    static String getLanguageName(String code) {
        // The literal comes first in equals, so a null code falls through and is returned as null,
        // which the TextView shows as empty text.
        if ("zh".equals(code)) {
            return PetStringUtil.getString(R.string.language_zh);
        } else if ("zh-tw".equals(code)) {
            return PetStringUtil.getString(R.string.language_zh_tw);
        } else if ("en".equals(code)) {
            return PetStringUtil.getString(R.string.language_en);
        }
        return code;
    }

    @Override
    public boolean hasOnLongClickItemListener() {
        // Rows answer no long click.
        return false;
    }

    public abstract boolean isSelect(String model);
}
