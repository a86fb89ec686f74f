/*
 * Lazily loads pack files named in a fixed table of twelve names and keeps them in a static array
 * indexed by their table position. getImage and releaseImages share that array, so a released slot
 * is loaded again on its next request.
 */
package app.scene;

import app.res.PackFile;

public final class ImageCache {
    private static PackFile[] cache;

    private static final String[] imageNames = new String[] {
        "ui", "menu", "micon", "menubord", "load", "loading", 
        "mainmenu", "miscbig", "smallgame", "head", "teach", "n97"
    };

    public static PackFile getImage(int index) {
        PackFile pack;

        if (cache == null) {
            cache = new PackFile[imageNames.length];
        }

        // An index outside 0 to 11 throws ArrayIndexOutOfBoundsException here.
        pack = cache[index];
        if (pack == null) {
            pack = PackFile.load(imageNames[index], -1);
            cache[index] = pack;
        }
        return pack;
    }

    public static void releaseImages() {
        if (cache == null) {
            return;
        }
        for (int i = 0; i < cache.length; i++) {
            PackFile pack = cache[i];
            if (pack != null) {
                pack.release(true);
                cache[i] = null;
            }
        }
    }
}
