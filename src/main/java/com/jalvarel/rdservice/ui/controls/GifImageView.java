/*
 * An ImageView that decodes a file into a drawable with ImageDecoder and can start its animation.
 * A static list records every view whose play was called, so stopAll can halt them all at once
 * from any code.
 */
package com.jalvarel.rdservice.ui.controls;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a GIF file and plays its animation.
 */
public class GifImageView extends ImageView {

    /**
     * The list is shared by all instances, and every access synchronizes on the list itself.
     */
    private static final List<GifImageView> playing = new ArrayList<>();

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFile(File file) {
        Drawable drawable;
        try {
            drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(file));
        } catch (Exception e) {
            // A file that cannot be decoded leaves the view blank instead of throwing.
            drawable = null;
        }
        setImageDrawable(drawable);
    }

    public void play() {
        // Only an animatable drawable is started, but a still image is still added to the list
        // below.
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
        synchronized (playing) {
            // This check avoids a duplicate entry when play is called more than once on the same
            // view.
            if (!playing.contains(this)) {
                playing.add(this);
            }
        }
    }

    /**
     * Stops every view that is playing.
     */
    public static void stopAll() {
        synchronized (playing) {
            for (GifImageView view : playing) {
                if (view.getDrawable() instanceof Animatable) {
                    ((Animatable) view.getDrawable()).stop();
                }
            }
            // The list is cleared after stopping, so a view must call play again before a later
            // stopAll will stop it.
            playing.clear();
        }
    }
}
