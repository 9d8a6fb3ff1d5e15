/*
 * Saves sticker images and pack tray icons as files in a per-pack folder under the app's sticker
 * save location. Each image is loaded into a bitmap through a Glide future whose get blocks the
 * caller, so these methods belong off the main thread. The bitmap is then compressed by ImageUtils
 * and written under a freshly generated random name. Stickers are written as 512 by 512 WebP at
 * quality 70 and tray icons as 96 by 96 PNG, and failures are printed and turned into null, false
 * or an unconverted flag rather than thrown.
 */
package com.ralvoro.stickermaker.ui.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.ralvoro.stickermaker.ui.custom.pack.ListSaveStateObj;
import com.ralvoro.stickermaker.ui.sticker.model.SavedStickerReturnData;
import com.ralvoro.stickermaker.ui.sticker.model.Sticker;
import com.ralvoro.stickermaker.util.FileUtils;
import com.ralvoro.stickermaker.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class StickerFileSaveUtil {


    /**
     * Uses the already saved sticker file when one exists and the original image otherwise;
     * returns the tray's file name only, not its full path.
     */
    public static String saveStickerPackTrayImgFileLocally(String packId, Sticker stickerData, Context context) {
        String stickerPath = getStickerPath(packId, context);
        // A new random name on each call, so repeated calls leave separate tray files.
        String trayFile = FileUtils.generateRandomIdentifier() + ".png";
        Uri trayFileUri = Uri.parse(stickerPath + "/" + trayFile);
        String trayFilePath = trayFileUri.getPath();


        String imgUrl;
        if (stickerData.isImgConverted()) {
            imgUrl = stickerData.getSavedFileUrl();
        } else {
            imgUrl = stickerData.getActualFileUri();
        }

        //here is first I am loading selected img and converting it into bitmap........
        FutureTarget<Bitmap> futureTarget =
                Glide.with(context).asBitmap()
                        .load(imgUrl).submit();

        Bitmap bitmap = null;
        try {
            // Blocks until Glide finishes; on either exception the trace is printed and bitmap
            // stays null.
            bitmap = futureTarget.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // On a failed load no tray file is written, and null is returned so the next save makes
        // the tray again.
        if (bitmap != null) {
            Bitmap trayBitmap = cropTrayBitmap(bitmap);
            createAndSaveTrayImgFile(trayFilePath, trayBitmap, context);
        }

        return bitmap != null ? trayFile : null;
    }

    /**
     * Cuts the centred square whose side is the shorter edge. For 800x600, x starts at 400 - 300 =
     * 100, giving a 600x600 square from (100, 0); for 600x800, y starts at 100 instead.
     */
    public static Bitmap cropTrayBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w >= h) {
            return Bitmap.createBitmap(
                    bitmap,
                    w / 2 - h / 2,
                    0,
                    h,
                    h
            );
        } else {
            return Bitmap.createBitmap(
                    bitmap,
                    0,
                    h / 2 - w / 2,
                    w,
                    w
            );
        }
    }

    /**
     * Compresses the square to a 96 by 96 PNG and overwrites the file at the given path; an
     * IOException is only printed.
     */
    private static void createAndSaveTrayImgFile(String uri, Bitmap bitmap, Context context) {
        try {
            File file = new File(uri);
            byte[] fileBytes = ImageUtils.compressImageToBytes(bitmap, 80, 96, 96, context, Bitmap.CompressFormat.PNG, false);

            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(fileBytes);
                fos.flush();
            }
            System.out.println("saving bitmaps.........................");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutates the given list in place and returns it. Stickers already marked converted are
     * skipped, so calling again only handles those that failed or are new; saveStatus may be null,
     * and then no progress is posted.
     */
    public static List<Sticker> saveStickerPackFilesLocally(String packId, List<Sticker> stickerDataList, Context context, @Nullable MutableLiveData<ListSaveStateObj> saveStatus) {
        String stickerPath = getStickerPath(packId, context);

        for (int i = 0; i < stickerDataList.size(); i++) {
            //Apart from saving file on the. local machine
            //check weather the file has already been saved locally!
            if (!stickerDataList.get(i).isImgConverted()) {
                if (saveStatus != null) {
                    // postValue works from a background thread; the position is 1-based, so index
                    // 2 posts "3".
                    saveStatus.postValue(new ListSaveStateObj(false, String.valueOf(i + 1)));
                }
                Sticker stickerData = stickerDataList.get(i);
                String stickerFileName = FileUtils.generateRandomIdentifier() + ".webp";
                Uri stickerFileUri = Uri.parse(stickerPath + "/" + stickerFileName);
                String stickerFilePath = stickerFileUri.getPath();

                // Name and path are assigned before loading, so a sticker whose load or write
                // fails still holds them and gets a fresh name on the next attempt.
                stickerData.setImageFileName(stickerFileName);
                stickerData.setSavedFileUrl(stickerFilePath);

                // Loaded from the original image URI, since this branch only handles stickers not
                // yet converted.
                Uri cropImgFileUri = Uri.parse(stickerData.getActualFileUri());

                //here is first I am loading selected img and converting it into bitmap........
                FutureTarget<Bitmap> futureTarget =
                        Glide.with(context).asBitmap()
                                .load(cropImgFileUri).submit();

                Bitmap bitmap = null;
                try {
                    bitmap = futureTarget.get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Only a written file marks the sticker converted, so a failed load or write is
                // tried again on the next save.
                stickerData.setImgConverted(bitmap != null && createAndSaveImgFile(stickerFilePath, bitmap, context));
            }
        }
            return stickerDataList;

    }

    /**
     * Writes an already edited bitmap directly, with no Glide load, and returns its name and full
     * path.
     */
    public static SavedStickerReturnData saveSingleEditedStickerFile(String packId, Bitmap bitmap, Context context) {
        String stickerPath = getStickerPath(packId, context);
        String stickerFileName = FileUtils.generateRandomIdentifier() + ".webp";
        Uri stickerFileUri = Uri.parse(stickerPath + "/" + stickerFileName);
        String stickerFilePath = stickerFileUri.getPath();

        // null when the file could not be written
        return createAndSaveImgFile(stickerFilePath, bitmap, context) ? new SavedStickerReturnData(stickerFileName, stickerFilePath) : null;
    }



    /**
     * The pack id is appended with no separator added here, so the path is exactly
     * stickerSaveLocation plus packId. A failed mkdirs is only printed; writes into a missing
     * folder then fail with an IOException in the save methods.
     */
    private static String getStickerPath(String packId, Context context) {
        String stickerPath = FileUtils.stickerSaveLocation(context) + packId;
        File file = new File(stickerPath);
        // if path don't exists create new path to store sticker...

        if (!file.exists()) {
            boolean status = file.mkdirs();
            System.out.println("folder don't exists..........................."+status);
        }
        else {
            System.out.println("folder exists...........................");
        }

        return stickerPath;
    }



    /** Returns whether the file was written. */
    public static boolean createAndSaveImgFile(String uri, Bitmap bitmap, Context context) {
        try {
            File file = new File(uri);
            // Sticker format is 512 by 512 WebP at quality 70; the try-with-resources closes the
            // stream even if write throws, and that IOException lands in the outer catch.
            byte[] fileBytes = ImageUtils.compressImageToBytes(bitmap, 70, 512, 512, context, Bitmap.CompressFormat.WEBP, true);

            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(fileBytes);
                fos.flush();
            }
            System.out.println("saving bitmaps.........................");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
