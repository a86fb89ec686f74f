package engine.core.anim.sprite;

import app.res.PackFile;

/**
 * A frame sequence of one image pack. Each frame of the sequence is shown for a number of ticks;
 * {@link #frame} counts the ticks played (set it to 0 to restart).
 */
public class Animation {

    /** Ticks played so far. */
    public int frame;

    private final PackFile pack;
    private final int[] frames;
    private final int ticks;
    private final boolean loop;

    public Animation(PackFile pack, int[] frames, int ticks, boolean loop) {
        this.pack = pack;
        this.frames = frames;
        this.ticks = ticks;
        this.loop = loop;
    }

    /** Ticks one pass of the sequence lasts. */
    public int getDuration() {
        return frames.length * ticks;
    }

    public boolean isFinished() {
        return !loop && frame >= getDuration();
    }

    public boolean isDone() {
        return isFinished();
    }

    public void start() {
        frame = 0;
    }

    public void advance() {
        frame++;
    }

    public void update() {
        advance();
    }

    /** Pack frame shown at the current tick. */
    private int getFrame() {
        int t = loop ? frame % getDuration() : Math.min(frame, getDuration() - 1);
        return frames[t / ticks];
    }

    /** Draws the current frame; alpha -1 is opaque, 100 greyed (not yet had), else a percentage. */
    public void draw(int x, int y, int anchor, int transform, int alpha) {
        if (alpha < 0) {
            pack.setFrame(getFrame());
        } else if (alpha == 100) {
            pack.selectWithAlpha(getFrame(), PackFile.GREY);
        } else {
            pack.selectWithAlpha(getFrame(), (byte) -1, alpha);
        }
        pack.draw(x, y, anchor, transform);
    }

    /**
     * Builds the animations of one image pack: sequence {@code id} is the run of frames that starts
     * at frame {@code id} and ends before the first absent frame (one frame at least).
     */
    public static class Factory {
        private final String name;
        private PackFile pack;

        public Factory(String name) {
            this.name = name;
        }

        /** type 0 loops; any other type plays once. */
        public Animation create(int id, int type) {
            if (pack == null) {
                pack = PackFile.open(name, -1);
            }
            int n = 1;
            while (n < 32 && pack.frameWidth(id + n) > 0) {
                n++;
            }
            int[] frames = new int[n];
            for (int i = 0; i < n; i++) {
                frames[i] = id + i;
            }
            return new Animation(pack, frames, 3, type == 0);
        }

        /** Drops the decoded frames; the next create opens the pack again. */
        public void release() {
            if (pack != null) {
                pack.release();
                pack = null;
            }
        }
    }
}
