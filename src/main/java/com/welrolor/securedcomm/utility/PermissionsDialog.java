/*
 * Shows a file's download and forward permissions in a dialog with no title bar, built from the
 * layout_permissions layout. The constructor only stores the context, the click listener and the
 * FileModel, and onCreate fills the views when the dialog is first created. Each permission
 * appears as a check icon or a red close icon.
 */
package com.welrolor.securedcomm.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.FileModel;

public class PermissionsDialog extends Dialog {
    View.OnClickListener onClickListener;
    private FileModel fileModel;
    Context context;


    public PermissionsDialog(@NonNull Context context,
                             View.OnClickListener onClickListener, FileModel fileModel) {
        super(context);
        this.context = context;
        this.fileModel = fileModel;
        this.onClickListener = onClickListener;


    }

    /**
     * The title feature is requested after super.onCreate but before setContentView, since the
     * window refuses feature requests once its content has been set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater li = (LayoutInflater) (context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup group = (ViewGroup) li.inflate(R.layout.layout_permissions, null);

        TextView textView = group.findViewById(R.id.tv_header);
        textView.setText("Permissions");

        TextView tvFileName = group.findViewById(R.id.tv_file_name);
        tvFileName.setText(fileModel.getFileName());


        // Only the cancel view gets the caller's listener, and the dialog never dismisses itself
        // here, so any dismissal is left to that listener.
        group.findViewById(R.id.tv_cancel_permissions).setOnClickListener(onClickListener);

        ImageView imageView = (ImageView) group.findViewById(R.id.iv_file_icon);
        imageView.setImageResource(Utils.getDefaultIconId(fileModel.getMediaType(), false));

        // Download shows as allowed when the download flag is exactly "Y" or when getIsCreator()
        // returns 1, so a creator always sees a check. getDownload() must not be null, because
        // equals is called on it.
        boolean canDownload = false;
        if (fileModel.getDownload().equals("Y"))
            canDownload = true;
        if (fileModel.getIsCreator() == 1)
            canDownload = true;

        ImageView ivDownload = (ImageView) group.findViewById(R.id.iv_dialog_download);
        ivDownload.setImageResource(canDownload ? R.drawable.check : R.drawable.close_red);

        // Forwarding uses the same rule as download: a forward flag of "Y" or a creator value of 1
        // gives a check. getForward() must be non-null for the same reason.
        boolean isForwarded = false;
        if (fileModel.getForward().equals("Y"))
            isForwarded = true;
        if (fileModel.getIsCreator() == 1)
            isForwarded = true;

        ImageView ivForward = (ImageView) group.findViewById(R.id.iv_dialog_forward);
        ivForward.setImageResource(isForwarded ? R.drawable.check : R.drawable.close_red);


        setContentView(group);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A transparent window background stops the default dialog frame from being drawn around
        // the inflated layout. The attributes read above are written back unchanged.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setAttributes(lp);
    }
}
