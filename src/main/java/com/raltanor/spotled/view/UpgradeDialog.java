/*
 * Wraps an upgrade prompt in a Dialog built from layout_upgrade that neither back nor an outside
 * tap can dismiss. The close icon dismisses it and then calls onCanceled, while the confirm text
 * only calls onConfirmed and leaves the dialog open. setTitle and setContent rely on the views
 * found in init, which the constructor runs.
 */
package com.raltanor.spotled.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltanor.spotled.R;
import com.raltanor.spotled.util.Utils;

public class UpgradeDialog {

    private Context context;

    private UpgradeListener upgradeListener;

    private Dialog dialog;

    private ImageView iv_close;

    private TextView mTextTitle;

    private TextView mTextContent;

    private TextView mTextConfirm;

    public UpgradeDialog(Context context){
        this.context = context;
        init();
    }

    /**
     * Calling this again builds a new dialog and replaces the stored views.
     */
    public void init(){

        View view = LayoutInflater.from(context).inflate(R.layout.layout_upgrade, null);

        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        iv_close = dialog.findViewById(R.id.iv_close);
        mTextTitle = dialog.findViewById(R.id.tv_title);
        mTextContent = dialog.findViewById(R.id.tv_content);
        mTextConfirm = dialog.findViewById(R.id.tv_ok);

        Utils.setDialogWidth(context, dialog, view);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(upgradeListener != null){
                    upgradeListener.onCanceled();
                }
            }
        });

        mTextConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(upgradeListener != null){
                    upgradeListener.onConfirmed();
                }
            }
        });

    }

    public void show(){
        dialog.show();
    }

    /**
     * Does nothing when the dialog is missing or not showing.
     */
    public void dismiss(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    public void setTitle(String title){
        mTextTitle.setText(title);
    }

    /**
     * Content that Utils.isEmptyString rejects is shown as an empty string.
     */
    public void setContent(String content){
        String realContent = Utils.isEmptyString(content) ? "" : content;
        mTextContent.setText(realContent);
    }

    public void setListener(UpgradeListener listener){
        upgradeListener = listener;
    }

    public interface UpgradeListener{

        void onConfirmed();

        void onCanceled();

    }

}
