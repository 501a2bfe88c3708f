/*
 * Immutable holder of six text fields for a label (colour, product, can size, quantity, base and
 * date), each set once in the constructor and read through its own getter.
 */
package org.bririza.qt;

/**
 * The colour information that the host hands to setColorInfo for the next label.
 */
public class PrintInformation {

    private final String color;
    private final String product;
    private final String can_size;
    private final String quantity;
    private final String base;
    private final String date;

    public PrintInformation(String color, String product, String can_size, String quantity, String base, String date) {
        this.color = color;
        this.product = product;
        this.can_size = can_size;
        this.quantity = quantity;
        this.base = base;
        this.date = date;
    }

    public String getColor() {
        return color;
    }

    public String getProduct() {
        return product;
    }

    public String getCan_size() {
        return can_size;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getBase() {
        return base;
    }

    public String getDate() {
        return date;
    }
}
