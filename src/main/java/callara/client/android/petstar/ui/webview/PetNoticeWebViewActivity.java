/*
 * Sets up a web view screen that reads a pet, a notice and an optional partner notice from its
 * intent extras, builds the page address from them and loads it. The two command-handler sets made
 * in onLoadWebView are kept in a list and handed back by onGetCommandHandlers. The static launch
 * methods never start this activity.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.view.View;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.CommandHandlers;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.commandhandler.WebViewDraviDorCommandHandlers;
import callara.client.android.petstar.ui.pet.notice.NoticeCommonActivity;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import dravidor.client.android.webview.IWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The web page about a care reminder (vaccine, deworming, bath...) for a pet, chosen by the pet's
 * race and the reminder type. Setting up a new reminder (launch) opens the app's own form,
 * NoticeCommonActivity, with the same pet, notice and partner notice.
 */
public class PetNoticeWebViewActivity extends WebViewActivity {

    /**
     * Filled in onLoadWebView and empty until then.
     */
    private final List<CommandHandlers> mCommandHandlersList = new ArrayList<CommandHandlers>();

    public static void launch(Activity activity, PetBean pet, PetNoticeBean notice) {
        // The same as the four-argument launch with no partner notice.
        launch(activity, pet, notice, null);
    }

    public static void launch(Activity activity, PetBean pet, PetNoticeBean notice, PetNoticeBean pairNotice) {
        // A null activity, pet or notice opens nothing.
        if (activity != null && pet != null && notice != null) {
            // a new reminder is set in the app's own form; the partner is its immunization notice
            NoticeCommonActivity.launch(activity, pet, notice, pairNotice);
        }
    }

    private PetNoticeBean getNotice() {
        return (PetNoticeBean) getIntent().getSerializableExtra("notice");
    }

    @Override
    public int onGetContentViewLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void onInitTitleBar(TitleBar titleBar) {
        PetNoticeBean notice = getNotice();
        // With no notice extra the title is left empty.
        titleBar.setTitleView(notice == null ? "" : notice.getName());
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    public void onInitView() {
    }

    @Override
    public void onLoadWebView(IWebView webView, LoadingView loadingView) {
        PetBean pet = (PetBean) getIntent().getSerializableExtra("pet");
        PetNoticeBean notice = getNotice();
        PetNoticeBean pairNotice = (PetNoticeBean) getIntent().getSerializableExtra("pairNotice");
        // Without a pet or a notice there is nothing to show, so the screen closes before any
        // handler is made or any page is loaded.
        if (pet == null || notice == null) {
            finish();
            return;
        }
        mCommandHandlersList.add(new DraviDorCommandHandlers(this));
        mCommandHandlersList.add(new WebViewDraviDorCommandHandlers(this, webView, null, notice.getName()));
        // A pet with no breed is requested with race 0.
        long raceId = pet.breed == null ? 0 : pet.breed.raceId;
        String url = WebUrlConfig.getPetNoticeUrl(raceId, notice.type);
        // petId is joined with "?" when the base address has no query and with "&" when it has
        // one; for example, a base ending in "/notice" with pet 5 becomes "/notice?petId=5".
        url = url + (url.contains("?") ? "&" : "?") + "petId=" + pet.id;
        if (pairNotice != null) {
            // petId is always present by now, so pairType can always be joined with "&".
            url = url + "&pairType=" + pairNotice.type;
        }
        loadUrl(url);
    }

    @Override
    public boolean isInterceptUrlShowRightButton() {
        return false;
    }

    @Override
    public List<CommandHandlers> onGetCommandHandlers() {
        return mCommandHandlersList;
    }
}
