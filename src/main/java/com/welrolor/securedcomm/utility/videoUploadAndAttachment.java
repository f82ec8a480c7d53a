/*
 * Lets the user record a new video or pick one from the gallery through a dialog, once camera and
 * storage permissions are granted. checkForPermission either opens the dialog at once or asks for
 * the permissions. The chosen option starts an activity, and its result reaches the hosting
 * Activity under request code 106 for recording or 107 for picking. The context must be an
 * Activity, because it is cast to one to start activities and request permissions.
 */
package com.welrolor.securedcomm.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.welrolor.securedcomm.R;

import java.io.File;

public class videoUploadAndAttachment {

    Context context;

    /**
     * Set only in the recording branch, so it is null until the first recording and is replaced on
     * each new one.
     */
    private File video;
    private Uri videoUri;


    public videoUploadAndAttachment(Context context) {
        this.context = context;
    }

    public void checkForPermission() {
        // Runtime permissions exist only from API 23. Earlier versions grant them at install time,
        // so the dialog opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            // If either permission is missing, the request goes to the Activity with code 2001 and
            // no dialog is shown here. The request also asks for GET_ACCOUNTS, which this check
            // does not test.
            if (context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                takeVideo_Click();
            } else {
                ((Activity) context).requestPermissions(
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , Manifest.permission.GET_ACCOUNTS}, 2001);
            }
        } else {
            takeVideo_Click();
        }
    }


    private void takeVideo_Click() {

        final CharSequence[] options = {context.getString(R.string.take_video), context.getString(R.string.choose_from_gallery)};

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.select_video_using));
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Options are matched by their localized text, so the two labels must stay
                // distinct strings.
                if (options[which].equals(context.getString(R.string.take_video))) {

                    try {
                        final Intent intent = new Intent(
                                MediaStore.ACTION_VIDEO_CAPTURE);
                        intent.putExtra(
                                MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        // The millisecond timestamp in the name gives each recording its own file
                        // in the external storage root.
                        video = new File(Environment.getExternalStorageDirectory(),
                                "tmp_" + String.valueOf(System.currentTimeMillis()) + ".mp4");
                        videoUri = Uri.fromFile(video);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                videoUri);
                        // Caps the recording at 10 seconds.
                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
                        intent.putExtra("return-data", true);
                        ((Activity) context).startActivityForResult(intent,
                                106);
                    } catch (final ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (options[which].equals(context.getString(R.string.choose_from_gallery))) {


                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("video/*");
                    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10);
                    ((Activity) context).startActivityForResult(Intent.createChooser(intent, context.getString(R.string.select_video)), 107);

                }
            }
        });
        builder.show();

    }


    private void shareVideoToGallery(File file, String type) {
        // Sizes use 1000 per unit with integer division. For example, 2,500,000 bytes gives 2500
        // KB and 2 MB, which shows the warning, while 1,999,999 bytes gives 1 MB and does not.
        long fileSize = file.length();
        long file_size_kb = fileSize / 1000;
        long file_size_mb = file_size_kb / 1000;

        Toast.makeText(context, "" + file_size_mb, Toast.LENGTH_SHORT).show();

        Log.e("file_mb_size  ", file_size_mb + "  file_size " + file_size_kb);
        if(file_size_mb > 1){
            Toast.makeText(context, "File Size should less than 50 MB", Toast.LENGTH_SHORT).show();
        }

    }

}
