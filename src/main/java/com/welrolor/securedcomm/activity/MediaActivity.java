/*
 * Shows the media of one contact or group as a three-column grid. The contact arrives as the
 * "contactdata" parcelable in the start intent's extras. setData reads it and starts a background
 * task that loads one page of media through DbController. The task's result is copied into
 * mediaList, which is the same list instance the adapter was built on. inItUi must run setAdapter
 * before that task finishes, because onPostExecute calls notifyDataSetChanged on mediaAdapter.
 */
package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.adapter.MediaAdapter;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.MediaData;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Syso;

import java.util.ArrayList;

public class MediaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing list shared with mediaAdapter; it is only cleared and refilled, never replaced, so
     * the adapter keeps seeing the current items.
     */
    ArrayList<MediaData> mediaList = new ArrayList<>();
    private RecyclerView mediaView;
    private Contact contact;
    MediaAdapter mediaAdapter;
    /**
     * Page index passed to the database query; nothing in this class changes it from 0, so only
     * the first page is loaded.
     */
    public int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
    }

    /**
     * Copies every extra from the bundle into the intent; setData expects the contact under the
     * "contactdata" key.
     */
    public static Intent getStartIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    void inItUi() {
        Toolbar toolbar = findViewById(R.id.media_toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setTitle("");
        }
        // The layout must contain media_toolbar: without it no action bar is set and
        // getSupportActionBar() returns null here.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mediaView = findViewById(R.id.rv_mediaView);
        setAdapter();
    }

    @Override
    void setListener() {

    }

    @Override
    void setData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            contact = bundle.getParcelable("contactdata");
        }
        new getMediaFromDB().execute();
    }

    public void setAdapter() {
        // Three cells per row, so seven items fill two full rows and one cell of a third.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mediaView.setLayoutManager(gridLayoutManager);
        mediaAdapter = new MediaAdapter(mediaList);
        mediaView.setAdapter(mediaAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private class getMediaFromDB extends AsyncTask<Void, Void, ArrayList<MediaData>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<MediaData> doInBackground(Void... voids) {
            ArrayList<MediaData> mediaDataArrayList = new ArrayList<>();
            // Without a contact no query runs, and the empty list goes to onPostExecute, which
            // shows the no-media toast.
            if (contact != null) {
                mediaDataArrayList = DbController.getInstance().getMediaListInPage(MediaActivity.this,
                        contact.getPkAccount(),
                        contact.getIsGroup(), currentPage);
                Syso.print(" mediaDataArrayList " + mediaDataArrayList);
            }
            return mediaDataArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaData> mediaDataArrayList) {
            super.onPostExecute(mediaDataArrayList);
            Syso.print("Got media list from db >>> " + mediaDataArrayList);
            // A null or empty result still clears earlier items before the toast, so the grid
            // never keeps stale media.
            if (mediaDataArrayList != null && mediaDataArrayList.size() > 0) {
                mediaList.clear();
                mediaList.addAll(mediaDataArrayList);
                mediaAdapter.notifyDataSetChanged();
            } else {
                mediaList.clear();
                mediaAdapter.notifyDataSetChanged();
                AlertUtils.showToast(MediaActivity.this, getString(R.string.alert_no_media));
            }

        }
    }
}
