package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for FishBun's album screen: asks the system's image picker for pictures and returns at
 * most the max count of them as the ArrayList extra {@code intent_path}.
 */
public class PickerActivity extends Activity {
    static final String EXTRA_MAX_COUNT = "max_count";
    static final String EXTRA_TITLE = "title";
    private static final int PICK_IMAGES = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(Intent.createChooser(pick, getIntent().getStringExtra(EXTRA_TITLE)), PICK_IMAGES);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Uri> picked = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    picked.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                picked.add(data.getData());
            }
        }
        int maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, picked.size());
        // Extra picks are dropped silently, keeping the first maxCount in the order the system
        // returned them, whereas FishBun refuses selections past the limit and shows its
        // limit-reached text.
        if (picked.size() > maxCount) {
            picked = new ArrayList<>(picked.subList(0, maxCount));
        }
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("intent_path", picked));
        }
        finish();
    }
}
