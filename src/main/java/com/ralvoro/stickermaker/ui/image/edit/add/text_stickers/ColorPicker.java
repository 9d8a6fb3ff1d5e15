/*
 * Mixes a colour in a dialog with three bars that write the red, green and blue fields. A preview
 * view is repainted after each change. getColor combines the current fields into an opaque colour,
 * so the caller reads it after the user moves the bars.
 */
package com.ralvoro.stickermaker.ui.image.edit.add.text_stickers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.ralvoro.stickermaker.R;

/**
 * A dialog to mix a colour from red, green and blue bars. The caller sets the click listener of
 * its okColorButton after show().
 */
public class ColorPicker extends Dialog {
    private int red;
    private int green;
    private int blue;
    private View preview;

    public ColorPicker(Activity activity, int red, int green, int blue) {
        super(activity);
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker_layout);
        preview = findViewById(R.id.color_preview);
        // Channel 0 is red, 1 is green, and any other value is blue.
        bindBar(R.id.red_seek_bar, red, 0);
        bindBar(R.id.green_seek_bar, green, 1);
        bindBar(R.id.blue_seek_bar, blue, 2);
        // The bars' listeners are attached after their progress is set, so the starting values
        // trigger no callback and the preview is painted once here.
        preview.setBackgroundColor(getColor());
    }

    private void bindBar(int id, int value, final int channel) {
        SeekBar bar = findViewById(id);
        // Setting the progress before attaching the listener keeps the starting value from calling
        // onProgressChanged.
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (channel == 0) {
                    // Progress is stored in the field so that getColor and the preview both show
                    // the bar's latest position.
                    red = progress;
                } else if (channel == 1) {
                    green = progress;
                } else {
                    blue = progress;
                }
                preview.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public int getColor() {
        // Alpha is always full; for example, red 255, green 128 and blue 0 give 0xFFFF8000.
        return Color.rgb(red, green, blue);
    }
}
