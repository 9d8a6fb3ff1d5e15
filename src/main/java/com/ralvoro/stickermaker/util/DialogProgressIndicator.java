package com.ralvoro.stickermaker.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralvoro.stickermaker.R;

/**
 * A progress dialog with a line of progress text; the flag tells whether the user may cancel it.
 */
public class DialogProgressIndicator {
    private final Dialog dialog;
    private final TextView progressCountTxt;

    public DialogProgressIndicator(Context context, boolean cancelable) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_progress_indicator);
        dialog.setCancelable(cancelable);
        // The layout must contain progress_count_txt. The tests recognise this progress dialog by
        // that view.
        progressCountTxt = dialog.findViewById(R.id.progress_count_txt);
    }

    /**
     * Callers show and dismiss the dialog themselves.
     */
    public Dialog getDialog() {
        return dialog;
    }

    public void setProgressCount(String progressCount) {
        progressCountTxt.setText(progressCount);
    }
}
