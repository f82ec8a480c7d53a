/*
 * Shows a list of group participants. onCreate inflates the layout, and initialise finds the
 * toolbar and the list and sets up the list's layout manager, divider and item animator.
 * getDataInList then fills listGroupParticipants from fixed arrays, and that list is handed to a
 * GroupParticipantsAdapter. Tapping the toolbar's home arrow finishes the activity.
 */
package com.welrolor.securedcomm.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.adapter.GroupParticipantsAdapter;
import com.welrolor.securedcomm.model.GroupParticipantsModel;
import com.welrolor.securedcomm.utility.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class GroupParticipantsActivity extends BaseActivity implements View.OnClickListener {
    Toolbar toolbar;
    RecyclerView recyclerParticipants;
    /**
     * getDataInList appends to this list without clearing it, so calling that method a second time
     * duplicates every row.
     */
    List<GroupParticipantsModel> listGroupParticipants = new ArrayList<>();

    @Override
    void inItUi() {

    }

    @Override
    void setData() {

    }

    @Override
    void setListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_participants);
        // This must run before setSupportActionBar, because toolbar stays null until initialise
        // assigns it with findViewById.
        initialise();
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // An empty title keeps the bar from showing the default activity label next to the back
        // icon.
        getSupportActionBar().setTitle("");
        // The list is filled before the adapter is built, so the first layout pass already has all
        // nine rows.
        getDataInList();
        GroupParticipantsAdapter participantsAdapter = new GroupParticipantsAdapter(listGroupParticipants);
        recyclerParticipants.setAdapter(participantsAdapter);
    }

    @Override
    public void onClick(View v) {

    }

    private void initialise() {
        recyclerParticipants = findViewById(R.id.recycler_participants);
        recyclerParticipants.addItemDecoration(new DividerItemDecoration(GroupParticipantsActivity.this, 1));
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this.getApplicationContext());
        recyclerParticipants.setLayoutManager(mLayoutManager);
        recyclerParticipants.setItemAnimator(new DefaultItemAnimator());
        toolbar = findViewById(R.id.toolbar_group_participants);
        toolbar.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation icon set in onCreate is reported as android.R.id.home; other items fall
        // through to the superclass.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void getDataInList() {
        String[] title = {"Sam Porter", "Lena Brooks", "Sam Porter", "Sam Porter", "Lena Brooks",
                "Sam Porter", "Sam Porter", "Lena Brooks", "Sam Porter"};
        // Read in parallel with title by index, so it must have at least title.length entries or
        // the loop throws.
        int imageId[] = {R.drawable.face_first, R.drawable.face_second, R.drawable.face_fifth,
                R.drawable.face_third, R.drawable.face_second, R.drawable.face_first,
                R.drawable.face_sexith, R.drawable.face_third, R.drawable.face_second};

        for(int i=0; i < title.length; i++) {
            GroupParticipantsModel model = new GroupParticipantsModel();
            model.setTitle(title[i]);
            model.setImageId(imageId[i]);
            // Only the first participant is marked as group admin.
            if(i == 0) {
                model.setGroupAdmin(true);
            } else {
                model.setGroupAdmin(false);
            }
            listGroupParticipants.add(model);
        }
    }
}
