/*
 * Dialog button handler holding a MainActivity reference; its click callback is empty, so it does
 * nothing.
 */
package com.ralvoro.stickermaker;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  DismissDialogListener(MainActivity activity) {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which) {}
}
