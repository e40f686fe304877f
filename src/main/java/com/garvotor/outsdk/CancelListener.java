/*
 * A dialog button listener that does nothing except dismiss the dialog that was clicked.
 */
package com.garvotor.outsdk;

import android.content.DialogInterface;

/**
 * 对话框取消按钮：关闭对话框
 */
public final class CancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
