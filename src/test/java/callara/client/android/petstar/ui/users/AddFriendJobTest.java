/*
 * Tests finding people through AddFriendActivity and its invite screens. Each test sets up users
 * and logins directly on the server, launches a screen and polls until the server's answer is
 * drawn. It then checks the rows' text and, for a follow, the server's follow record. A
 * ContentProvider registered under the contacts authority supplies the phone's address book. The
 * last test decodes the QR image drawn on the user's card with ZXing and reads the link's query
 * parameters.
 */
package callara.client.android.petstar.ui.users;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import callara.client.android.library.account.Account;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.AppTestRig;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.petstar.ui.setting.invite.InviteContactFriendActivity;
import callara.client.android.petstar.ui.setting.invite.InviteSinaFriendActivity;
import replacement.server.Accounts;
import replacement.server.Social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Find, follow and invite people (AddFriendActivity, InviteContactFriendActivity). */
@RunWith(RobolectricTestRunner.class)
public class AddFriendJobTest {

    @Rule
    public final AppTestRig rig = new AppTestRig();

    /**
     * Uid of the finder account registered in setUp, used to check the server's follow record and
     * the QR link.
     */
    private long me;

    @Before
    public void setUp() throws Exception {
        me = rig.register("finder@pets.example", "Finder").getUid();
    }

    @Test
    public void recommendedUserIsFollowedFromTheList() throws Exception {
        // rig.user creates another account on the server, which the test expects among the
        // recommended users.
        final long bella = rig.user("Bella");
        AddFriendActivity activity = rig.launch(AddFriendActivity.class, null);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        AppTestRig.until("Bella in the recommended list", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                return row(list, "Bella") != null;
            }
        });

        // The follow button is looked for only inside Bella's row, so a button in another row
        // cannot be clicked by mistake.
        assertTrue(AppTestRig.clickText(row(list, "Bella"), PetStringUtil.getString(R.string.pet_text_300)));
        // Both must hold at once: the server records the follow, and the row's button text changes
        // to pet_text_346.
        AppTestRig.until("the follow to reach the server and the row", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                View shown = row(list, "Bella");
                return Social.of(rig.server).follows(me, bella) && shown != null
                        && ((TextView) shown.findViewById(R.id.isAttention)).getText().toString().contains(PetStringUtil.getString(R.string.pet_text_346));
            }
        });
        // The row is looked up again after the wait, because the RecyclerView may have rebound or
        // replaced the view found earlier.
        TextView button = (TextView) row(list, "Bella").findViewById(R.id.isAttention);
        assertTrue(button.getText().toString().contains(PetStringUtil.getString(R.string.pet_text_346)));
    }

    @Test
    public void phoneContactsSplitIntoMembersAndPeopleToInvite() throws Exception {
        // Bob is a member whose phone login is 13911112222 in country 86.
        Accounts.User bob = rig.server.accounts().newUser();
        bob.nickName = "Bob on Petstar";
        rig.server.accounts().addLogin(Accounts.key(Accounts.TYPE_PHONE, "13911112222", "86"), bob.uid,
                Accounts.TYPE_PHONE, "13911112222");
        // Registers the Contacts provider under ContactsContract.AUTHORITY, so the activity's
        // contact queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // An empty list of already uploaded contacts is saved before launch.
        SystemPreferencesStore.getInstance().saveUploadedPhoneContact(BaseApplication.app, new java.util.LinkedList<String>());

        final InviteContactFriendActivity activity = rig.launch(InviteContactFriendActivity.class, null);
        AppTestRig.until("both contacts listed", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                List<String> texts = AppTestRig.texts(activity);
                return texts.contains("Bob on Petstar") && texts.contains("Carl Wu");
            }
        });
        // The texts list follows screen order: header pet_text_663, Bob's server nickname, header
        // pet_text_361, then Carl. The address-book number "+86 139-1111-2222" must be matched to
        // 13911112222, while "138 3333 4444" matches no member.
        List<String> texts = AppTestRig.texts(activity);
        // the member is listed under the first header, the other contact under the second
        assertTrue(texts.indexOf(PetStringUtil.getString(R.string.pet_text_663)) < texts.indexOf("Bob on Petstar"));
        assertTrue(texts.indexOf("Bob on Petstar") < texts.indexOf(PetStringUtil.getString(R.string.pet_text_361)));
        assertTrue(texts.indexOf(PetStringUtil.getString(R.string.pet_text_361)) < texts.indexOf("Carl Wu"));
        // The member is shown by his server nickname, never by the address-book name "Bob".
        assertFalse(texts.contains("Bob"));
    }

    @Test
    public void weiboFriendsListTheWeiboUsers() throws Exception {
        Accounts.User wes = rig.server.accounts().newUser();
        wes.nickName = "Wes on Weibo";
        // Wes is a member with a Weibo login of id 5001001, and his nickname must appear on the
        // Weibo friends screen.
        rig.server.accounts().addLogin(Accounts.key(Account.LOGIN_TYPE_WEIBO, "5001001", null), wes.uid,
                Account.LOGIN_TYPE_WEIBO, "5001001");
        AddFriendActivity friends = rig.launch(AddFriendActivity.class, null);
        AppTestRig.click(friends, R.id.weibo);
        InviteSinaFriendActivity weibo = rig.launch(InviteSinaFriendActivity.class, AppTestRig.nextIntent(friends));
        AppTestRig.untilText(weibo, "Wes on Weibo");
    }

    /**
     * Searches only the rows attached to the list right now and returns the first whose nickname
     * matches exactly; a row scrolled off screen, like a missing name, gives null.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView nickname = (TextView) row.findViewById(R.id.nickname);
            if (nickname != null && name.equals(nickname.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The phone's address book: Bob, whose number is a member's, and Carl, who is not. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Phone URIs answer with a single NUMBER column. The contact is told apart only by the
            // selection's ending, "=1" for Bob and "=2" for Carl, and any other selection gives an
            // empty cursor.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if (selection.endsWith("=1")) {
                    phones.addRow(new Object[]{"+86 139-1111-2222"});
                } else if (selection.endsWith("=2")) {
                    phones.addRow(new Object[]{"138 3333 4444"});
                }
                return phones;
            }
            // Every other URI returns both contacts, ids 1 and 2, with their display names.
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            contacts.addRow(new Object[]{1L, "Bob"});
            contacts.addRow(new Object[]{2L, "Carl Wu"});
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    @Test
    public void myQrCardCarriesMyShareCode() throws Exception {
        // the main screen fetches my own info once
        rig.launch(MainActivity.class, null);
        AppTestRig.until("my share code", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // The share code arrives with my info, so a null or empty code keeps the poll
                // waiting.
                return rig.account().getCode() != null && rig.account().getCode().length() > 0;
            }
        });
        // my card, from my profile's QR row
        AccountInfoActivity profile = rig.launch(AccountInfoActivity.class, null);
        profile.findViewById(R.id.qrcode_layout).performClick();
        // The card activity is launched with the intent the profile's QR row started.
        final QRcodeActivity card = rig.launch(QRcodeActivity.class, Shadows.shadowOf(profile).getNextStartedActivity());
        final ImageView qr = (ImageView) card.findViewById(R.id.qrcode);
        AppTestRig.until("the QR code drawn", new AppTestRig.Check() {
            @Override
            public boolean ok() {
                // The code is drawn asynchronously, so the poll waits until the image view holds a
                // BitmapDrawable.
                return qr.getDrawable() instanceof BitmapDrawable;
            }
        });
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the ARGB pixels row by row, with a stride equal to the bitmap width, into one
        // array for ZXing's luminance source.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
                        bitmap.getWidth(), bitmap.getHeight(), pixels))),
                // the card's bitmap holds the code alone on white
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The decoded text is a link whose uid and code query parameters must be my uid and my
        // share code.
        Uri link = Uri.parse(text);
        assertEquals(String.valueOf(me), link.getQueryParameter("uid"));
        assertEquals(rig.account().getCode(), link.getQueryParameter("code"));
    }
}
