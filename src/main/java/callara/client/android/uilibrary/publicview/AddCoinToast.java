/*
 * Builds a new toast view in code on every call and shows it briefly in the middle of the screen.
 * The toast is a rounded, translucent black box holding a coin icon, an optional white message and
 * the score in yellow. It draws on the application context held in BaseApplication.app, so it
 * needs no activity, and it silently does nothing while that field is null.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

/**
 * Toast shown in the middle of the screen when the user earns coins: a coin icon, the server's
 * message and the coins earned as "+score".
 */
public class AddCoinToast {

    /**
     * The score is printed with a leading plus sign, so score 20 appears as "+20".
     */
    public void show(String message, int score) {
        Context context = BaseApplication.app;
        if (context == null) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Paddings, radii and sizes are given in dp and converted to pixels for the screen
        // density, so the toast looks the same on every display.
        int padding = ScreenUtils.dp2px(context, 12);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB colour: alpha 0xCC (about 80% opaque) over black, so the screen behind shows
        // faintly through.
        background.setColor(0xCC000000);
        background.setCornerRadius(ScreenUtils.dp2px(context, 8));
        layout.setBackground(background);

        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.train_coin_icon);
        int iconSize = ScreenUtils.dp2px(context, 24);
        layout.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        // A null or empty message leaves out the text view entirely, so the toast shows only the
        // icon and the score.
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(context);
            messageView.setTextColor(0xFFFFFFFF);
            messageView.setTextSize(14);
            messageView.setText(message);
            messageView.setPadding(ScreenUtils.dp2px(context, 8), 0, 0, 0);
            layout.addView(messageView);
        }

        TextView scoreView = new TextView(context);
        scoreView.setTextColor(0xFFFFD740);
        scoreView.setTextSize(16);
        scoreView.setText("+" + score);
        scoreView.setPadding(ScreenUtils.dp2px(context, 8), 0, 0, 0);
        layout.addView(scoreView);

        // A Toast built with the plain constructor needs a view set on it before show; the centre
        // gravity with zero offsets ignores the default bottom position.
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
