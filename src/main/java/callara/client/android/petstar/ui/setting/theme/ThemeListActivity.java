/*
 * Builds the theme screen: a title bar whose back button finishes it, and a RecyclerView over a
 * one-element list made in place. Every tap a ThemeItem reports (change, download or image) goes
 * to changeTheme, and each item reads the login account through this activity. The adapter lives
 * from onSafeCreate to onSafeDestroy, where it is released.
 */
package callara.client.android.petstar.ui.setting.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.setting.adapteritem.ThemeItem;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app themes. The server offers no theme list here, so the built-in default theme is the one
 * entry; choosing it puts the default skin back.
 */
public class ThemeListActivity extends PetstarActivity {

    private CommonRcvAdapter<ThemeBean> mAdapter;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ThemeListActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_list);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.theme_list_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The one entry is built here: isDefault 1 is what changeTheme checks, and its name is the
        // localized default-theme text.
        ThemeBean defaultTheme = new ThemeBean();
        defaultTheme.isDefault = 1;
        defaultTheme.status = 1;
        defaultTheme.themeName = PetStringUtil.getString(R.string.theme_list_default);
        List<ThemeBean> themes = new ArrayList<ThemeBean>();
        themes.add(defaultTheme);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list stays at this one element; nothing later adds to it.
        mAdapter = new CommonRcvAdapter<ThemeBean>(themes) {
            @Override
            public AdapterItem<ThemeBean> onCreateItem(int itemViewType) {
                return new ThemeItem() {
                    @Override
                    public void onClickChangeTheme(ThemeBean model) {
                        changeTheme(model);
                    }

                    @Override
                    public void onClickDownloadTheme(ThemeBean model) {
                        changeTheme(model);
                    }

                    @Override
                    public void onClickImageTheme(ThemeBean model) {
                        changeTheme(model);
                    }

                    // Lets the item read the logged-in account through this activity.
                    @Override
                    public Account getLoginAccount() {
                        return ThemeListActivity.this.getLoginAccount();
                    }
                };
            }
        };
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Only a theme with isDefault 1 does anything: the skin manager drops its chosen name and
     * every row is redrawn so its state follows. Any other theme is ignored, so with the one built
     * entry every tap restores the default.
     */
    private void changeTheme(ThemeBean theme) {
        if (theme.isDefault == 1) {
            SkinManager.getInstance().restoreToDefaultSkin();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Releases the adapter made in onSafeCreate.
        releaseCommonAdapter(mAdapter);
    }
}
