/*
 * Lists the twelve sign names as a single-choice list and checks the login account's current sign.
 * A tap sends the chosen value through UserController.updateHoroscope only when it differs from
 * the stored one, then closes without waiting. The names are resolved from sHoroscopeStr in
 * onSafeCreate, so the array order decides both what is shown and what is saved.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

/**
 * Lets the user pick a star sign. The stored value is the index in sHoroscopeStr plus one
 * (1 Aries ... 12 Pisces), 0 being unset.
 */
public class EditHoroscopeActivity extends PetstarActivity {

    /**
     * The order is meaningful: index plus one is the value sent to the server.
     */
    public static final int[] sHoroscopeStr = new int[]{R.string.horoscope_1, R.string.horoscope_2,
            R.string.horoscope_3, R.string.horoscope_4, R.string.horoscope_5, R.string.horoscope_6,
            R.string.horoscope_7, R.string.horoscope_8, R.string.horoscope_9, R.string.horoscope_10,
            R.string.horoscope_11, R.string.horoscope_12};

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditHoroscopeActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_horoscope);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.edit_horoscope_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // Each resource id becomes its text, so list position i always equals array index i.
        String[] names = new String[sHoroscopeStr.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = PetStringUtil.getString(sHoroscopeStr[i]);
        }
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        // Converts the stored value to a list position. Stored 3 checks row 2; stored 0 (unset)
        // gives -1 and nothing is checked; a value above 12 also checks nothing.
        int current = getLoginAccount().getHoroscope() - 1;
        if (current >= 0 && current < names.length) {
            listView.setItemChecked(current, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the position back to the stored value, so tapping row 0 saves 1 and row
                // 11 saves 12.
                save(position + 1);
            }
        });
    }

    /**
     * Choosing the sign already stored sends no request. On either path the screen finishes at
     * once, and a later failure shows only a toast with the error detail.
     */
    private void save(int horoscope) {
        if (horoscope != getLoginAccount().getHoroscope()) {
            registController(UserController.getInstance().updateHoroscope(getLoginAccount(), horoscope, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }));
        }
        finish();
    }
}
