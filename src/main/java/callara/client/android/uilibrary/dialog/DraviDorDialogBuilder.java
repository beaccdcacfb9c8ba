/*
 * MaterialDialog builder that starts with the light theme; later builder calls can still change
 * the theme or any other option.
 */
package callara.client.android.uilibrary.dialog;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

/**
 * The app's dialog builder: a MaterialDialog builder in the light theme.
 */
public class DraviDorDialogBuilder extends MaterialDialog.Builder {

    public DraviDorDialogBuilder(Context context) {
        super(context);
        theme(Theme.LIGHT);
    }
}
