import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Shared helpers: image loading, anchor rules and the stored settings.
 */
public final class Utils {

/**
 * Record store that keeps the sound setting between runs
 */
    public static final String SETTINGS_STORE = "settings";

    public static final Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
            // Callers get null when the image cannot be read and must cope with it.
            return null;
        }
    }

    /**
     * Frees what the dropped splash images held.
     */
    public static final void cleanUp() {
        System.gc();
    }

    /**
     * Bit 1 centers horizontally (width 60 gives -30); bit 8 right-aligns. Centering wins if both
     * are set.
     */
    public static final int alignX(int width, int alignment) {
        if ( (alignment & Graphics.HCENTER) == Graphics.HCENTER) {
            // Halving rounds down, so an odd width of 61 also gives -30.
            return -(width >> 1);
        }
        if ( (alignment & Graphics.RIGHT) == Graphics.RIGHT) {
            return -width;
        }
        // Any other anchor, such as LEFT, needs no shift.
        return 0;
    }//alignX

    /**
     * Bit 2 centers vertically; bit 0x20 bottom-anchors. Centering wins if both are set.
     */
    public static final int alignY(int height, int alignment) {
        if ( (alignment & Graphics.VCENTER) == Graphics.VCENTER) {
            return -(height >> 1);
        }
        if ( (alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
            return -height;
        }
        return 0;
    }//alignY

    /**
     * Stores the sound setting as one byte (1 on, 0 off) in the first record; Game.initGame reads
     * it back.
     */
    public static final void saveSettings() {
        byte[] data = {(byte) (MusicPlayer.isSoundEnabled() ? 1 : 0)};
        try {
            RecordStore store = RecordStore.openRecordStore(SETTINGS_STORE, true);
            // The first addRecord takes ID 1, so later saves overwrite that same record, the one
            // initGame reads.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, 1);
            }
            else {
                store.setRecord(1, data, 0, 1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
