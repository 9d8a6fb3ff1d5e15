/*
 * Dialog button handler that opens this app's store listing through PublicUtil and then finishes
 * the given MainActivity, matching the update prompt's positive button.
 */
package com.ralvoro.stickermaker;

import android.content.DialogInterface;

import com.ralvoro.stickermaker.util.PublicUtil;

class OpenStoreDialogListener implements DialogInterface.OnClickListener {
  final MainActivity activity;
  
  OpenStoreDialogListener(MainActivity activity) {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which) {
    PublicUtil.launchPlayStore(this.activity, BuildConfig.APPLICATION_ID);
    this.activity.finish();
  }
}
