package de.melmelia.rgbcontroller.lightmode.item;

/**
 * LightMode Class
 */
public class LightMode {

    /**
     * Database Id
     */
    public int id;

    /**
     * Name of LightMode
     */
    public String name;

    /**
     * If LightMode should be on loop
     */
    public boolean loop;

    /**
     * Reference to the first LightModeStep
     */
    public LightModeStepItem firstStep;

    /**
     * Constructor
     */
    public LightMode() {
        id = 0;
        loop = false;
        name = "";
        firstStep = null;
    }

    /**
     * @return Text description of LightMode
     */
    @Override
    public String toString() {
        String tmp = "LightMode{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", loop=" + loop;

        // This null check lets a LightMode without steps be printed without a
        // NullPointerException.
        if (firstStep == null)
            tmp += ", firstStep= NULL";
        else
            tmp += ", firstStep=" + firstStep.toString();
        tmp += '}';

        return tmp;
    }

    /**
     * Two LightModes are equal if their ids are equal
     *
     * @param obj Object
     * @return result
     */
    @Override
    public boolean equals(Object obj) {
        // Equality uses only the id, so two unsaved modes (both id 0) are equal in sets and maps
        // whatever their names.
        return obj instanceof LightMode && this.id == ((LightMode) obj).id;
    }

    /**
     * Customized HashCode
     *
     * @return Hashcode
     */
    @Override
    public int hashCode() {
        // The hash matches equals by using only the id.
        return this.id;
    }
}
