package com.welrolor.securedcomm.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.interfacemodel.DataCallBack;
import com.welrolor.securedcomm.utility.AlertUtils;

import java.util.ArrayList;

/**
 * Audio picker used by MessageActivity. It is created with new and never started, so it is a plain
 * helper: selectAudio lists the device's audio files from MediaStore in a dialog and hands the
 * chosen file's path to the callback.
 */
public class AudioListActivity {

    public void selectAudio(final Activity activity, final DataCallBack dataCallBack) {
        final ArrayList<String> titles = new ArrayList<>();
        final ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA},
                null, null, MediaStore.Audio.Media.TITLE + " asc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
                paths.add(cursor.getString(1));
            }
            cursor.close();
        }

        if (paths.isEmpty()) {
            AlertUtils.showToast(activity, R.string.alert_no_audio_found);
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_select_audio)
                .setItems(titles.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dataCallBack.data(paths.get(which));
                    }
                })
                .setNegativeButton(R.string.tv_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }
}
