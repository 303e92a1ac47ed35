/*
 * Holds a light show's id, name and running flag. Identity depends on the id alone: equals and
 * hashCode both use only id, so two shows with the same id but different names count as equal in
 * sets and maps.
 */
package de.melmelia.rgbcontroller.lightmode.item;

public class LightShow {

    public int id;
    public String name;
    public boolean isRunning;

    public LightShow(int id, String name, boolean isRunning) {
        this.id = id;
        this.name = name;
        this.isRunning = isRunning;
    }

    public LightShow() {
        this.id = 0;
        this.name = "";
        this.isRunning = false;
    }

    @Override
    public String toString() {
        return "LightShow{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", isRunning=" + isRunning +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LightShow && ((LightShow) obj).id == this.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
