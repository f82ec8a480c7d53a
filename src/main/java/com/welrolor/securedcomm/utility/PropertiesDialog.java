/*
 * Shows a file's details in a dialog with no title bar, built from the layout_properties layout.
 * The constructor stores the context, listener and FileModel. onCreate copies the model into the
 * views: name, description, path, dates, uploader, type and size. The cancel view is wired to the
 * caller's listener.
 */
package com.welrolor.securedcomm.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.FileModel;

public class PropertiesDialog extends Dialog {
    View.OnClickListener onClickListener;
    private FileModel fileModel;
    Context context;


    public PropertiesDialog(@NonNull Context context,
                            View.OnClickListener onClickListener, FileModel fileModel) {
        super(context);
        this.context = context;
        this.fileModel = fileModel;
        this.onClickListener = onClickListener;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before setContentView, because the window rejects feature
        // requests once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater li = (LayoutInflater) (context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup group = (ViewGroup) li.inflate(R.layout.layout_properties, null);

        TextView textView = group.findViewById(R.id.tv_header);
        textView.setText("Properties");

        TextView tvFileName = group.findViewById(R.id.tv_file_name);
        tvFileName.setText(fileModel.getFileName());


        // Only the cancel view gets the caller's listener. The dialog does not dismiss itself
        // here, so closing it depends on that listener.
        group.findViewById(R.id.tv_cancel_properties).setOnClickListener(onClickListener);

        ImageView imageView = (ImageView) group.findViewById(R.id.iv_file_icon);
        imageView.setImageResource(Utils.getDefaultIconId(fileModel.getMediaType(), false));

        TextView textFileName = group.findViewById(R.id.tv_dialog_file_name);
        textFileName.setText(fileModel.getFileName());

        // The description text is set first. The whole description row is then hidden when the
        // message is null or empty, so no blank label row remains.
        TextView fileDescriptionTv = group.findViewById(R.id.tv_dialog_file_description);
        fileDescriptionTv.setText(fileModel.getFileMessage());
        if (TextUtils.isEmpty(fileModel.getFileMessage())) {
            ((LinearLayout) group.findViewById(R.id.ll_description)).setVisibility(View.GONE);
        }

        TextView pathTv = group.findViewById(R.id.tv_dialog_path);
        pathTv.setText(fileModel.getFilePath());

        TextView createdOn = group.findViewById(R.id.tv_dialog_created_on);
        // Both timestamps are turned into display text by Utils.getDateForFiles, so creation and
        // modification dates share one format.
        createdOn.setText(Utils.getDateForFiles(fileModel.getCreatedTimeStamp()));

        TextView lastModifiedOn = group.findViewById(R.id.tv_dialog_modified_on);
        lastModifiedOn.setText(Utils.getDateForFiles(fileModel.getLastUpdateTimeStamp()));

        TextView createdBy = group.findViewById(R.id.tv_dialog_created_by);
        createdBy.setText(fileModel.getUploaderName());

        TextView type = group.findViewById(R.id.tv_dialog_type);
        type.setText(fileModel.getFileType());

        if (TextUtils.isEmpty(String.valueOf(fileModel.getFileSize()))) {
            ((TextView) group.findViewById(R.id.tv_dialog_size)).setVisibility(View.GONE);
        } else {
            if (fileModel.getFileSize() > 1024) {
                ((TextView) group.findViewById(R.id.tv_dialog_size)).setText(fileModel.getFileSize() / 1000 + "MB");
            } else {
                ((TextView) group.findViewById(R.id.tv_dialog_size)).setText(fileModel.getFileSize() + "KB");
            }
        }

        setContentView(group);

        // A transparent background keeps the default dialog frame from drawing around the layout.
        // The attributes are read and written back unchanged.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setAttributes(lp);
    }
}
