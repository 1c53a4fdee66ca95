package com.norrobex.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import jb.activity.mbook.R;

/**
 * Asks before books leave the shelf, with a box "also delete the book's file / cache". The shelf
 * overrides {@link #onConfirm(boolean)} (the box's state is passed) and {@link #onCancel()}; both
 * close the dialog. Back or a touch outside counts as cancel.
 */
public class DeleteBookDialog extends Dialog implements View.OnClickListener {

    private final TextView titleView;
    private final TextView messageView;
    private final CheckBox deleteFileBox;
    private final Button confirmButton;
    private final Button cancelButton;

    /**
     * @param title shown above the message; null or "" shows none
     * @param confirmBg background of the confirm button (null keeps the layout's)
     * @param cancelBg background of the cancel button (null keeps the layout's)
     */
    public DeleteBookDialog(Context context, String title, String message, Drawable confirmBg, Drawable cancelBg) {
        super(context, R.style.dialog_tran);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.mb_bookshelf_delete_dialog, null);
        titleView = (TextView) view.findViewById(R.id.delete_title);
        messageView = (TextView) view.findViewById(R.id.delete_message);
        deleteFileBox = (CheckBox) view.findViewById(R.id.delete_file);
        confirmButton = (Button) view.findViewById(R.id.delete_confirm);
        cancelButton = (Button) view.findViewById(R.id.delete_cancel);
        if (title == null || title.length() == 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        messageView.setText(message);
        if (confirmBg != null) {
            confirmButton.setBackgroundDrawable(confirmBg);
        }
        if (cancelBg != null) {
            cancelButton.setBackgroundDrawable(cancelBg);
        }
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setContentView(view);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DeleteBookDialog.this.onCancel();
            }
        });
    }

    /** Ticks or clears the "also delete the file" box. */
    public void setChecked(boolean checked) {
        deleteFileBox.setChecked(checked);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            onConfirm(deleteFileBox.isChecked());
        } else if (v == cancelButton) {
            onCancel();
        }
    }

    /** The user confirmed; deleteFile: the box was ticked. Closes the dialog. */
    protected void onConfirm(boolean deleteFile) {
        if (isShowing()) {
            dismiss();
        }
    }

    /** The user declined. Closes the dialog. */
    protected void onCancel() {
        if (isShowing()) {
            dismiss();
        }
    }
}
