/*
 * Exercises the add-pet form and the my-pets list against the rig's server. The main test hands a
 * photo straight to onPickerImage and types a name. It answers the breed screen's result through
 * the shadow, takes today's date from the birthday picker and submits. It then checks the stored
 * pet, the result intent and the account's pet list. Other tests cover refusing a future birthday
 * with a toast and refusing a form without a photo. They also check the breed tag's size and
 * colours by drawing it to a bitmap, and follow the list's Add pet row into the form.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.utils.TimeUtils;
import replacement.server.Pets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Adding a pet (AddPetActivity): photo upload, then /pet/add; the account's pets follow. A birthday in the future is refused. */
@RunWith(RobolectricTestRunner.class)
public class AddPetJobTest {

    /**
     * A fresh rig for each test method, so each starts with a newly registered account.
     */
    @Rule
    public final AppTestRig rig = new AppTestRig();

    /**
     * Uid of the registered owner, whose pets are read from the server.
     */
    private long uid;

    @Before
    public void setUp() throws Exception {
        uid = rig.register("addpet@pets.example", "Owner").getUid();
    }

    @Test
    public void filledFormAddsThePetOnTheServerAndReturnsIt() throws Exception {
        final AddPetActivity add = rig.launch(AddPetActivity.class, null);
        // Bypasses the image picker by handing a local file's Uri directly to the activity's
        // callback.
        add.onPickerImage(Uri.fromFile(AppTestRig.photo()));
        ((EditText) add.findViewById(R.id.petname_edit)).setText("Biscuit");

        View screen = add.getWindow().getDecorView();
        assertTrue(AppTestRig.clickText(screen, "Breed"));
        // The breed row starts PetBreedChoiceOneActivity; the shadow keeps the intent so the test
        // can answer it.
        Intent choose = Shadows.shadowOf(add).getNextStartedActivity();
        assertEquals(PetBreedChoiceOneActivity.class.getName(), choose.getComponent().getClassName());
        PetBreedBean corgi = new PetBreedBean();
        corgi.id = 5;
        corgi.name = "Corgi";
        corgi.raceId = PetBreedBean.RACE_ID_DOG;
        // Delivers RESULT_OK with a breed bean under "result", as the choice screen would, and the
        // form then shows the breed's name.
        Shadows.shadowOf(add).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("result", corgi));
        AppTestRig.untilText(add, "Corgi");

        // the birthday picker opens on today; "done" takes it
        assertTrue(AppTestRig.clickText(screen, "Birthday"));
        PopupWindow picker = AppTestRig.latestPopup();
        // Lets posted main-looper work run for 200 ms so the picker is ready before done is
        // pressed.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        picker.getContentView().findViewById(R.id.done).performClick();
        // The neutered row is handled only if the layout has it; its picker is confirmed the same
        // way as the birthday picker.
        if (AppTestRig.find(screen, "Neutered") != null) {
            assertTrue(AppTestRig.clickText(screen, "Neutered"));
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            AppTestRig.latestPopup().getContentView().findViewById(R.id.done).performClick();
        }

        // Submitting should finish the activity once the server has accepted the pet, so
        // isFinishing is polled.
        assertTrue(AppTestRig.clickText(screen, "Done"));
        AppTestRig.until("the screen to close", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return add.isFinishing();
            }
        });

        List<Pets.Pet> pets = Pets.of(rig.server).petsOf(uid);
        assertEquals(1, pets.size());
        assertEquals("Biscuit", pets.get(0).name);
        assertEquals(5, pets.get(0).breedId);
        // Two days is 2 * 24 * 3600 * 1000 ms; a birthday of today's date is at most a day old, so
        // the margin holds at any hour.
        assertTrue(System.currentTimeMillis() - pets.get(0).birthday < 2 * 24 * 3600 * 1000L);
        // A non-empty icon shows that the photo was uploaded and linked to the pet.
        assertTrue(pets.get(0).icon.length() > 0);
        // The pet comes back in the result intent under RESULT_NAME with the server's id.
        PetBean returned = (PetBean) Shadows.shadowOf(add).getResultIntent().getSerializableExtra(AddPetActivity.RESULT_NAME);
        assertEquals(pets.get(0).id, returned.id);
        // The account's cached pets now include the new one.
        assertEquals(1, rig.account().getPets().size());
    }

    @Test
    public void aBirthdayInTheFutureIsRefused() throws Exception {
        AddPetActivity add = rig.launch(AddPetActivity.class, null);
        add.findViewById(R.id.birthday_layout).performClick();
        PopupWindow picker = AppTestRig.latestPopup();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // setSelectOptions takes indexes, so the year column's index is the year minus
        // ChoiceDayWindow.MIN_YEAR; the other two columns are set to index 0.
        int nextYear = TimeUtils.getYear(System.currentTimeMillis()) + 1;
        ((CharacterPickerView) picker.getContentView().findViewById(R.id.picker))
                .setSelectOptions(nextYear - ChoiceDayWindow.MIN_YEAR, 0, 0);
        picker.getContentView().findViewById(R.id.done).performClick();
        // The refusal shows as a toast, and the picker stays open so another date can be chosen.
        assertEquals("The date cannot be in the future", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
    }

    @Test
    public void myPetsShowTheBreedTagInTheBreedsColour() throws Exception {
        // The first dog breed in the server's list supplies the tag's name and colour.
        Pets.Breed breed = Pets.of(rig.server).breeds(Pets.RACE_DOG, false).get(0);
        rig.addPet("Biscuit", breed.id, "2020-5-1");
        MyPetListActivity pets = rig.launch(MyPetListActivity.class, null);
        AppTestRig.untilText(pets, "Biscuit");
        View tag = pets.findViewById(R.id.type);
        // the tag is wide enough for the breed's name at half its height
        Paint word = new Paint();
        // A paint at half the tag's height measures the breed name, and the tag must be at least
        // that wide.
        word.setTextSize(tag.getHeight() / 2f);
        assertTrue(tag.getWidth() >= word.measureText(breed.name));
        // drawn over its row, the tag shows the breed's colour, which reads against the tag's ground
        int colour = Color.parseColor(rig.account().getPets().get(0).breed.color);
        View row = tag;
        // Climbs from the tag to the nearest ancestor with a plain ColorDrawable background; that
        // colour is the ground the tag is drawn on.
        while (!(row.getBackground() instanceof ColorDrawable)) {
            row = (View) row.getParent();
        }
        // Paints the row colour first and then the tag over it, matching what appears on screen
        // under the tag.
        Bitmap seen = Bitmap.createBitmap(tag.getWidth(), tag.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(seen).drawColor(((ColorDrawable) row.getBackground()).getColor());
        tag.draw(new Canvas(seen));
        int[] pixels = new int[seen.getWidth() * seen.getHeight()];
        seen.getPixels(pixels, 0, seen.getWidth(), 0, 0, seen.getWidth(), seen.getHeight());
        boolean inColour = false;
        // At least one pixel must equal the breed colour exactly.
        for (int pixel : pixels) {
            inColour |= pixel == colour;
        }
        assertTrue(inColour);
        // The main colour of the composed bitmap is taken as the tag's ground, and the breed
        // colour must reach a contrast of 3 against it.
        int ground = AppTestRig.mainColour(new BitmapDrawable(pets.getResources(), seen));
        assertTrue(AppTestRig.contrast(colour, ground) >= 3);
        // the boy mark beside the name stands out from the white row and is far from the girl mark's colour
        int boy = AppTestRig.mainColour(((TextView) pets.findViewById(R.id.nickname)).getCompoundDrawables()[2]);
        int girl = AppTestRig.mainColour(pets.getDrawable(R.drawable.space_pet_sex_girl));
        assertTrue(AppTestRig.contrast(boy, Color.WHITE) >= 3);
        // The red channels must differ by at least 65.
        assertTrue(Math.abs(Color.red(boy) - Color.red(girl)) > 64);
    }

    @Test
    public void withoutAPhotoNothingIsSent() throws Exception {
        AddPetActivity add = rig.launch(AddPetActivity.class, null);
        ((EditText) add.findViewById(R.id.petname_edit)).setText("Biscuit");
        AppTestRig.clickText(add, "Done");
        // With no photo, submitting shows the pet_text_409 toast instead of sending.
        assertEquals(PetStringUtil.getString(R.string.pet_text_409), AppTestRig.toast());
        // Idling 300 ms gives any request time to go out before the screen and the server are
        // checked.
        AppTestRig.idleFor(300);
        assertFalse(add.isFinishing());
        assertTrue(Pets.of(rig.server).petsOf(uid).isEmpty());
    }
    @Test
    public void myPetsListEndsWithAddPetWhichOpensTheForm() throws Exception {
        rig.addPet("Mochi", 5, "2020-3-7");
        MyPetListActivity mine = rig.launch(MyPetListActivity.class, null);
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.pets_recycler_view);
        AppTestRig.untilListText(list, "Mochi");
        // The Add pet row is bound alongside the pet rows.
        AppTestRig.untilListText(list, "Add pet");
        assertTrue(AppTestRig.clickText(list, "Add pet"));
        // Tapping it starts AddPetActivity.
        assertEquals(AddPetActivity.class.getName(),
                Shadows.shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }
}
