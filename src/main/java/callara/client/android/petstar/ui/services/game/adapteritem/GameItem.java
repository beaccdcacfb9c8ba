/*
 * Binds a GameBean to a game row and turns the bean's status into either a progress bar or a
 * labelled button. Taps on either are passed to the subclass with the bound model. updateProgress
 * writes progress into the model, so that a later rebind draws the same state.
 */
package callara.client.android.petstar.ui.services.game.adapteritem;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.library.bean.GameBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

/**
 * A game row: icon, name, introduction and a button by download status (0 not downloaded,
 * 1 downloading, 2 paused, 3 waiting to install, 4 installed, 5 web game). While downloading the
 * button gives way to a progress bar, a tap on which pauses.
 */
public abstract class GameItem extends AdapterItem<GameBean> {

    private FrescoImageView mIconView;
    private TextView mNameView;
    private TextView mIntroduceView;
    private TextView mButtonView;
    private ProgressBar mProgressBar;
    private View mLineView;

    @Override
    public int getLayoutResId() {
        return R.layout.item_game;
    }

    @Override
    public void onBindViews(View root) {
        mIconView = (FrescoImageView) root.findViewById(R.id.icon);
        mNameView = (TextView) root.findViewById(R.id.name);
        mIntroduceView = (TextView) root.findViewById(R.id.introduce);
        mButtonView = (TextView) root.findViewById(R.id.button);
        mProgressBar = (ProgressBar) root.findViewById(R.id.progress);
        mLineView = root.findViewById(R.id.line);
    }

    @Override
    public void onSetViews() {
        // The listeners read the current model field when tapped, so one listener serves every
        // bean this row is bound to.
        mButtonView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The model is null until the row is first bound, so such a tap does nothing.
                if (model != null) {
                    onClickDownloadButton(model);
                }
            }
        });
        mProgressBar.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (model != null) {
                    onClickProgressBar(model);
                }
            }
        });
    }

    @Override
    public void onUpdateViews(GameBean model, int position) {
        super.onUpdateViews(model, position);
        mIconView.setImageURI(model.icon);
        mNameView.setText(model.name);
        mIntroduceView.setText(model.introduce);
        // The subclass decides whether this row shows a divider line.
        mLineView.setVisibility(isShowLine() ? View.VISIBLE : View.GONE);
        showStatus(model);
    }

    private void showStatus(GameBean bean) {
        // Status 1 shows only the bar at the stored downloadProgress. Every other status shows
        // only the button.
        if (bean.status == 1) {
            mButtonView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(bean.downloadProgress);
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        mButtonView.setVisibility(View.VISIBLE);
        switch (bean.status) {
            case 2:
                mButtonView.setText(R.string.go_on);
                break;
            case 3:
                mButtonView.setText(R.string.game_install);
                break;
            case 4:
                mButtonView.setText(R.string.pet_text_1219);
                break;
            case 5:
                mButtonView.setText(R.string.game_play);
                break;
            // Status 0 and any unknown value get the download label.
            default:
                mButtonView.setText(R.string.pet_text_494);
                break;
        }
    }

    /**
     * Shows download progress in percent.
     */
    public void updateProgress(int progress) {
        if (model != null) {
            model.downloadProgress = progress;
            // Marking the bean as downloading keeps the bar in place when the list redraws this
            // row.
            model.status = 1;
        }
        // The views are switched even with no model, so the bar shows what was passed.
        mButtonView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(progress);
    }

    public abstract boolean isShowLine();

    public abstract void onClickDownloadButton(GameBean bean);

    public abstract void onClickProgressBar(GameBean bean);
}
