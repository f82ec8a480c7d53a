/*
 * Collects a set of files, the contacts and groups to share them with, a download flag, an
 * optional message and an expiry date, then sends them all in one share request. The file, contact
 * and group lists are static, so `getStartIntent` and `setContacts` can fill them from other
 * screens before or while this activity runs. Picker screens are launched for a result, and
 * `onActivityResult` then rebuilds the matching two-column grid from the static lists. The lists
 * and the shared selection ids stay set until `clearLists` runs, which happens on back, on toolbar
 * navigation and after a successful share.
 */
package com.welrolor.securedcomm.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.SecureActivityManager;
import com.welrolor.securedcomm.adapter.HorizontalContactsAdapter;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.ContactsToShareListener;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.FileModel;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.ShareFilesApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.MyEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static so it can be filled before the activity exists; it holds the files for the current
     * share until `clearLists` empties it.
     */
    private static ArrayList<FileModel> fileList = new ArrayList<>();
    /**
     * Individual recipients, replaced wholesale by `setContacts(list, false)`. The `rvSecured`
     * adapter is given this same list object, so removals made here show up once the grid is
     * rebuilt.
     */
    private static ArrayList<Contact> securedList = new ArrayList<>();
    /**
     * Group recipients, replaced wholesale by `setContacts(list, true)`, and shown in `rvGroups`
     * the same way.
     */
    private static ArrayList<Contact> groupsList = new ArrayList<>();
    private Calendar customCalendar;
    private TextView tvDate, tvGroups, tvSecured, tvheaderTitle;
    private RecyclerView rvGroups, rvSecured;
    private AppCompatCheckBox cbDownload, cbForward;
    private Button btnShare;
    /**
     * Today's date as `Calendar` returns it, so `mMonth` is 0-based; it seeds both the default
     * expiry and the picker's initial date.
     */
    private int mYear, mMonth, mDay;
    private MyEditText etMessage;
    private Toolbar toolbar;
    /**
     * `download` is "Y" or "N"; `expiryDate` holds epoch seconds as a string, and is empty when
     * the last date text failed to parse.
     */
    private String download, forward, expiryDate;
    /**
     * Reassigned by each grid set-up, so it refers to whichever grid was built last.
     */
    private HorizontalContactsAdapter horinzontalAdapter;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutmanager;

    /**
     * Replaces the previous contents of the static file list with the given files rather than
     * putting them in the Intent, so the files travel through shared static state.
     */
    public static Intent getStartIntent(Context context, ArrayList<FileModel> fileList) {
        Intent intent = new Intent(context, ShareActivity.class);
        if (ShareActivity.fileList != null) {
            ShareActivity.fileList.clear();
            ShareActivity.fileList.addAll(fileList);
        }
        return intent;
    }

    /**
     * Replaces one of the two recipient lists, chosen by `isGroup`. It does not refresh the grids;
     * `onActivityResult` rebuilds them afterwards.
     */
    public static void setContacts(ArrayList<Contact> list, boolean isGroup) {
        if (isGroup) {
            groupsList.clear();
            groupsList.addAll(list);
        } else {
            securedList.clear();
            securedList.addAll(list);
        }
    }

    /**
     * Resets every piece of shared selection state, including the selected ids in
     * `SecureActivityManager`, so the next share starts empty; any exception thrown while clearing
     * is caught and dropped.
     */
    public static void clearLists() {
        try {
            fileList.clear();
            groupsList.clear();
            securedList.clear();

            // clear selected ids
            SecureActivityManager.selectedContactsId.clear();
            SecureActivityManager.selectedgroupsId.clear();

        }catch (Exception e){}

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // Order matters: `setTodayDate` fills `mYear`, `mMonth` and `mDay` before
        // `setDefaultExpiryDate` reads them, and both the toolbar and date steps expect the view
        // fields to be bound already.
        setUpToolbar();
        setTodayDate();
        setDefaultExpiryDate();

        setRecyclerViews();
        // Storage permission is a runtime request from API 23 onward; 2002 is the request code
        // matched in `onRequestPermissionsResult`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2002);
            }
        }
    }

    private void setDefaultExpiryDate(){
        // Adds 1 to the 0-based month and 1 to the year, giving a default expiry one year ahead;
        // for example, `mMonth`=2 and `mDay`=5 produce "3/5/" followed by next year.
        tvDate.setText((mMonth + 1) + "/" + mDay + "/" + (mYear + 1));
        // Parsed from the displayed text, so the date shown and the timestamp sent always agree.
        expiryDate=getExpiryTimstamp(tvDate.getText().toString().trim());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==2002){
            // An empty result array, as when the request is interrupted, shows nothing; only an
            // explicit denial raises the toast.
            if(grantResults.length > 0 && grantResults[0]!=PackageManager.PERMISSION_GRANTED){
                AlertUtils.showToast(ShareActivity.this,R.string.alert_permission_open_files);
            }
        }
    }

    private void setRecyclerViews() {
        setGroupsrecyclerView();
        setSecuredRecyclerView();
    }

    private void setSecuredRecyclerView(){
        horinzontalAdapter = new HorizontalContactsAdapter(this, securedList, new ContactsToShareListener() {
            @Override
            public void onCancelContact(int pos, Contact contact) {
                // Clears the contact's selected flag in the shared store before dropping it from
                // the list. The whole adapter is then rebuilt rather than notified of the removal.
                SecureActivityManager.setContactSelectedStatus(contact.getPkAccount(),false);
                ShareActivity.securedList.remove(pos);
                setSecuredRecyclerView();
            }
        });
        // Two columns of recipient chips.
        gridLayoutManager = new GridLayoutManager(this, 2);
        rvSecured.setLayoutManager(gridLayoutManager);
        rvSecured.setAdapter(horinzontalAdapter);
    }

    private void setGroupsrecyclerView(){
        horinzontalAdapter = new HorizontalContactsAdapter(this, groupsList, new ContactsToShareListener() {
            @Override
            public void onCancelContact(int pos, Contact contact) {
                // Same removal-and-rebuild pattern as the secured grid, applied to the groups list
                // and its selected flag.
                groupsList.remove(pos);
                SecureActivityManager.setGroupsSelectedStatus(contact.getPkAccount(),false);
                setGroupsrecyclerView();
            }
        });
        gridLayoutManager = new GridLayoutManager(this, 2);
        rvGroups.setLayoutManager(gridLayoutManager);
        rvGroups.setAdapter(horinzontalAdapter);
    }

    @Override
    void setData() {
    }

    @Override
    void inItUi() {
        toolbar = findViewById(R.id.toolbar);
        tvheaderTitle = findViewById(R.id.header_title);
        tvDate = findViewById(R.id.tv_date);
        tvGroups = findViewById(R.id.tv_groups);
        tvSecured = findViewById(R.id.tv_secured);
        rvGroups = findViewById(R.id.rv_groups);
        rvSecured = findViewById(R.id.rv_secured);
        cbDownload = findViewById(R.id.cb_download);
        cbForward = findViewById(R.id.cb_forward);
        btnShare = findViewById(R.id.btn_share);
        etMessage=findViewById(R.id.et_message);
        // Downloading is allowed by default.
        cbDownload.setChecked(true);
    }


    @Override
    void setListener() {
        tvDate.setOnClickListener(this);
        tvGroups.setOnClickListener(this);
        tvSecured.setOnClickListener(this);
        cbDownload.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        etMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While a finger is on the message box, this stops the scrolling parent from
                // stealing the gesture, so the box can scroll its own text. `ACTION_UP` hands
                // control back. Returning false lets the edit text still handle the touch
                // normally.
                if (view.getId() == R.id.et_message) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
    }

    /*******
     * setup Toolbar
     ********/
    private void setUpToolbar() {
        // `toolbar` comes from `inItUi`; when it is null, toolbar set-up is skipped entirely.
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            tvheaderTitle.setText("Share");
            setSupportActionBar(toolbar);
            if (toolbar != null) {
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears shared state exactly as `onBackPressed` does before leaving.
                        clearLists();
                        finish();
                    }
                });
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_share:
                // Needs at least one recipient in either list; the file list is not checked here.
                if ((securedList != null && securedList.size() > 0)
                        || (groupsList != null && groupsList.size() > 0)){
                        checkNetAndShareApiCall();

                }else{
                    AlertUtils.showToast(getApplicationContext(), "please select users to share with");
                }
                break;
            case R.id.tv_date:
                showDatePickerDialog();
                break;
            case R.id.tv_groups:
                Intent pickGroupsIntent = new Intent(this, FileForwardActivity.class);
                pickGroupsIntent.putExtra("isGroup", true);
                // Request codes 116 and 115 tell `onActivityResult` which grid to rebuild.
                startActivityForResult(pickGroupsIntent, 116);
                break;
            case R.id.tv_secured:
                Intent pickContactsIntent = new Intent(this, FileForwardActivity.class);
                pickContactsIntent.putExtra("isGroup", false);
                startActivityForResult(pickContactsIntent, 115);
                break;
        }
    }

    private void checkNetAndShareApiCall(){
        if (checkInternet()) {
            try {
                if (cbDownload.isChecked()) {
                    download = "Y";
                } else {
                    download = "N";
                }
                // Forwarding is always sent as "N", whatever `cbForward` shows.
                forward="N";
                // Blocks the request when the last date parse produced an empty string.
                if(!TextUtils.isEmpty(expiryDate)){
                    showProgressDialog();
                    // Passes the static lists themselves, together with the account id and the
                    // stored name.
                    final ShareFilesApiCall apiCall = new ShareFilesApiCall(UserPreference.getInstance(ShareActivity.this).getPkAccountString(), fileList, securedList, groupsList, download, forward, getSharedMessage(), expiryDate, UserPreference.getInstance(ShareActivity.this).getStringField("name"));
                    HttpRequestHandler.getInstance(getApplicationContext())
                            .executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {
                                @Override
                                public void onComplete(Exception result) {
                                    dismissProgressDialog();
                                    // A null exception means the call succeeded.
                                    if (result==null) {
                                        BaseModel model = (BaseModel)apiCall.getResult();
                                        // Falls back to "Operation Completed" when there is no
                                        // result model or its message is empty.
                                        AlertUtils.showToast(ShareActivity.this, model!=null && !TextUtils.isEmpty(model.getMessage())?model.getMessage():"Operation Completed");
                                        // Shared state is cleared before finishing; result code
                                        // 117 lets the caller detect a completed share.
                                        clearLists();
                                        setResult(117);
                                        finish();
                                    } else {
                                        // On failure the selections are kept, so the user can
                                        // retry.
                                        AlertUtils.showToast(getApplicationContext(), result.getMessage());
                                    }
                                }
                            }, true);
                }else{
                    AlertUtils.showToast(this,"Please set all required parameters");
                }
            } catch (Exception e) {
            }
        }

    }

    private String getSharedMessage() {
        // The text is trimmed, so a message made only of whitespace is sent as "".
        if (etMessage != null && !TextUtils.isEmpty(etMessage.getText().toString().trim())) {
            return etMessage.getText().toString().trim();
        }
        return "";
    }

    private Calendar getCalendarInstance() {
        // Falls back to the current time whenever `customCalendar` is null.
        return customCalendar == null ? Calendar.getInstance() : customCalendar;
    }

    /*******
     * set today date
     *********/
    private void setTodayDate() {
        mYear = getCalendarInstance().get(Calendar.YEAR);
        mMonth = getCalendarInstance().get(Calendar.MONTH);
        mDay = getCalendarInstance().get(Calendar.DAY_OF_MONTH);
    }

    private void showDatePickerDialog() {
        // Launch Date Picker Dialog
        DatePickerDialog dpd = new DatePickerDialog(this,  new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Display Selected date in textbox
                tvDate.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                // Recomputed from the displayed text, just as for the default date.
                expiryDate=getExpiryTimstamp(tvDate.getText().toString().trim());
            }
        }, mYear, mMonth, mDay);

        // The minimum is the current moment, so past days cannot be picked but today can.
        dpd.getDatePicker().setMinDate(getCalendarInstance().getTimeInMillis());
        dpd.show();
    }

    public String getExpiryTimstamp(String input){
        String str="";

        // Parsing accepts single-digit months and days such as "3/5/", which matches the text this
        // class builds.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        try {
            Date d = sdf.parse(input);
             // Converts milliseconds to whole seconds, for example 1,700,000,000,000 ms becomes
             // "1700000000"; the parsed date is local midnight in the default time zone.
             str = String.valueOf(d.getTime()/1000);
            System.out.println("Today is " + d.getTime());
        } catch (Exception ex){
            // On a parse failure, `str` stays "" and is returned empty.
            ex.printStackTrace();
        }
        return str;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds from the static lists whatever the `resultCode`, because the picker delivers
        // its selections through `setContacts`, not through `data`.
        switch (requestCode) {
            case 115:
                setSecuredRecyclerView();
                break;
            case 116:
                setGroupsrecyclerView();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Shared selections are cleared so a later share does not inherit them.
        clearLists();
        super.onBackPressed();
    }
}
