package com.epson.lwprint.sdk.formdata;

/**
 * Helpers of the form classes.
 */
public class Utils {

    private Utils() {
    }

    /** The constant of enumType named value, or null for a null or unknown name. */
    public static <T extends Enum<T>> T getEnumValue(Class<T> enumType, String value) {
        if (value == null) {
            return null;
        }
        for (T constant : enumType.getEnumConstants()) {
            if (constant.name().equals(value)) {
                return constant;
            }
        }
        return null;
    }
}
