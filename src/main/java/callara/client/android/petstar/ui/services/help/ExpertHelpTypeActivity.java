/*
 * Lists the help categories as single-choice rows and returns the one tapped. The category list is
 * loaded from cache and then from the network. Each result rebuilds the parallel lists mCategories
 * and mAdapter, so a row position always indexes the matching bean. The row whose type equals the
 * "type" extra is checked.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the category of a help question. The current category is checked; the pick is returned
 * as "type", "name" and "costCoin" (the coins the category costs, 0 when free).
 */
public class ExpertHelpTypeActivity extends PetstarActivity {

    /**
     * The category type passed in, 0 when absent. It only decides which row starts checked.
     */
    private int mType;
    private ListView mListView;
    private TextView mEmptyView;
    private ArrayAdapter<String> mAdapter;
    /**
     * Kept in the same order as the adapter's strings, so a row position is a valid index here.
     */
    private final List<HelpCategoryBean> mCategories = new ArrayList<HelpCategoryBean>();

    public static void launch(Activity activity, int requestCode, int type) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ExpertHelpTypeActivity.class).putExtra("type", type), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_help_type);
        mType = getIntent().getIntExtra("type", 0);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.expert_help_type_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The guard skips positions that have no bean at this index.
                if (position < mCategories.size()) {
                    HelpCategoryBean bean = mCategories.get(position);
                    // The caller receives the picked type, its name and its coin cost, and the
                    // screen closes at once.
                    setResult(RESULT_OK, new Intent().putExtra("type", bean.type).putExtra("name", bean.name)
                            .putExtra("costCoin", bean.costCoin));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        registController(ExpertHelpController.getInstance().getCategoryList(getLoginAccount(), true, new Listener<CategoryListBean>() {
            @Override
            public void onCacheComplete(Controller controller, CategoryListBean result) {
                // The cached list is shown first, and the network result replaces it.
                showCategories(result);
            }

            @Override
            public void onNext(Controller controller, CategoryListBean result) {
                showCategories(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    private void showCategories(CategoryListBean result) {
        // Both lists are cleared together, so a second result never appends to the first.
        mCategories.clear();
        mAdapter.clear();
        if (result != null && result.categorys != null) {
            for (HelpCategoryBean bean : result.categorys) {
                mCategories.add(bean);
                // Paid categories show the name with their cost through the formatted string. A
                // free one (costCoin 0 or less) shows just its name.
                mAdapter.add(bean.costCoin > 0 ? String.format(PetStringUtil.getString(R.string.expert_help_type_cost), bean.name, bean.costCoin) : bean.name);
            }
        }
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < mCategories.size(); i++) {
            // Every row is set, so the check moves to match mType. None is checked when no type
            // matches.
            mListView.setItemChecked(i, mCategories.get(i).type == mType);
        }
        mEmptyView.setVisibility(mCategories.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
