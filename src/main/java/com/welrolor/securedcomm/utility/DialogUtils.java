/*
 * Static helpers that build dialogs and start picker activities for the calling activity or
 * context. sOnlyOneDialog is the only state kept between calls, and only showSimpleDialogOnlyOne
 * reads or writes it. The profile photo dialog either opens a picker at once or requests the
 * missing permissions under the same request code. After that it leaves the rest to the activity:
 * onRequestPermissionsResult must open the picker, and onActivityResult must read the picked file.
 * The font dialog writes its choice to UserPreference, where the rest of the app reads it.
 */
package com.welrolor.securedcomm.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.AlertDialogListener;
import com.welrolor.securedcomm.model.Contact;

/**
 * Plain alert dialogs and the camera, gallery and file pickers. The pickers answer in
 * onActivityResult with the request codes below; the permission requests made for them use the
 * same codes.
 */
public class DialogUtils {

    /**
     * The activity's onActivityResult and onRequestPermissionsResult match on these values, so
     * they must stay distinct from other request codes that activity uses.
     */
    public static final int REQUEST_CAMERA = 100;
    public static final int REQUEST_GALLERY = 101;
    public static final int REQUEST_FILE = 105;

    /**
     * The dialog of showSimpleDialogOnlyOne while it is on screen.
     */
    private static Dialog sOnlyOneDialog;

    /**
     * A message with an OK button.
     */
    public static void showSimpleDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.tv_ok, null)
                .show();
    }

    /**
     * A message with OK, which runs onOk, and Cancel, which only closes the dialog.
     */
    public static void showSimpleDialog(Context context, String message, final Runnable onOk) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.tv_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onOk != null) {
                            onOk.run();
                        }
                    }
                })
                .setNegativeButton(R.string.tv_cancel, null)
                .show();
    }

    /**
     * A question with two buttons reported to the listener. Empty labels become Yes and No.
     */
    public static void showSimpleDialogCustom(Context context, String message, String positive, String negative,
                                              final AlertDialogListener listener) {
        // Not cancellable, so back or an outside tap cannot close it; only one of the two buttons
        // can, and with a null listener both just close it.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(TextUtils.isEmpty(positive) ? context.getString(R.string.tv_yes) : positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onPositiveResponse();
                                }
                            }
                        })
                .setNegativeButton(TextUtils.isEmpty(negative) ? context.getString(R.string.tv_no) : negative,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onNegativeResponse();
                                }
                            }
                        })
                .show();
    }

    /**
     * Like showSimpleDialog, but while one such dialog is showing further calls are ignored, so
     * repeated connection failures give one dialog.
     */
    public static void showSimpleDialogOnlyOne(Context context, String message) {
        // A dialog that is no longer showing does not block a new one, even if the field still
        // points at it.
        if (sOnlyOneDialog != null && sOnlyOneDialog.isShowing()) {
            return;
        }
        sOnlyOneDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.tv_ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the field on dismiss lets the next call show a new dialog.
                        sOnlyOneDialog = null;
                    }
                })
                .show();
    }

    /**
     * Opens the camera, which writes the photo to ImageUtils.getCameraImageUri; the path is read
     * back with ImageUtils.getLastCameraOutputFile.
     */
    public static void startCameraActivity(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The same URI must be resolved again after the result comes back; getLastCameraOutputFile
        // is the way to reach the written file.
        Uri output = ImageUtils.getCameraImageUri(activity);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The grant flags let the camera app write the photo through the content URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startForResult(activity, intent, REQUEST_CAMERA);
    }

    public static void startGalleryActivity(Activity activity) {
        // Picks an image from external media; the chosen item's URI comes back in the result
        // intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startForResult(activity, intent, REQUEST_GALLERY);
    }

    public static void startFileActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted, and CATEGORY_OPENABLE limits the choices to content that can
        // be opened as a stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startForResult(activity, intent, REQUEST_FILE);
    }

    private static void startForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A spinner that cannot be cancelled; the caller shows it and hides it with hideProgress.
     */
    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.progress_loading));
        // The dialog is returned unshown; because it cannot be cancelled, every path that shows it
        // must end in hideProgress.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public static void hideProgress(ProgressDialog progressDialog) {
        // Accepts null or an already hidden dialog; any exception from dismiss is only logged, so
        // hiding never fails the caller.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Take photo / choose from gallery, plus remove photo when the contact has one (onRemove runs
     * then). Missing permissions are requested first with REQUEST_CAMERA or REQUEST_GALLERY; the
     * caller's onRequestPermissionsResult then opens the picker.
     */
    public static Dialog addProfilePictureDialog(final Activity activity, final Runnable onRemove, Contact contact) {
        // hasImage decides whether a third item exists, so which == 2 can only arrive when the
        // contact has an image URL.
        final boolean hasImage = contact != null && !TextUtils.isEmpty(contact.getImageURL());
        String[] items = hasImage
                ? new String[]{activity.getString(R.string.take_photo), activity.getString(R.string.choose_from_gallery),
                activity.getString(R.string.remove_photo)}
                : new String[]{activity.getString(R.string.take_photo), activity.getString(R.string.choose_from_gallery)};

        return new AlertDialog.Builder(activity)
                .setTitle(R.string.title_profile_photo)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Taking a photo needs both CAMERA and WRITE_EXTERNAL_STORAGE; if
                                // either is missing, both are requested together.
                                if (hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    startCameraActivity(activity);
                                } else {
                                    // After a request the picker is not opened here; the activity
                                    // must do it once the grant arrives under REQUEST_CAMERA.
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
                                }
                                break;
                            case 1:
                                // The gallery path checks only WRITE_EXTERNAL_STORAGE and requests
                                // it alone under REQUEST_GALLERY.
                                if (hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    startGalleryActivity(activity);
                                } else {
                                    ActivityCompat.requestPermissions(activity, new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_GALLERY);
                                }
                                break;
                            case 2:
                                // onRemove may be null; then the remove item only closes the
                                // dialog.
                                if (onRemove != null) {
                                    onRemove.run();
                                }
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.tv_cancel, null)
                .create();
    }

    /**
     * Stops at the first permission that is not granted; with no permissions given it returns
     * true.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Single choice of Constants.FontSize Small to ExtraLarge (labels from Utils.getFontSize). A
     * new choice is stored in FONT_SIZE and onChanged runs; an unset size shows as Medium.
     */
    public static Dialog showFontDialog(final Activity activity, final Runnable onChanged) {
        final int[] sizes = {Constants.FontSize.Small, Constants.FontSize.Medium,
                Constants.FontSize.Large, Constants.FontSize.ExtraLarge};
        String[] labels = new String[sizes.length];
        final int current = UserPreference.getInstance(activity).getIntField(UserPreference.FIELD_FONT_SIZE);
        // checked keeps this default index whenever the stored value matches none of the four
        // sizes.
        int checked = Constants.FontSize.Medium - 1;
        for (int i = 0; i < sizes.length; i++) {
            labels[i] = Utils.getFontSize(sizes[i]);
            // With the stored value equal to Constants.FontSize.Large, checked becomes 2, the
            // third label.
            if (sizes[i] == current) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.title_font_size)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes on every tap; picking the size already stored writes
                        // nothing, and onChanged does not run.
                        dialog.dismiss();
                        if (current != sizes[which]) {
                            // Example: if the stored size is Medium and the user taps the third
                            // entry, Large is stored and onChanged runs; onChanged is where the
                            // caller redraws text at the new size.
                            UserPreference.getInstance(activity).setIntField(UserPreference.FIELD_FONT_SIZE, sizes[which]);
                            if (onChanged != null) {
                                onChanged.run();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.tv_cancel, null)
                .create();
    }
}
