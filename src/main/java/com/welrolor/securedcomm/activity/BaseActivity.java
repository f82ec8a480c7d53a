/*
 * Shared base for the app's activities. It applies the saved font-size style, and turns
 * setContentView into a fixed sequence of inItUi, setListener and setData that subclasses fill in.
 * It also offers helpers for adding fragments, a lazily created progress dialog, network checks
 * that share Utils.isToastShow to limit the offline toast, and reading trimmed, HTML-encoded
 * EditText text. Subclasses call super.onCreate before setContentView, so the style is in place
 * when their layout is inflated.
 */
package com.welrolor.securedcomm.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.AntiXSS;
import com.welrolor.securedcomm.utility.PingServer;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created lazily by showProgressDialog and reused afterwards. A subclass that declares its own
     * field with this name does not share it.
     */
    protected ProgressDialog progressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        Syso.print("inside on base activity");
        super.onCreate(savedInstanceState);

        // Utils.getFontSizeId maps the stored FONT_SIZE value to a style, which is applied with
        // force set to true so its attributes override the theme's.
        int fontSize = UserPreference.getInstance(this).getIntField("FONT_SIZE");
        this.getTheme().applyStyle(Utils.getFontSizeId(fontSize), true);

    }

    /**
     * Every layout set by a subclass runs the three hooks in this order, so the views found in
     * inItUi exist when setListener and setData use them. A subclass that never calls this never
     * runs the hooks.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        inItUi();
        setListener();
        setData();
    }

    abstract void inItUi();//find view byid and other initilization

    abstract void setListener();//anything which makes a event

    abstract void setData();

    /**
     * The fragment currently in the container is hidden, not removed, and the new one is added on
     * top. The change goes on the back stack only when isTransition is true, which lets back undo
     * it.
     */
    public void addFragment(Fragment fragment, @IdRes int id, boolean isTransition) {
        Utils.hideSoftKeyBoard(this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(id);

        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        fragmentTransaction.add(id, fragment);
        if (isTransition) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }


    /**
     * Reuses the existing dialog with whatever message it last had. For example, after
     * showProgressDialog("Saving") this shows "Saving", not "Loading...". A newly created dialog
     * can't be cancelled by the user.
     */
    public void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void showProgressDialog(String loadingText) {
        // An existing dialog is dismissed and reshown with loadingText as its message.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.setMessage(loadingText);
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(loadingText);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The offline toast appears only while Utils.isToastShow is true, and this clears the flag.
     * Repeated offline checks therefore stay silent until the flag is set true again. The return
     * value depends only on Utils.isNetAvailable.
     */
    public boolean checkInternet() {
        if (Utils.isNetAvailable(this)) {
            return true;
        } else {
            if (Utils.isToastShow) {
                Utils.isToastShow = false;
                AlertUtils.showToast(this, R.string.alert_no_internet);

            }
            return false;
        }
    }

    /**
     * Same as checkInternet, but with the alert_no_internet2 message.
     */
    public boolean checkInternet2() {
        if (Utils.isNetAvailable(this)) {
            return true;
        } else {
            if (Utils.isToastShow) {
                Utils.isToastShow = false;
                AlertUtils.showToast(this, R.string.alert_no_internet2);
            }
            return false;
        }
    }

    /**
     * When a network is present, the PingServer built here is given the callback to report to.
     * Without a network, fail runs at once on the calling thread, after the same once-only toast.
     */
    public void checkInternetNew(final PingCallback callback) {
        if (Utils.isNetAvailable(this)) {

            new PingServer(this, callback);
        } else {
            if (Utils.isToastShow) {
                Utils.isToastShow = false;
                AlertUtils.showToast(this, R.string.alert_no_internet2);
            }
            callback.fail();
        }
    }

    /**
     * A null field gives an empty string; otherwise the trimmed text goes through
     * AntiXSS.EncodeHtml.
     */
    public String getText(EditText editText) {
        if (editText != null)
            return AntiXSS.EncodeHtml(editText.getText().toString().trim());
        else
            return "";
    }

    // Returns the raw text unless encode is true, in which case it is HTML-encoded
    public String getText(EditText editText, boolean encode) {
        if (!encode && editText != null)
            return editText.getText().toString().trim();

        else if (editText != null)
            return AntiXSS.EncodeHtml(editText.getText().toString().trim());
        else
            return "";
    }


    /**
     * Tests the encoded, trimmed text, so a field holding only spaces counts as empty.
     */
    public boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(getText(editText));
    }
}
