package com.epson.lwprint.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK version and the properties of each printer model, by its usbmdl name.
 */
public class LWPrintProductInformation {

    private static final String VERSION = "1.0.0";

    /** Tape widths in mm by tape width index 1 to 7. */
    private static final float[] TAPE_WIDTH_MM = {4, 6, 9, 12, 18, 24, 36};

    /** usbmdl, Resolution, Model Number, Kind of Tape, Halfcut, LowSpeed. */
    private static final String[][] MODELS = {
            {"LW-C100", "180", "1001", "0", "NO", "NO"},
            {"LW-N200", "360", "1000", "0,1", "YES", "YES"},
    };

    public static String getVersion() {
        return VERSION;
    }

    /** The properties of the model, or null for an unknown one. */
    public Map<String, String> getInformation(String usbmdl) {
        for (String[] model : MODELS) {
            if (model[0].equals(usbmdl)) {
                Map<String, String> info = new HashMap<String, String>();
                info.put("Resolution", model[1]);
                info.put("Model Number", model[2]);
                info.put("Kind of Tape", model[3]);
                info.put("Halfcut", model[4]);
                info.put("LowSpeed", model[5]);
                return info;
            }
        }
        return null;
    }

    /**
     * The printable height in pixels of tape width index tape (1 to 7; others count as 5): 80 % of
     * the tape width, at resolution dpi.
     */
    public static float getPrintableSize(int tape, int resolution, int modelNumber) {
        int index = (tape < 1 || tape > TAPE_WIDTH_MM.length) ? 4 : tape - 1;
        return TAPE_WIDTH_MM[index] * 0.8F / 25.4F * resolution;
    }
}
