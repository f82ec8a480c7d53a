/*
 * Robolectric tests that drive the My Files tab of Home against the test backend's store. Each
 * test logs in, seeds files or folders with stored, opens the tab, then taps rows, menus and
 * dialogs. Between steps it waits with idleUntil for the list to settle, then checks both what the
 * screen shows and what the store now holds. A long press selects a row and a plain click opens
 * it. The file menu and the delete and share buttons act on that selection, while upload, create
 * and paste act on the folder being shown. The private helpers at the end answer the file picker,
 * fill the name dialog and find a popup's list.
 */
package com.welrolor.securedcomm.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.adapter.FileAdapter;
import com.welrolor.securedcomm.utility.FileEncryptAndDecrypt;
import com.welrolor.securedcomm.utility.ImageShowDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import backend.Store;

public class MyFilesTest extends VaultTestCase {

    /**
     * Seeds a Docs folder holding plan.pdf and two root files, then walks into Docs and back,
     * sorts, searches, switches to the grid and refreshes.
     */
    @Test
    public void browsesFoldersThenFilesAndGoesBackUp() throws Exception {
        logIn("alice@example.com", "Alice#2026");
        Store.VaultFile docs = stored(101, 0, "Docs", null);
        stored(101, docs.id, "plan.pdf", PHOTO);
        stored(101, 0, "b.jpg", PHOTO);
        stored(101, 0, "a.txt", PHOTO);
        MyFilesFragment myFiles = openFiles();

        // The root shows five rows: the Shared system folder, Docs, the "Files" label row and the
        // two files. b.jpg comes before a.txt because it was stored first, and stored gives each
        // later entry a created time 1000 ms earlier, so b.jpg is the newer one.
        idleUntil(() -> names(myFiles).size() == 5);
        assertEquals(Arrays.asList("Shared", "Docs", "Files", "b.jpg", "a.txt"), names(myFiles));
        assertEquals("Folders", header(myFiles));

        // Opening a folder replaces the list with its content and adds the folder's name after
        // "MyFiles > " in the header.
        open(myFiles, "Docs");
        idleUntil(() -> names(myFiles).equals(Arrays.asList("Files", "plan.pdf")));
        assertEquals("MyFiles > Docs", header(myFiles));
        // Uploads and new folders here are sent with the folder's path.
        assertEquals("\\Docs", ReflectionHelpers.getField(myFiles, "rootPath"));
        // Back from Docs returns to the root list and resets rootPath to an empty string.
        home.onBackPressed();
        idleUntil(() -> names(myFiles).size() == 5);
        assertEquals("Folders", header(myFiles));
        assertEquals("", ReflectionHelpers.getField(myFiles, "rootPath"));

        // The second toolbar item opens a popup whose first entry reorders by name: Docs before
        // Shared and a.txt before b.jpg, with folders still ahead of the label row.
        shadowOf(home).clickMenuItem(R.id.menu_second);
        listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        idleUntil(() -> names(myFiles).equals(Arrays.asList("Docs", "Shared", "Files", "a.txt", "b.jpg")));

        ((TextView) home.findViewById(R.id.search_view)).setText("b.");
        // Confirming the search text "b." hides both folders and a.txt, leaving the label row and
        // b.jpg.
        home.findViewById(R.id.btn_done).performClick();
        idleUntil(() -> names(myFiles).equals(Arrays.asList("Files", "b.jpg")));

        // The first toolbar item swaps the list to a grid layout manager.
        shadowOf(home).clickMenuItem(R.id.menu_first);
        assertTrue(((RecyclerView) view(myFiles, R.id.recyclerView)).getLayoutManager() instanceof GridLayoutManager);

        // c.jpg is added to the store after the list has loaded, so it appears only because
        // refresh fetches the list again.
        stored(101, 0, "c.jpg", PHOTO);
        view(myFiles, R.id.refresh_file).performClick();
        idleUntil(() -> row(myFiles, "c.jpg") != null);
    }

    /**
     * The picked file is stored at the root (parent 0) under its own name, and the store holds the
     * same bytes that were picked.
     */
    @Test
    public void picksEncryptsAndUploadsAFile() throws Exception {
        logIn("alice@example.com", "Alice#2026");
        MyFilesFragment myFiles = openFiles();
        File picked = new File(context.getCacheDir(), "harbour.jpg");
        Files.write(picked.toPath(), PHOTO);

        pick(myFiles, picked);

        idleUntil(() -> row(myFiles, "harbour.jpg") != null);
        // Account 101 is the logged-in user, whose root the upload goes to.
        Store.VaultFile uploaded = storedFile(101, "harbour.jpg");
        assertArrayEquals(PHOTO, uploaded.data);
        assertEquals(11, uploaded.mediaType);
        assertEquals(0, uploaded.parent);
    }

    /**
     * Three picks that must not upload. An empty file and one of 10000001 bytes both get the size
     * toast. A file whose name alone is 244 characters (240 x's plus ".jpg") gets the path-length
     * dialog.
     */
    @Test
    public void refusesEmptyOverSizeAndOverLongPicks() throws Exception {
        logIn("alice@example.com", "Alice#2026");
        MyFilesFragment myFiles = openFiles();
        File empty = new File(context.getCacheDir(), "empty.jpg");
        empty.createNewFile();
        File large = new File(context.getCacheDir(), "large.jpg");
        // setLength gives the large file its size without writing the bytes one by one.
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            file.setLength(10000001);
        }
        File longPath = new File(context.getCacheDir(), "x".repeat(240) + ".jpg");
        Files.write(longPath.toPath(), PHOTO);

        for (File picked : new File[]{empty, large}) {
            pick(myFiles, picked);
            assertEquals("Cannot be uploaded! File size too large. Please upload a file with size less than 50MB",
                    ShadowToast.getTextOfLatestToast());
        }
        pick(myFiles, longPath);
        assertEquals("File path limit exceeds 255 chars. Cannot upload more files here", dialogMessage());
        // The store's count of one after all three picks shows none of them was added.
        assertEquals(1, backend.getStore().files.size());
    }

    /**
     * Creating a folder stores a folder entry at the root and lists it. A second name that only
     * begins like a reserved one is accepted as well.
     */
    @Test
    public void createsAFolder() {
        logIn("alice@example.com", "Alice#2026");
        MyFilesFragment myFiles = openFiles();

        view(myFiles, R.id.create_dir_file).performClick();
        enterName("Reports");

        idleUntil(() -> row(myFiles, "Reports") != null);
        Store.VaultFile folder = storedFile(101, "Reports");
        assertTrue(folder.folder);
        assertEquals(0, folder.parent);
        // Only the reserved names themselves are refused, not names that start like them.
        view(myFiles, R.id.create_dir_file).performClick();
        enterName("Contracts");
        idleUntil(() -> row(myFiles, "Contracts") != null);
    }

    /**
     * Seeds a Reports folder, then tries five names, each in a fresh create dialog. Every one of
     * them must be refused before anything is stored.
     */
    @Test
    public void refusesReservedIllegalDuplicateAndOverLongFolderNames() {
        logIn("alice@example.com", "Alice#2026");
        stored(101, 0, "Reports", null);
        MyFilesFragment myFiles = openFiles();

        view(myFiles, R.id.create_dir_file).performClick();
        // "shared" is refused with the message about 'Shared' although its case differs, so the
        // reserved-name check ignores case.
        enterName("shared");
        assertEquals("'Shared' is a system generated folder.", dialogMessage());
        // "CON" contains none of the listed characters, yet it gets the same toast as "bad*name".
        for (String name : new String[]{"bad*name", "CON"}) {
            view(myFiles, R.id.create_dir_file).performClick();
            enterName(name);
            assertEquals("File name contains illegal characters.(%*\\/<>)", ShadowToast.getTextOfLatestToast());
        }
        view(myFiles, R.id.create_dir_file).performClick();
        // A 256-character name is refused with the toast about the path's character count.
        enterName("x".repeat(256));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Number of characters in the file path exceeds"));
        view(myFiles, R.id.create_dir_file).performClick();
        // Reports matches the folder seeded at the start, so the dialog reports a duplicate.
        enterName("Reports");
        assertEquals("File already exists with this name", dialogMessage());

        // Draining the main looper first lets any queued work finish, so the count of two really
        // shows that none of the five names was stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, backend.getStore().files.size());
    }

    /**
     * Renaming keeps the extension. The dialog offers only "old", and typing "new" both stores and
     * lists new.jpg, while old.jpg disappears from the list.
     */
    @Test
    public void renamesAFile() {
        logIn("alice@example.com", "Alice#2026");
        stored(101, 0, "old.jpg", PHOTO);
        MyFilesFragment myFiles = openFiles();

        select(myFiles, "old.jpg");
        fileAction(myFiles, R.id.tv_dialog_rename);
        assertEquals("old", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).getText().toString());
        enterName("new");

        idleUntil(() -> row(myFiles, "new.jpg") != null);
        assertEquals("new.jpg", storedFile(101, "new.jpg").name);
        assertEquals(null, row(myFiles, "old.jpg"));
    }

    /**
     * Copy leaves the original at the root and adds a second entry inside Archive. Move changes
     * the moved entry's parent to Archive.
     */
    @Test
    public void copiesAndMovesFilesIntoAFolder() {
        logIn("alice@example.com", "Alice#2026");
        Store.VaultFile archive = stored(101, 0, "Archive", null);
        Store.VaultFile one = stored(101, 0, "one.jpg", PHOTO);
        Store.VaultFile two = stored(101, 0, "two.jpg", PHOTO);
        MyFilesFragment myFiles = openFiles();

        select(myFiles, "one.jpg");
        fileAction(myFiles, R.id.tv_dialog_copy);
        // Choosing copy shows the selection bar that holds the paste button.
        assertEquals(View.VISIBLE, view(myFiles, R.id.ll_selction).getVisibility());
        // Called with no names, openArchive waits for Archive to show an empty list before the
        // paste.
        openArchive(myFiles);
        view(myFiles, R.id.tv_paste).performClick();
        idleUntil(() -> row(myFiles, "one.jpg") != null);
        // one is the seeded entry itself, and its parent is still 0, so the copy is a separate
        // entry.
        assertEquals(0, one.parent);
        // The filter counts entries named one.jpg plus every entry inside Archive. A result of 2
        // means the original plus one copy; the copy matches both terms but is counted once.
        assertEquals(2, backend.getStore().files.values().stream().filter(f -> f.name.equals("one.jpg") || f.parent == archive.id).count());

        // Two back presses bring the list back to the root, which the "Folders" header confirms.
        home.onBackPressed();
        home.onBackPressed();
        idleUntil(() -> "Folders".equals(header(myFiles)));
        select(myFiles, "two.jpg");
        fileAction(myFiles, R.id.tv_dialog_move);
        // Before two.jpg is pasted, Archive shows the label row and the copy of one.jpg.
        openArchive(myFiles, "Files", "one.jpg");
        view(myFiles, R.id.tv_paste).performClick();
        idleUntil(() -> row(myFiles, "two.jpg") != null);
        // two is the same object that stored put into the backend's map, so its parent field shows
        // the move directly.
        assertEquals(archive.id, two.parent);
    }

    @Test
    public void refusesCopyingIntoShared() {
        logIn("alice@example.com", "Alice#2026");
        stored(101, 0, "one.jpg", PHOTO);
        MyFilesFragment myFiles = openFiles();

        select(myFiles, "one.jpg");
        fileAction(myFiles, R.id.tv_dialog_copy);
        open(myFiles, "Shared");

        assertEquals("File cannot be copied to this folder", dialogMessage());
        assertEquals("Folders", header(myFiles));
    }

    @Test
    public void deletesAFileAndAfterAskingAFolderWithFiles() {
        logIn("alice@example.com", "Alice#2026");
        Store.VaultFile old = stored(101, 0, "Old", null);
        stored(101, old.id, "x.jpg", PHOTO);
        stored(101, 0, "y.jpg", PHOTO);
        MyFilesFragment myFiles = openFiles();

        select(myFiles, "y.jpg");
        view(myFiles, R.id.delete_file).performClick();
        idleUntil(() -> row(myFiles, "y.jpg") == null);
        assertEquals(null, storedFile(101, "y.jpg"));

        select(myFiles, "Old");
        view(myFiles, R.id.delete_file).performClick();
        assertTrue(dialogMessage().startsWith("This folder contains files."));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> row(myFiles, "Old") == null);
        assertEquals(1, backend.getStore().files.size());
    }

    @Test
    public void showsPropertiesAndPermissions() {
        logIn("alice@example.com", "Alice#2026");
        Store.VaultFile docs = stored(101, 0, "Docs", null);
        // 3000 bytes give a stored size of 3000 / 1000 = 3, which shows as "3KB".
        stored(101, docs.id, "plan.pdf", new byte[3000]);
        MyFilesFragment myFiles = openFiles();
        open(myFiles, "Docs");

        select(myFiles, "plan.pdf");
        fileAction(myFiles, R.id.tv_dialog_properties);
        Dialog properties = ShadowDialog.getLatestDialog();
        assertEquals("plan.pdf", text(properties, R.id.tv_dialog_file_name));
        // The shown path joins folder and file with a backslash and has no leading one, unlike
        // rootPath's "\Docs".
        assertEquals("Docs\\plan.pdf", text(properties, R.id.tv_dialog_path));
        // The creator is shown by display name, not by the e-mail used to log in.
        assertEquals("Alice Seed", text(properties, R.id.tv_dialog_created_by));
        assertEquals("3KB", text(properties, R.id.tv_dialog_size));
        properties.findViewById(R.id.tv_cancel_properties).performClick();
        // Cancel closes the properties dialog before the file menu is opened again for
        // permissions.
        assertFalse(properties.isShowing());

        fileAction(myFiles, R.id.tv_dialog_permission);
        Dialog permissions = ShadowDialog.getLatestDialog();
        assertEquals("plan.pdf", text(permissions, R.id.tv_file_name));
        // For the owner's own file, the download row of the permission dialog shows the check
        // drawable.
        assertEquals(R.drawable.check, shadowOf(((ImageView) permissions.findViewById(R.id.iv_dialog_download)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void downloadsDecryptsAndOpensImagesVideosAudioAndPdfs() throws Exception {
        logIn("alice@example.com", "Alice#2026");
        stored(101, 0, "photo.jpg", PHOTO);
        stored(101, 0, "clip.mp4", PHOTO);
        stored(101, 0, "song.mp3", PHOTO);
        stored(101, 0, "plan.pdf", PHOTO);
        MyFilesFragment myFiles = openFiles();

        open(myFiles, "photo.jpg");
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ImageShowDialog);
        assertArrayEquals(PHOTO, Files.readAllBytes(new File(FileEncryptAndDecrypt.getDecryptedPath()).toPath()));
        assertTrue(FileEncryptAndDecrypt.getDecryptedPath().startsWith(context.getFilesDir().getPath()));

        for (String name : new String[]{"clip.mp4", "song.mp3", "plan.pdf"}) {
            open(myFiles, name);
            // A one-slot array lets the lambda keep the intent it found, since a lambda cannot
            // assign a local variable.
            final Intent[] viewer = new Intent[1];
            idleUntil(() -> (viewer[0] = shadowOf(home).getNextStartedActivity()) != null);
            // The started intent wraps an ACTION_VIEW intent in EXTRA_INTENT, and that intent's
            // data path ends with the file's name.
            Intent view = viewer[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getData().getPath().endsWith(name));
        }
    }

    @Test
    public void saysWhyOtherTypesAndOverSizeFilesDoNotOpen() {
        logIn("alice@example.com", "Alice#2026");
        stored(101, 0, "notes.txt", PHOTO);
        // Only the recorded size changes; the data is still the short PHOTO bytes.
        stored(101, 0, "big.jpg", PHOTO).size = 18001;
        MyFilesFragment myFiles = openFiles();

        open(myFiles, "notes.txt");
        assertEquals("This file cannot be viewed in app. Please login to Command Center using your browser to view this file.",
                dialogMessage());
        open(myFiles, "big.jpg");
        assertEquals(context.getString(R.string.seeFileInCcSize), ShadowToast.getTextOfLatestToast());
    }

    /** Taps upload and answers the file picker with the file. */
    private void pick(MyFilesFragment myFiles, File file) {
        // Upload starts the picker for a result, and the next line answers it without any picker
        // screen.
        view(myFiles, R.id.upload_file).performClick();
        // The answer goes to the exact intent upload started, with RESULT_OK and the file's Uri as
        // data, as a picker would return it.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    /** Opens the folder once the list shows the paste mode (folders open, files do not select). */
    private static void openArchive(MyFilesFragment myFiles, String... holds) {
        // Waiting for the adapter's selectionMode keeps the tap on Archive from landing before
        // paste mode is on.
        idleUntil(() -> ((FileAdapter) ((RecyclerView) view(myFiles, R.id.recyclerView)).getAdapter()).selectionMode);
        open(myFiles, "Archive");
        // holds lists the rows Archive must show, in order; with none given, the list must be
        // empty.
        idleUntil(() -> names(myFiles).equals(Arrays.asList(holds)));
    }

    /** Types the name into the open name dialog (create folder, rename) and confirms it. */
    private static void enterName(String name) {
        // This works on whichever dialog opened last, so it must follow the tap that opened the
        // name dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work queued by the confirm run before the caller checks toasts, dialogs
        // or the store.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the file menu of the selection and taps one of its items. */
    private static void fileAction(MyFilesFragment myFiles, int item) {
        // The menu acts on rows selected earlier, so select must come before this.
        view(myFiles, R.id.menu_file).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The list of a popup menu. */
    private static ListView listIn(View view) {
        // Depth-first search that tries the view itself and then each child in order. It returns
        // the first ListView it finds, or null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
