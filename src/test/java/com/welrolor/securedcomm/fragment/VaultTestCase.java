package com.welrolor.securedcomm.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welrolor.securedcomm.AppTestCase;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.SecureActivityManager;
import com.welrolor.securedcomm.activity.HomeActivity;
import com.welrolor.securedcomm.utility.FileEncryptAndDecrypt;
import com.welrolor.securedcomm.utility.Utils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** Helpers of the file vault tests: a logged-in user, stored files, the Files tab and its rows. */
abstract class VaultTestCase extends AppTestCase {

    protected static final byte[] PHOTO = "a photo of the harbour".getBytes(StandardCharsets.UTF_8);

    protected HomeActivity home;

    @Before
    public void grantStorage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each test has its own storage folder, but FileEncryptAndDecrypt keeps the first test's
        // in static fields (SecureApp sets the decrypted files' folder for each test).
        String base = Environment.getExternalStorageDirectory() + "/DCIM/";
        setStatic(FileEncryptAndDecrypt.class, "BasePath", base);
        setStatic(FileEncryptAndDecrypt.class, "encryptBasePath", base + "encryptedFiles/");
    }

    /** A file (data) or folder (data null) in the backend's vault; parent 0 is the root. */
    protected Store.VaultFile stored(int owner, int parent, String name, byte[] data) {
        Store store = backend.getStore();
        synchronized (store) {
            Store.VaultFile file = new Store.VaultFile();
            file.id = store.nextId();
            file.owner = owner;
            file.parent = parent;
            file.name = name;
            file.folder = data == null;
            file.type = file.folder ? "" : Utils.getFileExtension(name);
            file.mediaType = file.folder ? 111 : SecureActivityManager.getTypeCode(file.type);
            file.size = file.folder ? 0 : data.length / 1000;
            file.data = data;
            file.created = System.currentTimeMillis() - 1000 * store.files.size();
            file.updated = file.created;
            store.files.put(file.id, file);
            return file;
        }
    }

    protected Store.VaultFile storedFile(int owner, String name) {
        synchronized (backend.getStore()) {
            for (Store.VaultFile file : backend.getStore().files.values()) {
                if (file.owner == owner && file.name.equals(name)) {
                    return file;
                }
            }
            return null;
        }
    }

    /** Opens Home on the Files tab and waits for My Files to list what the backend holds. */
    protected MyFilesFragment openFiles() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tablayout_home)).getTabAt(4).select();
        MyFilesFragment myFiles = filesTab(MyFilesFragment.class);
        idleUntil(() -> row(myFiles, "Shared") != null);
        return myFiles;
    }

    protected FileFragment fileFragment() {
        final FileFragment[] found = new FileFragment[1];
        idleUntil(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FileFragment && fragment.getView() != null) {
                    found[0] = (FileFragment) fragment;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** My Files or Shared With Me, once its view exists. */
    protected <T extends Fragment> T filesTab(Class<T> type) {
        final List<T> found = new ArrayList<>();
        FileFragment files = fileFragment();
        idleUntil(() -> {
            for (Fragment fragment : files.getChildFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    found.add(type.cast(fragment));
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    protected static View view(Fragment tab, int id) {
        return tab.getView().findViewById(id);
    }

    protected static String header(Fragment tab) {
        return ((TextView) view(tab, R.id.textHeader)).getText().toString();
    }

    /** The names of the rows shown, "Files" for the label row, in their order. */
    protected static List<String> names(Fragment tab) {
        RecyclerView list = layout((RecyclerView) view(tab, R.id.recyclerView));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.file_name);
            if (name == null) {
                name = list.getChildAt(i).findViewById(R.id.tv_forward_header);
            }
            names.add(name.getText().toString());
        }
        return names;
    }

    /** The row of a file list showing that name, or null. */
    protected static View row(Fragment tab, String name) {
        return row((RecyclerView) view(tab, R.id.recyclerView), R.id.file_name, name);
    }

    /** The row of the list whose text view textId shows text, or null. */
    protected static View row(RecyclerView list, int textId, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && view.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Long-presses the row to select it, as the first item of a selection. */
    protected static void select(Fragment tab, String name) {
        idleUntil(() -> row(tab, name) != null);
        row(tab, name).performLongClick();
    }

    protected static void open(Fragment tab, String name) {
        idleUntil(() -> row(tab, name) != null);
        row(tab, name).performClick();
    }
}
