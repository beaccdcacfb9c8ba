/*
 * Drives the media picker screens under Robolectric. Test images are JPEGs written to the app's
 * external files directory and listed through MediaStoreProvider, a content provider registered
 * under MediaStore.AUTHORITY whose one in-memory table answers the gallery's queries. Each gallery
 * test creates the provider before adding rows, because add writes into the static database that
 * onCreate makes; openEditModeWithOlderChosen bundles that setup for the edit-mode tests. Results
 * are read from the shadow activity's started or result intent. Badge state is read through fill,
 * and grid contents through the grid's CommonRcvAdapter.
 */
package callara.client.android.petstar.ui.media.picker;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.entity.Media;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.petstar.ui.media.gallery.PreviewImagesActivity;
import callara.client.android.petstar.ui.media.photo.inside.PhotoPrettifyActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The gallery page of the picker lists the images of the MediaStore (ResourceController.getAllPhoto),
 * a tap picks one, and "go on" hands the picked image on to the prettify screen; the preview of
 * picked photos chooses one and hands it back.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerJobTest {

    /**
     * Shows that small files are filtered out, that the rest are ordered newest first, and that a
     * single pick is passed on to the prettify screen.
     */
    @Test
    public void galleryListsMediaStoreImagesAndHandsThePickOnToPrettify() throws Exception {
        // Creating the provider runs onCreate, which makes a fresh empty table, so the add calls
        // below must come after it.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        File older = image("older.jpg", 1000);
        File newer = image("newer.jpg", 2000);
        // a file of 2048 bytes or less is left out of the gallery
        MediaStoreProvider.add(image("tiny.jpg", 3000), 1000, 3000);
        MediaStoreProvider.add(older, 50000, 1000);
        // newer has time 2000 and older 1000, so newest-first order puts newer at index 0, as
        // asserted below.
        MediaStoreProvider.add(newer, 50000, 2000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPickerActivity.class)
                .putExtra("launchType", 2).putExtra("isSingleMode", false).putExtra("maxPickerCount", 9);
        // setup() runs create, start and resume; the gallery then loads on its own, hence the wait
        // that follows.
        final MediaPickerActivity activity = Robolectric.buildActivity(MediaPickerActivity.class, intent).setup().get();
        AppTestRig.until("gallery filled", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                RecyclerView grid = (RecyclerView) activity.findViewById(R.id.grid);
                // A data count of exactly 2 shows that both large images are listed and that
                // tiny.jpg is excluded.
                return grid != null && adapter(grid).getDataCount() == 2;
            }
        });
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.grid);
        // the album's name from the start, the cropper and the grid on the screen
        assertTrue(AppTestRig.shows(activity, "All photos"));
        // Positive heights mean the cropper and the grid were both laid out with room on screen.
        assertTrue(grid.getHeight() > 0 && activity.findViewById(R.id.cropper_view).getHeight() > 0);
        List<Media> medias = adapter(grid).getData();
        assertEquals(newer.getPath(), medias.get(0).path);
        assertEquals(older.getPath(), medias.get(1).path);

        // tap the newest image, then "go on"
        assertTrue(grid.getChildCount() > 0);
        // Taps the first grid cell, which holds the newest image per the order just checked.
        grid.getChildAt(0).performClick();
        // A short idle lets the click's work finish before the badges are read.
        AppTestRig.idleFor(300);
        // the picked image wears its number on a dark disc; the other one an empty see-through ring
        TextView pickedBadge = (TextView) grid.getChildAt(0).findViewById(R.id.position);
        TextView otherBadge = (TextView) grid.getChildAt(1).findViewById(R.id.position);
        assertEquals("1", pickedBadge.getText().toString());
        // The picked badge's fill has a luminance below 0.3 (dark); the unpicked one has an alpha
        // below 0x80, that is, under half opaque.
        assertTrue(Color.luminance(fill(pickedBadge)) < 0.3f && Color.alpha(fill(otherBadge)) < 0x80);
        AppTestRig.clickText(activity, "Continue");
        // peekNextStartedActivity leaves the intent in place, so polling does not consume it;
        // getNextStartedActivity then takes it for the checks.
        AppTestRig.until("prettify started", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
                return next != null && PhotoPrettifyActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // The picked list travels as a Serializable extra named datas; the unchecked cast relies
        // on it being a List of ChoiceMedia.
        List<GalleryFragment.ChoiceMedia> picked = (List<GalleryFragment.ChoiceMedia>) next.getSerializableExtra("datas");
        assertEquals(1, picked.size());
        assertEquals(newer.getPath(), picked.get(0).media.path);
        // the cropped copy the prettify screen edits
        assertTrue(new File(Uri.parse(picked.get(0).croppedUri).getPath()).length() > 0);
    }

    /**
     * Checks that the pick numbers close up after the first of three picks is cleared.
     */
    @Test
    public void unpickingTheFirstOfThreePhotosRenumbersTheOthers() throws Exception {
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        for (int i = 0; i < 3; i++) {
            // Three files with distinct colours and times 1000, 1001 and 1002, each at 50000
            // bytes, above the small-file filter.
            MediaStoreProvider.add(image("pick" + i + ".jpg", 1000 + i), 50000, 1000 + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiMediaSelectorActivity.class)
                .putExtra(MultiMediaSelectorActivity.EXTRA_SELECT_MODE, MultiMediaSelectorActivity.MODE_MULTI)
                .putExtra(MultiMediaSelectorActivity.EXTRA_SELECT_COUNT, 9);
        final MultiMediaSelectorActivity activity = Robolectric.buildActivity(MultiMediaSelectorActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.grid);
        AppTestRig.until("three photos", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Waits on laid-out children rather than on data, because the clicks below address
                // grid children by index.
                return grid.getChildCount() == 3;
            }
        });
        // pick all three in order, then unpick the first: the others become 1 and 2
        for (int i : new int[] {0, 1, 2, 0}) {
            grid.getChildAt(i).findViewById(R.id.checkmark).performClick();
            AppTestRig.idleFor(100);
        }
        // An unpicked checkmark shows an empty string, not a number.
        assertEquals("", ((TextView) grid.getChildAt(0).findViewById(R.id.checkmark)).getText().toString());
        assertEquals("1", ((TextView) grid.getChildAt(1).findViewById(R.id.checkmark)).getText().toString());
        assertEquals("2", ((TextView) grid.getChildAt(2).findViewById(R.id.checkmark)).getText().toString());
    }

    /**
     * Checks that numbering continues from the photo chosen before the album switch instead of
     * restarting at 1.
     */
    @Test
    public void aPhotoPickedAfterSwitchingAlbumsWearsTheNextNumber() throws Exception {
        // the prettify screen's "add" opens the picker with the older photo already chosen
        final MediaPickerActivity activity = openEditModeWithOlderChosen(image("older.jpg", 1000), image("newer.jpg", 2000));
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.grid);
        // the user switches to the recent photos, then picks the newer one
        activity.findViewById(R.id.gallery_switcher).performClick();
        // clickText returns whether it found and clicked the text; the album list is searched
        // inside the choice view only.
        assertTrue(AppTestRig.clickText(activity.findViewById(R.id.photo_gallery_choice_view), "Recent"));
        AppTestRig.idleFor(500);
        grid.getChildAt(0).performClick();
        AppTestRig.idleFor(500);
        // The older photo came in already chosen as 1, so the newer one, picked after the switch,
        // must be numbered 2.
        assertEquals("2", ((TextView) grid.getChildAt(0).findViewById(R.id.position)).getText().toString());
    }

    @Test
    public void aCameraPhotoInEditModeJoinsThePhotosPickedInTheGallery() throws Exception {
        File older = image("older.jpg", 1000);
        File newer = image("newer.jpg", 2000);
        final MediaPickerActivity activity = openEditModeWithOlderChosen(older, newer);
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.grid);
        // the user picks the newer photo too, then takes one with the camera
        grid.getChildAt(0).performClick();
        AppTestRig.until("the newer photo picked", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // The newer photo gets number 2 because the older one arrives chosen as 1.
                return "2".equals(((TextView) grid.getChildAt(0).findViewById(R.id.position)).getText().toString());
            }
        });
        // The camera cannot take a photo here, so the test reaches the camera fragment's listener
        // through its fields and hands it a 40x30 bitmap as a finished shot.
        Object camera = AppTestRig.fieldOf(activity, "mCameraFragment");
        ((CameraFragment.CameraFragmentListener) AppTestRig.fieldOf(camera, "mCameraFragmentListener"))
                .onCreateImageComplete(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        AppTestRig.until("the picker to finish", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // The picker finishes on its own once the camera photo is added, so the wait is on
                // isFinishing.
                return activity.isFinishing();
            }
        });
        List<GalleryFragment.ChoiceMedia> picked = (List<GalleryFragment.ChoiceMedia>)
                Shadows.shadowOf(activity).getResultIntent().getSerializableExtra("datas");
        // Three entries: the pre-chosen older photo, the newer gallery pick, then the camera
        // photo, in that order.
        assertEquals(3, picked.size());
        assertEquals(older.getPath(), picked.get(0).media.path);
        assertEquals(newer.getPath(), picked.get(1).media.path);
        // the photo itself, not cropped again
        assertEquals(Uri.fromFile(new File(picked.get(2).media.path)).toString(), picked.get(2).croppedUri);
    }

    /** Opens the picker in edit mode over the two photos, the older one already chosen, once the gallery shows them. */
    private static MediaPickerActivity openEditModeWithOlderChosen(File older, File newer) throws Exception {
        // Each caller starts with a fresh provider table, so the two rows added here are the only
        // ones.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        MediaStoreProvider.add(older, 50000, 1000);
        MediaStoreProvider.add(newer, 50000, 2000);
        LinkedList<GalleryFragment.ChoiceMedia> chosen = new LinkedList<GalleryFragment.ChoiceMedia>();
        // The older photo comes in as a ChoiceMedia already numbered 1, the state the prettify
        // screen passes back to the picker.
        chosen.add(new GalleryFragment.ChoiceMedia(new Media(older.getPath(), older.getPath(), "camera", 1000L), 1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPickerActivity.class).putExtra("launchType", 3)
                .putExtra("isSingleMode", false).putExtra("maxPickerCount", 9).putExtra("onlyPhoto", true).putExtra("datas", chosen);
        MediaPickerActivity activity = Robolectric.buildActivity(MediaPickerActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.grid);
        AppTestRig.until("gallery filled", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // Waits for both rows and at least one laid-out child, since callers click grid
                // child 0 right away.
                return adapter(grid).getDataCount() == 2 && grid.getChildCount() > 0;
            }
        });
        return activity;
    }

    /**
     * Checks that Choose in the preview adds the current photo and that Done hands back just the
     * chosen ones.
     */
    @Test
    public void previewOfPickedPhotosChoosesOneAndHandsItBack() throws Exception {
        ArrayList<Media> medias = new ArrayList<Media>();
        for (String name : new String[] {"first.jpg", "second.jpg"}) {
            File file = image(name, 1500);
            medias.add(new Media(file.getPath(), file.getPath(), "camera", 1L));
        }
        // The images extra lists both photos and the selected extra is empty, so the count starts
        // at 0 and the cap of 9 comes from EXTRA_SELECT_COUNT.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewImagesActivity.class)
                .putExtra(PreviewImagesActivity.IMAGES, medias).putExtra(PreviewImagesActivity.SELECT_IMAGES, new ArrayList<Media>())
                .putExtra(PreviewImagesActivity.EXTRA_SELECT_COUNT, 9);
        final PreviewImagesActivity preview = Robolectric.buildActivity(PreviewImagesActivity.class, intent).setup().get();
        AppTestRig.idleFor(300);
        View screen = preview.getWindow().getDecorView();
        assertFalse(preview.isFinishing());
        // The preview starts at the first of two photos, shown as 1/2.
        assertTrue(AppTestRig.shows(screen, "1/2"));
        assertTrue(AppTestRig.shows(screen, "Done (0/9)"));

        // Choose acts on the photo on screen, the first one, and the Done label's count goes from
        // 0/9 to 1/9.
        assertTrue(AppTestRig.clickText(screen, "Choose"));
        assertTrue(AppTestRig.shows(screen, "Done (1/9)"));
        assertTrue(AppTestRig.clickText(screen, "Done (1/9)"));
        assertTrue(preview.isFinishing());
        // The result is read as a Media array from EXTRA_RESULT; it must hold exactly the first
        // photo.
        Media[] picked = (Media[]) Shadows.shadowOf(preview).getResultIntent().getSerializableExtra(PreviewImagesActivity.EXTRA_RESULT);
        assertEquals(1, picked.length);
        assertEquals(medias.get(0).path, picked[0].path);
    }

    /**
     * Checks that the Local video entry hides when a take starts and comes back when the screen
     * returns with no take left.
     */
    @Test
    public void localVideoComesBackWhenNoTakeIsLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera, audio and storage permissions are granted first, so the video mode's permission
        // checks pass.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // ShadowCamera then reports one back-facing camera for the camera fragment to open.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        try {
            Intent intent = new Intent(app, MediaPickerActivity.class)
                    .putExtra("launchType", 1).putExtra("isSingleMode", false).putExtra("maxPickerCount", 9);
            ActivityController<MediaPickerActivity> controller = Robolectric.buildActivity(MediaPickerActivity.class, intent).setup();
            MediaPickerActivity activity = controller.get();
            // Switching to the Video tab must show the Local video entry before any take.
            AppTestRig.clickText(activity, "Video");
            AppTestRig.untilText(activity, "Local video");

            // a take starts: the camera can't record here, so the test does to the controls what the start of one does
            Object camera = AppTestRig.fieldOf(activity, "mCameraFragment");
            ((CameraVideoControllFragment) AppTestRig.fieldOf(camera, "mCameraVideoControllFragment")).hideOptionLayout();
            assertFalse(AppTestRig.texts(activity).contains("Local video"));
            // the editor opens, and back on the camera no take is left
            controller.pause().stop().restart().resume();
            AppTestRig.untilText(activity, "Local video");
        } finally {
            // ShadowCamera's camera list is static, so it is cleared in finally to keep the added
            // camera out of later tests even when an assertion fails.
            ShadowCamera.clearCameraInfo();
        }
    }

    private static int fill(View badge) {
        // Assumes the badge background is a GradientDrawable and returns the default colour of its
        // fill.
        return ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor();
    }

    private static CommonRcvAdapter<Media> adapter(RecyclerView grid) {
        // Unchecked cast; the tests rely on the grid adapter being a CommonRcvAdapter of Media.
        return (CommonRcvAdapter<Media>) grid.getAdapter();
    }

    /**
     * Writes a 400x300 JPEG whose pixels depend on the given colour, so files with different
     * colours hold different data.
     */
    private static File image(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                // Each pixel gets colour*(x+1)*(y+1); the largest value used, 3000*400*300 =
                // 360,000,000, stays below the int maximum.
                image.setRGB(x, y, color * (x + 1) * (y + 1));
            }
        }
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** The MediaStore's images table, as the system's media provider answers it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so that the static add can reach the table made by whichever provider instance
         * was created last.
         */
        private static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) makes an in-memory database, so each created provider
            // starts with an empty table.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, date_modified INTEGER,"
                    + " mime_type TEXT, orientation INTEGER, _size INTEGER, date_added INTEGER)");
            return true;
        }

        /**
         * Only images are stored, all as image/jpeg with orientation 0, and the one time value is
         * used for both date columns.
         */
        static void add(File file, long size, long modified) {
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            values.put("_display_name", file.getName());
            values.put("date_modified", modified);
            values.put("mime_type", "image/jpeg");
            values.put("orientation", 0);
            values.put("_size", size);
            values.put("date_added", modified);
            db.insert("images", null, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The URI is ignored: any query to this authority reads the images table, with the
            // caller's projection, selection and sort order passed through.
            return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes through the resolver do nothing; rows are added only through add.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
