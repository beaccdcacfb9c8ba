/*
 * Shows one game and lets the user open it in a web view. The game id arrives as the "gameId"
 * extra. After creation the featured list is requested. If it lacks the id or fails, the full list
 * is requested, and a toast reports when that also lacks it. showGame fills the views and stores
 * the bean that the play button later launches.
 */
package callara.client.android.petstar.ui.services.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GameBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetGamesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

/**
 * One game: icon, name and introduction, and a button that opens the game page. The server has
 * no single-game call, so the game is looked up by id in the featured list, then in the first
 * page of the full list.
 */
public class GameDetailActivity extends PetstarActivity {

    /**
     * Each list request asks for at most 100 games. A game further down either list is reported as
     * not found.
     */
    private static final int PAGE_SIZE = 100;

    private long mGameId;
    private GameBean mGameBean;
    private FrescoImageView mIconView;
    private TextView mNameView;
    private TextView mIntroduceView;
    private View mPlayView;

    public static void launch(Activity activity, long gameId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, GameDetailActivity.class).putExtra("gameId", gameId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);
        // A missing extra gives id 0, which matches only a game whose id is 0.
        mGameId = getIntent().getLongExtra("gameId", 0);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.game_detail_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mIconView = (FrescoImageView) findViewById(R.id.icon);
        mNameView = (TextView) findViewById(R.id.name);
        mIntroduceView = (TextView) findViewById(R.id.introduce);
        mPlayView = findViewById(R.id.play);
        // The button stays disabled until showGame finds the game with a non-empty url.
        mPlayView.setEnabled(false);
        mPlayView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mGameBean != null) {
                    // The page is opened with the game's url, icon, name and introduction.
                    PublicWebViewActivity.launchGame(getActivity(), mGameBean.url, mGameBean.icon, mGameBean.name, mGameBean.introduce);
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The featured request asks for page 1. The fallback in loadFromList asks for page 0 of
        // the full list.
        registController(ServicesController.getInstance().getFineGameList(getLoginAccount(), true, 1, PAGE_SIZE, new Listener<GetGamesBean>() {
            @Override
            public void onNext(Controller controller, GetGamesBean result) {
                if (!showGame(result)) {
                    loadFromList();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // A failed featured request still falls back to the full list.
                loadFromList();
            }
        }));
    }

    private void loadFromList() {
        registController(ServicesController.getInstance().getGameList(getLoginAccount(), true, 0, PAGE_SIZE, new Listener<GetGamesBean>() {
            @Override
            public void onNext(Controller controller, GetGamesBean result) {
                if (!showGame(result)) {
                    // The toast appears only when the full list arrives without the id. Its errors
                    // show their own detail instead.
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.game_detail_not_found));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        }));
    }

    /**
     * True when the list holds the game, which is then shown.
     */
    private boolean showGame(GetGamesBean result) {
        // A missing response or list counts as not found, which leads on to the fallback.
        if (result == null || result.games == null) {
            return false;
        }
        for (GameBean game : result.games) {
            // Null entries are skipped, and the first game with a matching id is used.
            if (game != null && game.id == mGameId) {
                mGameBean = game;
                mNameView.setText(game.name);
                mIntroduceView.setText(game.introduce);
                // An empty icon leaves the icon view as it was.
                if (!TextUtils.isEmpty(game.icon)) {
                    mIconView.setImageURI(game.icon);
                }
                mPlayView.setEnabled(!TextUtils.isEmpty(game.url));
                return true;
            }
        }
        return false;
    }
}
