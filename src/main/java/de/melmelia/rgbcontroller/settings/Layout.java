/*
 * Holds a layout's id, sort order and active flag; equality and hash rest only on the id, so
 * layouts sharing an id match whatever their order or flag.
 */
package de.melmelia.rgbcontroller.settings;

public class Layout {

    public int id;
    public int order;
    public boolean active;

    /**
     * Order stays 0 and active false, the field defaults, unlike the no-argument constructor.
     */
    public Layout(int id) {
        this.id = id;
    }

    /**
     * Starts id and order at -1 with the layout active.
     */
    public Layout() {
        this.id = -1;
        this.order = -1;
        this.active = true;
    }

    public Layout(int id, int order, boolean active) {
        this.id = id;
        this.order = order;
        this.active = active;
    }

    @Override
    public String toString() {
        return "Layout{" +
                "id=" + id +
                ", order=" + order +
                ", active=" + active +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Layout layout = (Layout) o;
        return id == layout.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
