/*
 * Shows one image full screen in a title-less dialog. It loads the image from local storage or
 * through the remote helper in Utils, with a default placeholder. When the dialog leaves the
 * window, it triggers FileEncryptAndDecrypt.updateParamaters.
 */
package com.welrolor.securedcomm.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welrolor.securedcomm.R;

public class ImageShowDialog extends Dialog {


    private String imageUrl;
    private boolean  isLocal;
    private Context context;

    public ImageShowDialog(Context context) {
        super(context);
    }

    public ImageShowDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Only this constructor sets context, imageUrl and isLocal, all of which onCreate reads.
     */
    public ImageShowDialog(Context context, String imageUrl, boolean isLocal) {
        super(context);

        this.context=context;
        this.imageUrl=imageUrl;
        this.isLocal=isLocal;



    }

    protected ImageShowDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView= inflater.inflate(R.layout.full_image_layout, null);
        ImageView iv_fullVIew=(ImageView)dialogView.findViewById(R.id.img_full_image);

        // isLocal chooses the Utils loader. Both loaders get the same ImageView and the same
        // default drawable.
        if(isLocal){

            Utils.showImageLocal(context,imageUrl,iv_fullVIew, R.drawable.ic_image_default);


        }else {
            Utils
                    .showImage(context, imageUrl, iv_fullVIew, R.drawable.ic_image_default);
        }
        // Sets fullscreen flags on the dialog window so the image is shown without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(dialogView);




    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs each time the dialog leaves the window, whether it was dismissed or cancelled.
        FileEncryptAndDecrypt.updateParamaters();
    }
}
