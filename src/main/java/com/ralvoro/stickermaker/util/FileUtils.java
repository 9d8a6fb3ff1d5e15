package com.ralvoro.stickermaker.util;

import android.content.Context;

import java.io.File;
import java.security.SecureRandom;

/**
 * Where the sticker files live: one folder per pack, named by the pack identifier.
 */
public class FileUtils {
    private static final String IDENTIFIER_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final int IDENTIFIER_LENGTH = 20;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Ends with a separator, so a pack identifier can be appended directly.
     */
    public static String stickerSaveLocation(Context context) {
        // Lies under the app's private files directory, e.g. <filesDir>/stickers/.
        return context.getFilesDir().getPath() + File.separator + "stickers" + File.separator;
    }

    /**
     * Twenty lowercase letters and digits, e.g. nlp4pfl0ymysko32werk.
     */
    public static String generateRandomIdentifier() {
        // Each of the 20 positions has 36 possible characters, so there are 36^20 possible
        // identifiers.
        StringBuilder identifier = new StringBuilder(IDENTIFIER_LENGTH);
        for (int i = 0; i < IDENTIFIER_LENGTH; i++) {
            identifier.append(IDENTIFIER_CHARS.charAt(RANDOM.nextInt(IDENTIFIER_CHARS.length())));
        }
        return identifier.toString();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteTheStickerFolderRecursively(File fileOrFolder) {
        // This is null for a plain file, which goes straight to delete.
        File[] children = fileOrFolder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTheStickerFolderRecursively(child);
            }
        }
        // Children go first because File.delete does not remove a folder that still has contents;
        // a failed delete is not reported.
        fileOrFolder.delete();
    }
}
