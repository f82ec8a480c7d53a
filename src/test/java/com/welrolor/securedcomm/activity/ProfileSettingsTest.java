/*
 * Drives the profile, do not disturb, font size, contact sync, agency and settings screens of the
 * app under Robolectric, each test logging in the seeded user Alice (account 101) through the
 * SignedInCase helpers first. Most tests reach a screen by tapping a row of the settings list that
 * openSettings fills, build the started activity with openRow, then tap views and dialogs and wait
 * with awaitToast or idleUntil until the asynchronous backend calls finish. Results are checked on
 * both sides: the backend's Store objects, which some tests also change directly before logging
 * in, and the UserPreference values the app saves locally. Permission answers and activity results
 * are not delivered by Robolectric on its own, so the tests grant permissions and feed results to
 * the activities by hand.
 */
package com.welrolor.securedcomm.activity;

import static com.welrolor.securedcomm.activity.AccountJobsTest.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.jjobes.slidedatetimepicker.MyTimePickerFragment;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.fragment.SelectDayFragment;
import com.welrolor.securedcomm.fragment.SettingsFragment;
import com.welrolor.securedcomm.model.SettingsModel;
import com.welrolor.securedcomm.service.UploadContactIntentService;
import com.welrolor.securedcomm.utility.Constants;
import com.welrolor.securedcomm.utility.ImageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.TimeZone;

import backend.Store;

/** The profile and the settings screens: own profile, do not disturb, font, contacts, agencies. */
public class ProfileSettingsTest extends SignedInCase {

    /**
     * Filled into the grant arrays passed to onRequestPermissionsResult, one entry per requested
     * permission.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    @Test
    public void ownProfileIsShownAndEdited() {
        // Written straight into the store before login, so the title can reach the profile screen
        // only through the backend.
        backend.getStore().users.get(101).title = "R&D";
        logIn(ALICE, "Alice#2026");
        MemberProfileActivity profile = openRow(openSettings(), "Profile", MemberProfileActivity.class);
        // The fields fill in after a backend call, so the test waits for the seeded name before
        // reading any field.
        idleUntil(() -> "Alice Seed".equals(text(profile, R.id.edit_name)));
        assertEquals("R&D", text(profile, R.id.edit_title));
        assertEquals(ALICE, text(profile, R.id.et_email));
        edit(profile, R.id.img_edit_name, "Alice Cooper");
        // Each edit waits for its success toast before the next one, so the three updates reach
        // the backend one after the other.
        awaitToast("Name updated successfully");
        edit(profile, R.id.img_edit_title, "Engineer");
        awaitToast("Title updated successfully");
        edit(profile, R.id.img_edit_number, "5550100101");
        awaitToast("Phone number updated successfully");
        profile.findViewById(R.id.profile_status).performClick();
        AlertDialog status = latestDialog();
        // Position 2 is the third entry of the status list; the assertions below expect it to be
        // saved as "Away".
        status.getListView().performItemClick(null, 2, 2);
        status.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("Status updated successfully");

        Store.User alice = backend.getStore().users.get(101);
        // Comparing the four store fields as one list reports every mismatch in a single failure.
        assertEquals(Arrays.asList("Alice Cooper", "5550100101", "Engineer", "Away"),
                Arrays.asList(alice.name, alice.phone, alice.title, alice.status));
        assertEquals("Away", text(profile, R.id.profile_status));
    }

    @Test
    public void profileRefusesAShortPhoneAndAnEmptyName() {
        MemberProfileActivity profile = ownProfile();
        // Five digits, against the ten-digit numbers accepted elsewhere in these tests, must be
        // refused with the invalid phone alert.
        edit(profile, R.id.img_edit_number, "55501");
        awaitToast(profile.getString(R.string.alert_invalid_phone_number));
        edit(profile, R.id.img_edit_name, "");
        awaitToast(profile.getString(R.string.alert_empty_name));
        Store.User alice = backend.getStore().users.get(101);
        // Both refusals leave the seeded name and phone untouched in the store.
        assertEquals(Arrays.asList("Alice Seed", "2025550101"), Arrays.asList(alice.name, alice.phone));
    }

    @Test
    public void photoFromTheGalleryIsUploadedServedAndRemoved() throws Exception {
        // Storage is granted up front; unlike the camera test, no permission result is fed to the
        // activity afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MemberProfileActivity profile = ownProfile();
        profile.findViewById(R.id.img_edit_user_pic).performClick();
        // Entry 1 of the photo chooser is the one that must start a pick intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = jpeg(new File(context.getCacheDir(), "beach.jpg"));
        // Hands the picked file back as if the gallery had returned it.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        awaitToast("Photo uploaded successfully");

        String url = backend.getStore().users.get(101).imageURL;
        // The stored URL points under the backend's files/ path and keeps the picked file's name.
        assertTrue(url, url.startsWith(backend.getBaseUrl() + "files/") && url.endsWith("/beach.jpg"));
        assertEquals(url, UserPreference.getInstance(context).getStringField(UserPreference.FIELD_PROFILE_IMAGE));
        // Fetches the URL over HTTP to prove the backend really serves the upload as a JPEG with a
        // non-empty body.
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = served.getInputStream()) {
            assertEquals("image/jpeg", served.getContentType());
            assertTrue(in.readAllBytes().length > 0);
        }

        profile.findViewById(R.id.img_user_pic).performClick();
        // Tapping the picture itself, not the edit icon, opens a menu whose entry 2 removes the
        // photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        awaitToast("Profile photo removed");
        // Removal leaves an empty string, not null, both in the store and in the saved preference.
        assertEquals("", backend.getStore().users.get(101).imageURL);
        assertEquals("", UserPreference.getInstance(context).getStringField(UserPreference.FIELD_PROFILE_IMAGE));
    }

    @Test
    @Config(shadows = ScanCompletes.class)
    public void photoFromTheCameraIsUploadedOnceTheCameraIsAllowed() throws Exception {
        MemberProfileActivity profile = ownProfile();
        profile.findViewById(R.id.img_edit_user_pic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        // Entry 0 of the chooser must ask for permissions with request code 100 before any camera
        // intent starts.
        assertEquals(100, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Robolectric does not answer the request itself, so the grant is made and the result
        // passed in with one GRANTED per permission.
        profile.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{GRANTED, GRANTED});
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The path the camera was told to write to; the test creates its folder and writes a JPEG
        // there, as a camera app would.
        File shot = ImageUtils.getLastCameraOutputFile();
        shot.getParentFile().mkdirs();
        jpeg(shot);
        // No data intent is returned, since the picture is already at the known output path.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        awaitToast("Photo uploaded successfully");
        assertTrue(backend.getStore().users.get(101).imageURL.endsWith("/" + shot.getName()));
    }

    @Test
    public void doNotDisturbAsScheduledIsSentWhenLeaving() {
        TimeZone zone = TimeZone.getDefault();
        // Pins the default zone to UTC so the times sent to the backend match the literal strings
        // asserted below; the finally block restores it.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            logIn(ALICE, "Alice#2026");
            RecyclerView settings = openSettings();
            DoNotDisturbActivity dnd = openRow(settings, "Do Not Disturb", DoNotDisturbActivity.class);
            dnd.findViewById(R.id.ll_turn_on_as_scheduled).performClick();
            dnd.findViewById(R.id.ll_days).performClick();
            // Lets the day dialog fragment be added before it is looked up by its "SELECTDAY" tag.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            SelectDayFragment days = (SelectDayFragment) dnd.getSupportFragmentManager().findFragmentByTag("SELECTDAY");
            days.getView().findViewById(R.id.ll_sun).performClick();
            // The label asserted below lacks Sunday and Saturday, so these two taps clear them.
            days.getView().findViewById(R.id.ll_sat).performClick();
            days.dismiss();
            // Dismissing and idling lets the activity refresh the days label.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("Mon, Tue, Wed, Thu, Fri", text(dnd, R.id.tv_days_select));

            dnd.findViewById(R.id.ll_from).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            MyTimePickerFragment picker = (MyTimePickerFragment) dnd.getSupportFragmentManager()
                    .findFragmentByTag("tagSlideDateTimeDialogFragment");
            // The time picker fragment holds a child fragment whose root view is the TimePicker;
            // 21:30 is set on it directly.
            Fragment clock = picker.getChildFragmentManager().getFragments().get(0);
            ((TimePicker) clock.getView()).setHour(21);
            ((TimePicker) clock.getView()).setMinute(30);
            picker.getView().findViewById(R.id.okButton).performClick();
            // The label uses 12-hour time, so 21:30 reads "09:30 PM".
            assertEquals("09:30 PM", text(dnd, R.id.tv_from));

            // Leaving the screen is what sends the schedule; the test waits until the activity
            // finishes.
            dnd.onBackPressed();
            idleUntil(dnd::isFinishing);
            Store.User alice = backend.getStore().users.get(101);
            // Start carries the picked 21:30; the end was never edited and is expected as 07:00.
            assertEquals(Arrays.asList("0", "1", "21:30:00.0000000", "07:00:00.0000000"),
                    Arrays.asList(alice.dndPermanent, alice.dndType, alice.dndStart, alice.dndEnd));
            // The five days left selected arrive as "2" to "6".
            assertEquals(Arrays.asList("2", "3", "4", "5", "6"), alice.dndDays);
            // Robolectric does not return results by itself, so the cancel result is delivered to
            // home by hand, after which the list gains a "Set time" row.
            shadowOf(home).receiveResult(dnd.getIntent(), Activity.RESULT_CANCELED, null);
            assertNotNull(row(settings, "Set time"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void doNotDisturbOnNowIsTurnedOffFromSettings() {
        logIn(ALICE, "Alice#2026");
        RecyclerView settings = openSettings();
        DoNotDisturbActivity dnd = openRow(settings, "Do Not Disturb", DoNotDisturbActivity.class);
        dnd.findViewById(R.id.ll_turn_on_now).performClick();
        dnd.onBackPressed();
        idleUntil(dnd::isFinishing);
        Store.User alice = backend.getStore().users.get(101);
        // "1" marks do not disturb as switched on permanently.
        assertEquals("1", alice.dndPermanent);
        shadowOf(home).receiveResult(dnd.getIntent(), Activity.RESULT_CANCELED, null);
        // While it is on, the "Set time" row opens DoNotDisturbActivity again.
        assertEquals(DoNotDisturbActivity.class.getName(), rowIntent(settings, "Set time").getComponent().getClassName());

        // Tapping the row while the mode is on turns it off; the test waits for the "Set time" row
        // to disappear.
        clickRow(settings, "Do Not Disturb");
        idleUntil(() -> row(settings, "Set time") == null);
        assertEquals("0", UserPreference.getInstance(context).getStringField(UserPreference.FIELD_IS_DND_PERMANENET));
        // alice is the same store object read earlier, so these fields show the state after the
        // turn-off request.
        assertEquals(Arrays.asList("0", "0"), Arrays.asList(alice.dndPermanent, alice.dndType));
    }

    @Test
    public void fontSizeIsSavedAndHomeReopensWithIt() {
        logIn(ALICE, "Alice#2026");
        RecyclerView settings = openSettings();
        clickRow(settings, "Font Size");
        // Entry 2 of the font dialog must save Constants.FontSize.Large and relabel the row.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(Constants.FontSize.Large, UserPreference.getInstance(context).getIntField(UserPreference.FIELD_FONT_SIZE));
        assertEquals("Large", ((TextView) row(settings, "Font Size").findViewById(R.id.settings_right_title)).getText().toString());

        // Choosing a size restarts HomeActivity, which must reopen on tab 5, the tab openSettings
        // selects.
        HomeActivity restarted = followStartedActivity();
        assertEquals(5, ((ViewPager) restarted.findViewById(R.id.viewpager_home)).getCurrentItem());
        TypedArray size = restarted.getTheme().obtainStyledAttributes(new int[]{android.R.attr.textSize});
        // The restarted theme's text size must equal 16sp turned into pixels for this display;
        // 0.01 allows for float rounding.
        float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, restarted.getResources().getDisplayMetrics());
        assertEquals(large, size.getDimension(0, 0), 0.01);
        size.recycle();
    }

    @Test
    public void syncContactsUploadsTheAddressBookOnceContactsAreAllowed() {
        // Registers AddressBook under the contacts authority, so the app's contact queries are
        // answered from its two fixed rows.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        logIn(ALICE, "Alice#2026");
        openSettings();
        SettingsFragment settings = null;
        // Finds the SettingsFragment among home's fragments; if several matched, the last would be
        // used.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                settings = (SettingsFragment) fragment;
            }
        }
        // The row is listed only below API 21; this is the tap its adapter reports.
        settings.onItemClick(new SettingsModel("Sync Contact", false, R.color.app_black, 13, null, "0", "0", "", ""));
        // The toast is expected before the permission is even answered.
        awaitToast("Syncing contact in background");
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant is fed back with the request's own code and permission list.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{GRANTED});

        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadContactIntentService.class.getName(), upload.getComponent().getClassName());
        // Runs the upload service synchronously on the test thread instead of waiting for a real
        // service start.
        Robolectric.buildIntentService(UploadContactIntentService.class, upload).create().handleIntent();
        Store store = backend.getStore();
        idleUntil(() -> {
            // The store is read under its own lock while the test waits for the upload to land.
            synchronized (store) {
                return store.addressBook.size() == 2;
            }
        });
        // Contact 1's "+15550100999" must arrive as "5550100999"; contact 2 has both a phone and
        // an email, and only its email is expected, giving the two entries.
        assertTrue(store.addressBook.containsAll(Arrays.asList("5550100999", "bob@example.com")));
    }

    @Test
    public void joiningAnAgencyAddsTheUserToItsGroup() {
        // Adds a second agency with code NORTH and password north123 before login.
        Store.Group north = agency("North Agency", "NORTH", "north123");
        logIn(ALICE, "Alice#2026");
        JoinAgencyActivity join = openRow(openSettings(), "Join Agency", JoinAgencyActivity.class);
        type(join, R.id.et_group_id, "NORTH");
        type(join, R.id.et_password, "north123");
        join.findViewById(R.id.btn_submit).performClick();
        idleUntil(join::isFinishing);
        awaitToast("You have joined North Agency");
        // User 101 must now be listed among the new group's members.
        assertTrue(north.members.contains(101));
        // A broadcast with action ACTION_REFRESH_GROUP_LIST must be sent so group lists can
        // reload.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "ACTION_REFRESH_GROUP_LIST".equals(intent.getAction())));
    }

    @Test
    public void joinAgencyRefusesAShortOrWrongPassword() {
        Store.Group north = agency("North Agency", "NORTH", "north123");
        logIn(ALICE, "Alice#2026");
        JoinAgencyActivity join = Robolectric.buildActivity(JoinAgencyActivity.class).setup().get();
        type(join, R.id.et_group_id, "NORTH");
        // "no" is refused locally with the group password alert before any join request.
        type(join, R.id.et_password, "no");
        join.findViewById(R.id.btn_submit).performClick();
        awaitToast(join.getString(R.string.alert_empty_group_password));
        // A password of valid length but wrong value must be refused with the invalid code
        // message.
        type(join, R.id.et_password, "north124");
        join.findViewById(R.id.btn_submit).performClick();
        awaitToast("Invalid group code or group password");
        // After a refusal the screen stays open and the user is not added.
        assertFalse(join.isFinishing());
        assertFalse(north.members.contains(101));
    }

    @Test
    public void settingsActivityRowsOpenTheirScreensAndAct() {
        logIn(ALICE, "Alice#2026");
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_settings);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(AboutActivity.class.getName(), rowIntent(list, "About").getComponent().getClassName());
        assertEquals(JoinAgencyActivity.class.getName(), rowIntent(list, "Join Agency").getComponent().getClassName());
        // The Profile row opens the profile of the logged-in account, passed as the "pkAccount"
        // extra.
        assertEquals(101, rowIntent(list, "Profile").getIntExtra("pkAccount", 0));
        assertEquals(ChangePasswordActivity.class.getName(), rowIntent(list, "Change Password").getComponent().getClassName());
        assertEquals(DoNotDisturbActivity.class.getName(), rowIntent(list, "Do Not Disturb").getComponent().getClassName());

        clickRow(list, "Font Size");
        // Entry 0 saves the small size and restarts the home screen with the "isThemeChanged"
        // extra set.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("isThemeChanged", false));
        assertEquals(Constants.FontSize.Small, UserPreference.getInstance(context).getIntField(UserPreference.FIELD_FONT_SIZE));

        clickRow(list, "Logout");
        // Logout asks for confirmation; confirming must lead to LoginActivity.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(followStartedActivity() instanceof LoginActivity);
    }

    @Test
    public void screensWithoutLogicOfTheirOwnOpen() {
        // Each of these screens just has to be created, started and resumed without throwing.
        Robolectric.buildActivity(SelectAgencyActivity.class).setup();
        Robolectric.buildActivity(FormActivity.class).setup();
        Robolectric.buildActivity(AlertDialogActivity.class).setup();
        Robolectric.buildActivity(FullImageActivity.class).setup();
        BlankActivity blank = Robolectric.buildActivity(BlankActivity.class,
                BlankActivity.getStartIntent(context, "Nothing here yet")).setup().get();
        assertEquals("Nothing here yet", text(blank, R.id.invoke_message));
        Intent page = new Intent(context, WebViewActivity.class).putExtra("url", backend.getBaseUrl()).putExtra("title", "Help");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The web view must load the URL passed in the "url" extra.
        assertEquals(backend.getBaseUrl(), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Logs Alice in, opens her own profile for account 101 and returns once the name field shows
     * the seeded name.
     */
    private MemberProfileActivity ownProfile() {
        logIn(ALICE, "Alice#2026");
        MemberProfileActivity profile = Robolectric.buildActivity(MemberProfileActivity.class,
                MemberProfileActivity.getStartIntent(context, 101)).setup().get();
        idleUntil(() -> "Alice Seed".equals(text(profile, R.id.edit_name)));
        return profile;
    }

    /** Taps a profile field's edit icon, types the value and taps Update. */
    private static void edit(Activity profile, int icon, String value) {
        // latestDialog comes from AccountJobsTest; the value goes into the dialog's et_input field
        // before Update is tapped.
        profile.findViewById(icon).performClick();
        AlertDialog dialog = latestDialog();
        ((TextView) dialog.findViewById(R.id.et_input)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Writes an 8 by 8 bitmap as a JPEG at quality 90 into the file and returns the same file, so
     * a call can build and pass a photo in one step.
     */
    private static File jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A second agency, as the people running the service would add one. */
    private Store.Group agency(String name, String code, String password) {
        Store.Group group = new Store.Group();
        // The id comes from the store's own counter and keys the group in the groups map.
        group.pkAccount = backend.getStore().nextId();
        group.name = name;
        group.code = code;
        group.password = password;
        backend.getStore().groups.put(group.pkAccount, group);
        return group;
    }

    /** The media scanner of a device: it reports each scanned file as done. */
    @Implements(MediaScannerConnection.class)
    public static class ScanCompletes {
        /**
         * Calls the callback synchronously for each path, with a file Uri of that path; the mime
         * types are ignored.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                callback.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }

    /**
     * The phone's address book: contact 1 has a phone number only, contact 2 a phone number and
     * an email address (FetchContacts then sends the email).
     */
    public static class AddressBook extends ContentProvider {
        /**
         * Each row is contact id, phone number and email; null means the contact has none.
         */
        private static final String[][] CONTACTS = {{"1", "+15550100999", null}, {"2", "2025550102", "bob@example.com"}};

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            MatrixCursor cursor = new MatrixCursor(path.equals("/contacts")
                    ? new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER}
                    : new String[]{ContactsContract.Data.DATA1, ContactsContract.Data.DATA2});
            for (String[] contact : CONTACTS) {
                if (path.equals("/contacts")) {
                    cursor.addRow(new Object[]{contact[0], "1"});
                } else if (contact[0].equals(args[0])) {
                    String value = path.equals("/data/phones") ? contact[1] : contact[2];
                    if (value != null) {
                        cursor.addRow(new Object[]{value, "1"});
                    }
                }
            }
            return cursor;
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
