/*
 * Checked exception that carries only the detail message given to Exception.
 */
package de.melmelia.rgbcontroller.database;

public class ItemNotFoundException extends Exception {

    public ItemNotFoundException(String detailMessage) {
        super(detailMessage);
    }

}
