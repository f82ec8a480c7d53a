/*
 * Base for fragments hosted by a BaseActivity. Once the host activity exists, it applies the
 * font-size style stored in UserPreference to the activity theme and then runs the subclass hooks
 * initUI, setData and setListener in that order. The other methods forward to the same-named
 * methods on the host, cast to BaseActivity. Most of them return a fixed fallback when the
 * fragment is detached.
 */
package com.welrolor.securedcomm.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.welrolor.securedcomm.activity.BaseActivity;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

/**
 * Base Fragment with common methods that delegate to the hosting BaseActivity
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UserPreference userPreference = UserPreference.getInstance(getActivity());
        // Utils turns the stored FONT_SIZE value into a style resource id.
        int currentSelectedFontSize = Utils.getFontSizeId(userPreference.getIntField("FONT_SIZE"));
        // The style is applied to the host activity's theme with force set to true, so it
        // overrides attributes the theme already defines.
        getActivity().getTheme().applyStyle(currentSelectedFontSize, true);

        // initUI runs first so that setData and setListener can use the views it looks up.
        initUI(getView());
        setData();
        setListener();
    }


    abstract void initUI(View view);

    abstract void setListener();

    abstract void setData();

    /**
     * Throws ClassCastException if the host activity is not a BaseActivity.
     */
    protected void addFragment(Fragment loadFragment, int container_id, boolean addToBackStack) {
        ((BaseActivity) getActivity()).addFragment(loadFragment, container_id, addToBackStack);
    }

    /**
     * Unlike dismissProgressDialog, neither overload checks for a detached fragment.
     */
    public void showProgressDialog() {
        ((BaseActivity) getActivity()).showProgressDialog();
    }

    public void showProgressDialog(String msg) {
        ((BaseActivity) getActivity()).showProgressDialog(msg);
    }

    public void dismissProgressDialog() {
        // The guard lets a late callback dismiss the dialog after detach without crashing.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
        }
    }

    public String getText(EditText view) {
        return getActivity() != null ? ((BaseActivity) getActivity()).getText(view) : "";
    }

    public boolean isEmpty(EditText view) {
        // A detached fragment treats every field as empty.
        return getActivity() == null || ((BaseActivity) getActivity()).isEmpty(view);
    }

    /**
     * Method to check Internet presence
     *
     * @return true if Internet is available, false if not
     */
    public boolean checkInternet() {
        if (getActivity() != null) {
            return ((BaseActivity) getActivity()).checkInternet();
        } else {
            return false;
        }
    }

    public boolean checkInternet2() {
        if (getActivity() != null) {
            return ((BaseActivity) getActivity()).checkInternet2();
        } else {
            return false;
        }
    }

    public void checkInternetNew(PingCallback pingCallback) {
        if (getActivity() != null) {
            Syso.print("Inside7 RECENT");
            ((BaseActivity) getActivity()).checkInternetNew(pingCallback);
        } else {
            Syso.print("Inside8 RECENT");
            // When detached, the callback still gets a result, reported as a failure.
            pingCallback.fail();
        }
    }


}
