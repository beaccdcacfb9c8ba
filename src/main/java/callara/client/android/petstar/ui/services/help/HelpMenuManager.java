/*
 * Keeps two copies of the same filter bar in step: one inside a scrolling list and one pinned
 * above it. The scroll listener shows the pinned copy once the in-list copy has scrolled away.
 * Clicks on either copy report which filter was tapped and which copy was used. The show methods
 * build one dropdown of categories or pet races, color the current choice, and on selection write
 * the chosen name into both copies before passing the index on. attach must run before
 * getScrollListener returns a listener and before the bars react to clicks. Only one popup is held
 * at a time, and onBackPressed closes it instead of leaving the page.
 */
package callara.client.android.petstar.ui.services.help;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.droppy.DroppyClickCallbackInterface;
import callara.client.android.uilibrary.droppy.DroppyMenuItem;
import callara.client.android.uilibrary.droppy.DroppyMenuPopup;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

/**
 * 互助菜单管理类
 */

public class HelpMenuManager {

    /**
     * TYPE is reported for the R.id.type filter and CATEGORY for the R.id.classify filter.
     */
    public enum TYPE {
        TYPE, CATEGORY
    }
    public interface OnMenuClickListener {
        /**
         * view is the bar copy that was tapped, inner or outer, and a caller can pass it to a show
         * method as the popup anchor.
         */
        void onClickMenu(TYPE type, View view);
    }
    /**
     * Lists longer than this get a fixed popup height from hackTheMenuUI. For example, 6 races
     * trigger the resize and 5 do not.
     */
    public static final int MAX_ITEM_SHOW = 5;
    private View mInnerView;
    private View mOuterView;
    /**
     * Holds the last popup that was built. Both show methods share it, so opening one menu while
     * the other is showing only dismisses the open one.
     */
    private DroppyMenuPopup mDroppyMenuPopup;
    private OnMenuClickListener mOnMenuClickListener;
    private RecyclerView.OnScrollListener mListener;

    /**
     * Hex text colors for popup rows: the first marks the current selection, the second is used
     * for every other row.
     */
    private String popTextColorChose = "#507daf";
    private String popTextColor = "#464646";

    /**
     * 传入滚动的菜单和置顶的菜单
     * @param innerView
     * @param outerView
     */
    public HelpMenuManager(View innerView, View outerView) {
        mInnerView = innerView;
        mOuterView = outerView;
    }

    /**
     * Both listeners are created here, not in the constructor. Before this call, getScrollListener
     * returns null and the bar views have no click handlers.
     */
    public void attach() {
        initScrollListener();
        initClickListener();
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return mListener;
    }

    public void setOnMenuClickListener(OnMenuClickListener menuClickListener) {
        mOnMenuClickListener = menuClickListener;
    }

    private void initClickListener() {
        View.OnClickListener InnerListener = new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mOnMenuClickListener != null) {
                    // Any view other than classify counts as the type filter, because only the
                    // classify and type views are given this listener.
                    if (v.getId() == R.id.classify) {
                        mOnMenuClickListener.onClickMenu(TYPE.CATEGORY, mInnerView);
                    } else {
                        mOnMenuClickListener.onClickMenu(TYPE.TYPE, mInnerView);
                    }
                }
            }
        };
        View.OnClickListener outerListener = new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                if (mOnMenuClickListener != null) {
                    if (v.getId() == R.id.classify) {
                        mOnMenuClickListener.onClickMenu(TYPE.CATEGORY, mOuterView);
                    } else {
                        mOnMenuClickListener.onClickMenu(TYPE.TYPE, mOuterView);
                    }
                }
            }
        };

        // Both bars must contain classify and type views. If findViewById returns null,
        // setOnClickListener throws a NullPointerException.
        View classifyView = mInnerView.findViewById(R.id.classify);
        View typeView = mInnerView.findViewById(R.id.type);
        classifyView.setOnClickListener(InnerListener);
        typeView.setOnClickListener(InnerListener);

        classifyView = mOuterView.findViewById(R.id.classify);
        typeView = mOuterView.findViewById(R.id.type);
        classifyView.setOnClickListener(outerListener);
        typeView.setOnClickListener(outerListener);
    }

    private void initScrollListener() {
        mListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mInnerView != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    // While item 0 is still the first visible item, its top is compared with the
                    // inner bar's offset inside it. For example, with the bar at top 120, an item
                    // top of -130 is below -120, so the pinned copy shows; at -100 it hides. Once
                    // the list is further down, the pinned copy always shows.
                    if (firstVisibleItemPosition == 0) {
                        View firstChildView = layoutManager.findViewByPosition(0);
                        int itemTop = firstChildView.getTop();
                        if (itemTop < -mInnerView.getTop()) {
                            showOuterMenu();
                        } else {
                            hideOuterMenu();
                        }
                    } else {
                        showOuterMenu();
                    }
                }
            }
        };
    }

    public void showOuterMenu() {
        if (mOuterView != null) {
            mOuterView.setVisibility(View.VISIBLE);
        }
    }

    public void hideOuterMenu() {
        if (mOuterView != null) {
            mOuterView.setVisibility(View.GONE);

        }
    }

    /**
     * 分类pop窗口的展示
     * @param typeLayout
     * @param callbackInterface
     * @param mHelpCategoryList
     * @param mCurrentCategory
     */
    public void showcategoryPopWindow(View typeLayout, final DroppyClickCallbackInterface callbackInterface, final List<HelpCategoryBean> mHelpCategoryList, HelpCategoryBean mCurrentCategory) {
        // This acts as a toggle. A call while any popup is open only closes that popup and builds
        // nothing new.
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()) {
            mDroppyMenuPopup.dismiss();
            return;
        }

        // Create the menu
        DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(typeLayout.getContext(), typeLayout);
        droppyBuilder.triggerOnAnchorClick(false);
        final int size = mHelpCategoryList.size();
        for (int i = 0; i < size; i++) {
            HelpCategoryBean category = mHelpCategoryList.get(i);
            // Every row except the last gets a separator inset 10dp on each side. A row is
            // highlighted when its type equals the current category's type, so mCurrentCategory
            // must not be null.
            if (i == size - 1) {
                droppyBuilder.addMenuItem(new DroppyMenuItem(category.name, category.type == mCurrentCategory.type ? popTextColorChose : popTextColor, 16));
            } else {
                droppyBuilder.addMenuItem(new DroppyMenuItem(category.name, category.type == mCurrentCategory.type ? popTextColorChose : popTextColor, 16))
                        .addSeparator(ScreenUtils.dp2px(typeLayout.getContext(), 10), 0, ScreenUtils.dp2px(typeLayout.getContext(), 10), 0);
            }
        }

        // Set a menu click listener
        droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
                // id is used as an index into the list, which relies on rows being added in list
                // order. Both bars get the new text before the caller is notified.
                updateClassifyViewText(mHelpCategoryList.get(id).name);
                if (callbackInterface != null) {
                    callbackInterface.call(v, id);
                }
            }
        });

        // Build the menu
        mDroppyMenuPopup = droppyBuilder.build();
        ViewGroup popupView = (ViewGroup) mDroppyMenuPopup.getMenuView();
        // A fixed height is applied only when the list has more than MAX_ITEM_SHOW entries.
        hackTheMenuUI(popupView, mHelpCategoryList.size() > MAX_ITEM_SHOW);
        mDroppyMenuPopup.show();
        // Both bars switch to the open look. The dismiss listener switches them back, including
        // after dismissals triggered by the toggle or by onBackPressed.
        updateClassifyViewSelect(true);
        mDroppyMenuPopup.setDismissListener(new DroppyMenuPopup.DismissListener() {
            @Override
            public void onDismiss() {
                updateClassifyViewSelect(false);
            }
        });
    }

    /**
     * The popup's first child is cast as the menu container and stretched to full screen width on
     * a white background.
     */
    private void hackTheMenuUI(ViewGroup popupView, boolean resize) {
        // add padding to our popup content
        popupView.setPadding(0, 0, 0, ScreenUtils.dp2px(popupView.getContext(), 9));
        popupView.setBackgroundResource(R.drawable.help_menu_background);

        // change the background of the menu itself
        ViewGroup viewGroup = (ViewGroup) popupView.getChildAt(0);
        viewGroup.setBackgroundResource(R.color.white);
        viewGroup.getLayoutParams().width = ScreenUtils.getScreenWidth(popupView.getContext());

        if (resize) {
            // The height is four times 72dp, plus 3 px, plus the same 9dp bottom padding. At
            // density 2 that is 144 * 4 + 3 + 18 = 597 px.
            popupView.getLayoutParams().height = ScreenUtils.dp2px(popupView.getContext(), 72) * 4 + 3 + ScreenUtils.dp2px(popupView.getContext(), 9);
        }
    }

    /**
     * 品种pop窗口的展示
     * @param typeLayout
     * @param callbackInterface
     * @param mRacesList
     * @param mRaceId
     */
    public void showTypePopWindow(View typeLayout, final DroppyClickCallbackInterface callbackInterface, final List<PetRaceBean> mRacesList, long mRaceId) {
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()) {
            mDroppyMenuPopup.dismiss();
            return;
        }

        // Create the menu
        DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(typeLayout.getContext(), typeLayout);
        droppyBuilder.triggerOnAnchorClick(false);
        final int size = mRacesList.size();
        for (int i = 0; i < size; i++) {
            PetRaceBean race = mRacesList.get(i);
            if (i == size - 1) {
                // A race row is highlighted when its id equals mRaceId.
                droppyBuilder.addMenuItem(new DroppyMenuItem(race.name, mRaceId == race.id ? popTextColorChose : popTextColor, 16));
            } else {
                droppyBuilder.addMenuItem(new DroppyMenuItem(race.name, mRaceId == race.id ? popTextColorChose : popTextColor, 16))
                        .addSeparator(ScreenUtils.dp2px(typeLayout.getContext(), 10), 0, ScreenUtils.dp2px(typeLayout.getContext(), 10), 0);
            }
        }

        // Set a menu click listener
        droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
                // As with categories, id indexes mRacesList, and the name goes into both bars
                // before the caller's callback runs.
                updateTypeViewText(mRacesList.get(id).name);
                if (callbackInterface != null) {
                    callbackInterface.call(v, id);
                }
            }
        });

        // Build the menu
        mDroppyMenuPopup = droppyBuilder.build();
        ViewGroup popupView = (ViewGroup) mDroppyMenuPopup.getMenuView();
        hackTheMenuUI(popupView, mRacesList.size() > MAX_ITEM_SHOW);
        mDroppyMenuPopup.show();
        updateTypeViewSelect(true);
        mDroppyMenuPopup.setDismissListener(new DroppyMenuPopup.DismissListener() {
            @Override
            public void onDismiss() {
                updateTypeViewSelect(false);
            }
        });
    }

    /**
     * Both copies are updated so the pinned bar and the in-list bar look the same whichever copy
     * opened the popup.
     */
    private void updateClassifyViewSelect(boolean isShow) {
        TextView innerClassifyView = (TextView) mInnerView.findViewById(R.id.classify);
        setPopClick(innerClassifyView, isShow);
        TextView outerClassifyView = (TextView) mOuterView.findViewById(R.id.classify);
        setPopClick(outerClassifyView, isShow);
    }

    public void updateClassifyViewText(String text) {
        TextView innerClassifyView = (TextView) mInnerView.findViewById(R.id.classify);
        setPopText(innerClassifyView, text);
        TextView outerClassifyView = (TextView) mOuterView.findViewById(R.id.classify);
        setPopText(outerClassifyView, text);
    }

    private void updateTypeViewSelect(boolean isShow) {
        TextView innerTypeView = (TextView) mInnerView.findViewById(R.id.type);
        setPopClick(innerTypeView, isShow);
        TextView outerTypeView = (TextView) mOuterView.findViewById(R.id.type);
        setPopClick(outerTypeView, isShow);
    }

    public void updateTypeViewText(String text) {
        TextView innerTypeView = (TextView) mInnerView.findViewById(R.id.type);
        setPopText(innerTypeView, text);
        TextView outerTypeView = (TextView) mOuterView.findViewById(R.id.type);
        setPopText(outerTypeView, text);
    }

    private void setPopText(TextView textView, String text) {
        textView.setText(text);
    }

    /**
     * The open state uses R.color.vi with an up arrow, and the closed state uses R.color.c464646
     * with a down arrow. Colors are resolved through the application context.
     */
    private void setPopClick(TextView textView, boolean isShow) {
        if (isShow) {
            textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            ViewUtils.setRightDrawable(textView, R.drawable.red_point_up);
        } else {
            textView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
            ViewUtils.setRightDrawable(textView, R.drawable.gray_point_down);
        }
    }

    /**
     * 处理是否对返回建需要处理的部分
     * 如果正常退出页面，返回true
     */
    public boolean onBackPressed() {
        // Returning true lets the caller continue with normal back handling. Returning false means
        // the press was used to close the popup.
        boolean result = true;
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()) {
            result = false;
            mDroppyMenuPopup.dismiss();
        }
        return result;
    }
}
