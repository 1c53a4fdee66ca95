package com.norrobex.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.util.ArrayList;
import java.util.List;

/**
 * An animated picture (a GIF) as a list of frames, each shown for its delay in milliseconds. The
 * platform's Movie decoder draws the animation; it is sampled at a fixed step into frames. A
 * picture the decoder cannot animate becomes one frame.
 */
public class AnimatedImage {

    /** Time between sampled frames, in milliseconds. */
    private static final int STEP = 100;
    /** At most this many frames are kept, so that a long animation is sampled more coarsely. */
    private static final int MAX_FRAMES = 40;

    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private final List<Integer> delays = new ArrayList<Integer>();

    /** The frames of the picture in the file, or null when it is no picture. */
    public static AnimatedImage decode(String path) {
        AnimatedImage image = new AnimatedImage();
        Movie movie = null;
        try {
            movie = Movie.decodeFile(path);
        } catch (RuntimeException e) {
            movie = null;
        }
        if (movie != null && movie.duration() > 0 && movie.width() > 0 && movie.height() > 0) {
            int duration = movie.duration();
            int step = Math.max(STEP, (duration + MAX_FRAMES - 1) / MAX_FRAMES);
            for (int time = 0; time < duration; time += step) {
                Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                movie.setTime(time);
                movie.draw(new Canvas(frame), 0, 0);
                image.frames.add(frame);
                image.delays.add(Math.min(step, duration - time));
            }
        }
        if (image.frames.isEmpty()) {
            Bitmap still = BitmapFactory.decodeFile(path);
            if (still == null) {
                return null;
            }
            image.frames.add(still);
            image.delays.add(1000);
        }
        return image;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int index) {
        return frames.get(index);
    }

    /** How long frame index is shown, in milliseconds. */
    public int getFrameDelay(int index) {
        return delays.get(index);
    }
}
