/*
 * Shows a dialog of eight checkboxes, one for every day plus one per weekday from Sunday to
 * Saturday, and saves the ticked weekdays under the SELECT_DAYS preference as a comma-separated
 * list of the numbers 1 to 7. onViewCreated binds the boxes, attaches the listeners and then ticks
 * boxes from the stored list, so loading runs through the same onCheckedChanged path as the user's
 * taps. Tapping a row toggles its box, and addOrRemoveDay and selectAllDay keep the every-day box
 * and the seven day boxes in step. On dismiss the ticked days are written back and the static
 * callback is told.
 */
package com.welrolor.securedcomm.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.DaysSelectCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SelectDayFragment extends DialogFragment  implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{
    public static final String TAG = "SELECTDAY";
    /**
     * Static, so one callback is shared by all instances; onDismiss calls it without a check, so
     * it has to be set before the dialog closes.
     */
    public static DaysSelectCallback mListener;


    private LinearLayout ll_every, ll_sun, ll_mon, ll_tue, ll_wed, ll_thu, ll_fri, ll_sat;


    /**
     * Index 0 is the every-day box and indexes 1 to 7 are Sunday to Saturday; these indexes are
     * the numbers stored in SELECT_DAYS, so reordering this array changes what saved values mean.
     */
    private int[] checBoxIds = {R.id.checkbox_every_day, R.id.checkbox_sun_day, R.id.checkbox_mon_day, R.id.checkbox_tue_day, R.id.checkbox_wed_day, R.id.checkbox_thu_day, R.id.checkbox_fri_day, R.id.checkbox_sat_day};
    private CheckBox[] checkBoxes = new CheckBox[8];
    ArrayList<String> arrayList = new ArrayList<>();
    /**
     * Indexed 0 to 6, one behind checkBoxes, so days[0] "Sun" pairs with checkBoxes[1].
     */
    private String[] days = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragmet_select_day, container, false);


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are attached before setData, so the ticks that setData makes fire
        // onCheckedChanged just as taps would.
        findId(view);
        setListner();
        setData();
    }

    private void setData() {
        String selectedDaysMain = UserPreference.getInstance(getContext().getApplicationContext()).getStringField("SELECT_DAYS");
        // An empty or missing value is read as every day selected.
        if(TextUtils.isEmpty(selectedDaysMain)){
            selectedDaysMain = "1,2,3,4,5,6,7";
        }
        String[] selectedDays = selectedDaysMain.split(",");
        Set<String> stringSet = new HashSet<>();
        // The set is used only for membership, and entries outside 1 to 7 match no box. Example:
        // "2,4" ticks Monday and Wednesday.
        stringSet.addAll(Arrays.asList(selectedDays));
        for (int i = 1; i <= 7; i++) {
            if (stringSet.contains(String.valueOf(i))) {
                checkBoxes[i].setChecked(true);
            }

        }

        // Seven entries, as in the default, also tick the every-day box.
        if (selectedDays.length == 7) {
            checkBoxes[0].setChecked(true);
        }
    }

    private void setListner() {

        for (int i = 0; i < 8; i++) {
            checkBoxes[i].setOnCheckedChangeListener(this);
        }

        ll_every.setOnClickListener(this);
        ll_sun.setOnClickListener(this);
        ll_mon.setOnClickListener(this);
        ll_tue.setOnClickListener(this);
        ll_wed.setOnClickListener(this);
        ll_thu.setOnClickListener(this);
        ll_fri.setOnClickListener(this);
        ll_sat.setOnClickListener(this);
    }

    private void findId(View view) {
        for (int i = 0; i < 8; i++) {
            checkBoxes[i] = view.findViewById(checBoxIds[i]);
        }
        ll_every = view.findViewById(R.id.ll_everyday);
        ll_sun = view.findViewById(R.id.ll_sun);
        ll_mon = view.findViewById(R.id.ll_mon);
        ll_tue = view.findViewById(R.id.ll_tue);
        ll_wed = view.findViewById(R.id.ll_wed);
        ll_thu = view.findViewById(R.id.ll_thu);
        ll_fri = view.findViewById(R.id.ll_fri);
        ll_sat = view.findViewById(R.id.ll_sat);


    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires for user taps and for any setChecked call that changes a box's state, including
        // those made by the other methods here.
        switch (buttonView.getId()) {
            case R.id.checkbox_every_day:
                selectAllDay(isChecked);
                break;
            case R.id.checkbox_fri_day:
                addOrRemoveDay("Fri", isChecked);
                break;
            case R.id.checkbox_mon_day:
                addOrRemoveDay("Mon", isChecked);
                break;
            case R.id.checkbox_sat_day:
                addOrRemoveDay("Sat", isChecked);
                break;
            case R.id.checkbox_sun_day:
                addOrRemoveDay("Sun", isChecked);
                break;
            case R.id.checkbox_thu_day:
                addOrRemoveDay("Thu", isChecked);
                break;
            case R.id.checkbox_tue_day:
                addOrRemoveDay("Tue", isChecked);
                break;
            case R.id.checkbox_wed_day:
                addOrRemoveDay("Wed", isChecked);
                break;
        }
    }

    /**
     * Unticking any single day clears the every-day box, which reaches selectAllDay(false) and
     * changes nothing else. Ticking re-counts the seven day boxes: with Sunday to Friday ticked,
     * ticking Saturday makes the count 7 and ticks the every-day box.
     */
    private void addOrRemoveDay(String dayName, boolean isChecked) {
        if (isChecked) {
            arrayList.add(dayName);
        } else {
            arrayList.remove(dayName);
        }
        if (!isChecked) {
            checkBoxes[0].setChecked(false);
        }
        int count = 0;
        for (int i = 1; i <= 7; i++) {
            if (checkBoxes[i].isChecked()) {
                count++;
            }
        }
        if (count == 7) {
            checkBoxes[0].setChecked(true);
        }
    }

    /**
     * Passes each of the seven names, from Sun to Sat, through addOrRemoveDay with the same flag.
     */
    public void addAllDays(boolean isChecked) {
        for (int i = 0; i < 7; i++) {
            addOrRemoveDay(days[i], isChecked);
        }
    }

    /**
     * Only ticking is handled, so unticking the every-day box leaves the day boxes as they are.
     */
    private void selectAllDay(boolean isChecked) {
        if (isChecked) {
            // setChecked(true) on a box that is already ticked fires no listener. Only boxes that
            // change reach addOrRemoveDay.
            for (int i = 1; i <= 7; i++) {
                checkBoxes[i].setChecked(true);
            }
            addAllDays(isChecked);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        StringBuilder selectedDays = new StringBuilder();

        // Builds the numbers with a trailing comma, so Monday and Friday give "2,6,".
        for (int i = 1; i <= 7; i++) {
            if (checkBoxes[i].isChecked()) {
                selectedDays.append(i).append(",");
            }
        }
        String updatedString = selectedDays.toString();
        // When no day is ticked the string is empty, and that is saved as all seven days rather
        // than none.
        if (TextUtils.isEmpty(updatedString) || !updatedString.contains(",")) {
            updatedString = "1,2,3,4,5,6,7";
        } else {
            // Drops the final comma, so "2,6," becomes "2,6".
            updatedString = updatedString.substring(0, updatedString.trim().length() - 1);
        }
        UserPreference.getInstance(getContext()).setStringField("SELECT_DAYS", updatedString);
        // The preference is written before the callback runs, so the receiver can read the new
        // SELECT_DAYS value.
        mListener.onDaysSelect();
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {
        // Each row toggles its own box, and the change then goes through onCheckedChanged; the
        // indexes here match checBoxIds.
        switch (v.getId()){
            case R.id.ll_everyday:
                checkBoxes[0].setChecked(!checkBoxes[0].isChecked());
                break;

            case R.id.ll_sun:
                checkBoxes[1].setChecked(!checkBoxes[1].isChecked());
                break;
            case R.id.ll_mon:
                checkBoxes[2].setChecked(!checkBoxes[2].isChecked());
                break;
            case R.id.ll_tue:
                checkBoxes[3].setChecked(!checkBoxes[3].isChecked());
                break;
            case R.id.ll_wed:
                checkBoxes[4].setChecked(!checkBoxes[4].isChecked());
                break;
            case R.id.ll_thu:
                checkBoxes[5].setChecked(!checkBoxes[5].isChecked());
                break;
            case R.id.ll_fri:
                checkBoxes[6].setChecked(!checkBoxes[6].isChecked());
                break;
            case R.id.ll_sat:
                checkBoxes[7].setChecked(!checkBoxes[7].isChecked());
                break;

        }
    }
}
