/*
 * RecyclerView adapter over a list of Contact objects that inflates list_files_row for each row.
 * getItemCount returns 0, so the RecyclerView never creates or binds a row, whatever list is
 * passed in.
 */
package com.welrolor.securedcomm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.Contact;

import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.MyViewHolder> {
    Activity context;
    List<Contact> list_file;

    public FilesAdapter(Activity context, List<Contact> list) {
        this.context = context;
        this.list_file = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_files_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * Holds the file_name TextView and, after onBind, the Contact for its row. The constructor
     * does not register this holder as a click listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Contact file;
        TextView file_name;

        public MyViewHolder(View view) {
            super(view);
            file_name = view.findViewById(R.id.file_name);
        }

        public void onBind(Contact file) {
            this.file = file;
        }

        @Override
        public void onClick(View view) {

        }
    }

}
