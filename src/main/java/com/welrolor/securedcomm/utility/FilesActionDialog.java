/*
 * Shows a title-less popup with five file actions (rename, move, copy, properties, permission).
 * All of them are wired to the single listener given at construction, so that listener must tell
 * them apart by view id. The window has a transparent background and is anchored at the top-left
 * with small margins.
 */
package com.welrolor.securedcomm.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welrolor.securedcomm.R;

public class FilesActionDialog extends Dialog {

    Context context;
    View.OnClickListener onClickListener;

    /**
     * The listener is only kept here; it is attached to the views when onCreate builds the layout.
     */
    public FilesActionDialog(Context context,View.OnClickListener onClickListener) {
        super(context);
        this.context = context;
        this.onClickListener=onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting window features after content is set is
        // rejected by the platform.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView= mInflater.inflate(R.layout.dialog_files_action, null);
        View tv_rename=dialogView.findViewById(R.id.tv_dialog_rename);
        tv_rename.setOnClickListener(onClickListener);
        View tv_move=dialogView.findViewById(R.id.tv_dialog_move);
        tv_move.setOnClickListener(onClickListener);
            View tv_copy=dialogView.findViewById(R.id.tv_dialog_copy);
            tv_copy.setOnClickListener(onClickListener);
        View tv_property=dialogView.findViewById(R.id.tv_dialog_properties);
        tv_property.setOnClickListener(onClickListener);
        View tv_permission=dialogView.findViewById(R.id.tv_dialog_permission);
        tv_permission.setOnClickListener(onClickListener);
        setContentView(dialogView);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
        // shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
        // Margins are fractions of the screen size: 9% from the top and 1% from the left.
        lp.verticalMargin = .09f;
        lp.horizontalMargin=.01f;
        getWindow().setAttributes(lp);


    }
}
