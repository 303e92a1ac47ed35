/*
 * Holds one group of a Wi-Fi bridge by bridge id and group number, with a display name and a
 * selection flag. Identity rests on the bridge id and group only, so copies with other names or
 * selection states still count as the same group in collections.
 */
package de.melmelia.rgbcontroller.adapter;

public class WifiBridgeGroup {
    public int wifibridgeId;
    public int group;
    public String name;
    public boolean selected;

    public WifiBridgeGroup(int wifibridgeId, int group, String name) {
        this.wifibridgeId = wifibridgeId;
        this.group = group;
        this.name = name;
        this.selected = false;
    }
    public WifiBridgeGroup(){
        this.wifibridgeId = 0;
        this.group = 0;
        this.name = "";
        this.selected = false;
    }

    /**
     * Copies all four fields, including the selection state; the name string is shared, not
     * duplicated.
     */
    public WifiBridgeGroup(WifiBridgeGroup clone) {
        this.wifibridgeId = clone.wifibridgeId;
        this.group = clone.group;
        this.name = clone.name;
        this.selected = clone.selected;
    }

    @Override
    public int hashCode() {
        // The underscore keeps pairs apart: (1, 23) gives "1_23" while (12, 3) gives "12_3".
        return (Integer.toString(this.wifibridgeId) + "_" + Integer.toString(this.group)).hashCode();
    }

    @Override
    public boolean equals(Object t) {
        if (t instanceof WifiBridgeGroup)
            return (this.wifibridgeId == ((WifiBridgeGroup) t).wifibridgeId && this.group == ((WifiBridgeGroup) t).group);
        else
            return false;
    }

    public String getName() {
        // An empty name falls back to the group number, e.g. group 3 gives "3"; a null name is
        // returned as null.
        return "".equals(this.name) ? this.group+"" : this.name;
    }
}
