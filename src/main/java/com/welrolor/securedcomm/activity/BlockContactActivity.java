/*
 * Shows the contacts returned by DbController in a RecyclerView through ContactBlockAdapter.
 * BaseActivity's setContentView runs inItUi before setData, so the RecyclerView has been found
 * before the contacts are loaded and bound.
 */
package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.adapter.ContactBlockAdapter;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.model.Contact;

import java.util.ArrayList;

public class BlockContactActivity extends BaseActivity {
    private RecyclerView rvContactBlock;

    @Override
    void setData() {
        showInstructionDialog();
        ArrayList<Contact> aList = DbController.getInstance().getAllContacts(this, "");
        // When the query returns null or no rows, neither a layout manager nor an adapter is set,
        // and the list stays blank.
        if (aList != null && aList.size() > 0) {
            ContactBlockAdapter contactBlockAdapter = new ContactBlockAdapter(aList);
            rvContactBlock.setLayoutManager(new LinearLayoutManager(this));
            rvContactBlock.setAdapter(contactBlockAdapter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_contact);
    }

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, BlockContactActivity.class);
        return intent;
    }

    @Override
    void inItUi() {
        rvContactBlock = findViewById(R.id.rv_contact_block);
    }

    private void showInstructionDialog() {

    }

    @Override
    void setListener() {

    }
}
