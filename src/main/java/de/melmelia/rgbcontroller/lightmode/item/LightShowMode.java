package de.melmelia.rgbcontroller.lightmode.item;

/**
 * LightShowMode Class
 */
public class LightShowMode {


    /**
     * Database Id
     */
    public int id;

    /**
     * LightMode to look for
     */
    public LightMode lightMode;

    /**
     * LightShow to look for
     */
    public LightShow lightShow;

    /**
     * Two LightShowModes are equal if their ids are equal
     *
     * @param obj Object
     * @return result
     */
    @Override
    public boolean equals(Object obj) {
        // Only the id is compared. lightMode and lightShow do not affect equality or the hash.
        return obj instanceof LightShowMode && ((LightShowMode) obj).id == this.id;
    }

    /**
     * HashCode based on the id
     *
     * @return result
     */
    @Override
    public int hashCode() {
        return id;
    }
}
