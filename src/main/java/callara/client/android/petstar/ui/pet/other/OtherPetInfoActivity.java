/*
 * Shows a read-only profile of another user's pet, built from a GetPetDetailBean passed in through
 * the intent. The launch helper puts the bean under the "petDetail" key and onSafeCreate reads it
 * back, closing the screen at once if it is missing. Only after that does it inflate the layout,
 * look up the views and install the notice-list click handler in initView, then fill the fields in
 * bindData. Each detail row is shown or hidden on its own, according to whether its value is
 * present.
 */
package callara.client.android.petstar.ui.pet.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.java.UriUtils;

public class OtherPetInfoActivity extends PetstarActivity {
    public View ageLayout;
    public View noticeLayout;
    public View arriveLayout;
    public View weightLayout;
    public View genderLayout;
    public View breedLayout;
    public View foodLayout;
    public View noticeBottomLayout;

    public TextView age;
    public TextView arrive;
    public TextView weight;
    public TextView gender;
    public TextView breed;
    public TextView food;
    public TextView noticeBottom;
    public FrescoImageView petFoodIcon;

    private GetPetDetailBean mPetDetailBean;
    private TitleBar mTitleBar;
    public SimpleListView mNoticeListView;
    /**
     * Static entry point; the extra key must stay identical to the one onSafeCreate reads, or the
     * screen would find no bean and close immediately.
     */
    public static void launch(Activity activity ,GetPetDetailBean getPetDetailBean){
        Intent intent = new Intent(activity,OtherPetInfoActivity.class);
        intent.putExtra("petDetail",getPetDetailBean);
        activity.startActivity(intent);
    }
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The bean comes back from the intent as a Serializable and must be cast; a missing extra
        // yields null.
        mPetDetailBean = (GetPetDetailBean) getIntent().getSerializableExtra("petDetail");
        if (mPetDetailBean==null){
            // Returning before setContentView matters: initTitleBar and the click handler both
            // dereference mPetDetailBean, so continuing with null would crash.
            finish();
            return;
        }
        setContentView(R.layout.pet_info_item);
        initView();
        bindData(mPetDetailBean);
    }
    /**
     * Requires mPetDetailBean to be set already, since the title text is the pet's name; the back
     * button simply finishes the activity.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setTitleView(mPetDetailBean.pet.name);
    }
    /**
     * Must run after setContentView, because every lookup here searches the inflated pet_info_item
     * layout.
     */
    void initView() {
        initTitleBar();
        ageLayout = findViewById(R.id.age_layout);
        arriveLayout = findViewById(R.id.arrive_layout);
        weightLayout = findViewById(R.id.weight_layout);
        genderLayout = findViewById(R.id.gender_layout);
        breedLayout = findViewById(R.id.breed_layout);
        foodLayout = findViewById(R.id.food_layout);
        noticeLayout = findViewById(R.id.notice_layout);
        noticeBottomLayout = findViewById(R.id.notice_bottom);
        age = (TextView) findViewById(R.id.age);
        arrive = (TextView) findViewById(R.id.arrive);
        weight = (TextView) findViewById(R.id.weight);
        gender = (TextView) findViewById(R.id.gender);
        breed = (TextView) findViewById(R.id.breed);
        food = (TextView) findViewById(R.id.food);
        noticeBottom = (TextView) findViewById(R.id.text);
        petFoodIcon = (FrescoImageView) findViewById(R.id.pet_food_icon);
        mNoticeListView = (SimpleListView) findViewById(R.id.alarm_list);
        mNoticeListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object item, View view, int position) {
                // The instanceof test also rejects null, so only PetNoticeBean rows open a notice;
                // other row types are ignored.
                if (item != null && item instanceof PetNoticeBean) {
                    PetNoticeBean bean = (PetNoticeBean) item;
                    // The notice screen gets the notice type, this pet's id and the notice's next
                    // time, so it can show that specific reminder.
                    DisplayNoticeActivity.launch(getContext(), bean.type, mPetDetailBean.pet.id, bean.nextTime);
                }
            }
        });
    }
    /**
     * Safe to call again with another bean for most rows, because they are set back to VISIBLE or
     * GONE explicitly rather than only hidden.
     */
    public void bindData(final GetPetDetailBean getPetDetailBean) {
        if (getPetDetailBean != null && getPetDetailBean.pet != null) {
            // A birthday of 0 is treated as unknown, so the age row is removed instead of showing
            // an age computed from zero.
            if (getPetDetailBean.pet.birthday != 0) {
                ageLayout.setVisibility(View.VISIBLE);
                age.setText(PetTimeUtils.getPetAge(getPetDetailBean.pet.birthday));
            } else {
                ageLayout.setVisibility(View.GONE);
            }

            long goHomeTime = getPetDetailBean.pet.goHomeTime;
            if (goHomeTime != 0) {
                arriveLayout.setVisibility(View.VISIBLE);
                int mCurrentYear = TimeUtils.getYear(goHomeTime);
                int mCurrentMonth = TimeUtils.getMonth(goHomeTime);
                int mCurrentDay = TimeUtils.getDay(goHomeTime);
                // The parts are joined without zero padding; for example, year 2021, month 5 and
                // day 9 produce "2021-5-9".
                arrive.setText(mCurrentYear + "-" + (mCurrentMonth) + "-" + mCurrentDay);
            } else {
                arriveLayout.setVisibility(View.GONE);
            }

            gender.setText(getPetDetailBean.pet.isBoy() ? "GG" : "MM");
            // The sterilization icon is added only when the breed supports sterilization and the
            // pet's sterilization value equals 2; otherwise the gender text's drawable is left
            // untouched.
            if (getPetDetailBean.pet.breed.hasSterilization() && getPetDetailBean.pet.sterilization == 2) {
                ViewUtils.setLeftDrawable(gender, R.drawable.sterilization_icon);
            }

            breed.setText(getPetDetailBean.pet.breed.name);

            // Zero or negative weight hides the row; a positive value is shown with "kg" appended
            // directly, e.g. 4.5 becomes "4.5kg".
            if (getPetDetailBean.weight > 0) {
                weightLayout.setVisibility(View.VISIBLE);
                weight.setText(getPetDetailBean.weight + "kg");
            } else {
                weightLayout.setVisibility(View.GONE);
            }

            if (getPetDetailBean.food != null) {
                food.setText(getPetDetailBean.food.name);
                // The icon key is turned into a small-size picture URL and parsed into a Uri for
                // the Fresco view.
                petFoodIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getS60PicUrl(getPetDetailBean.food.icon)));
            }
            if (getPetDetailBean.food==null){
                foodLayout.setVisibility(View.GONE);
            }
            // Runs whether or not food is present, clearing any compound drawables on the food
            // text.
            food.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
