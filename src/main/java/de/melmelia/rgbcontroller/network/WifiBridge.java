/*
 * Mutable record of one bridge: its network address and port, MAC address, display name and
 * several flags. Identity rests on the MAC address alone, since equals and hashCode both use only
 * mac_address. Two records with different ids or IP addresses but the same MAC are therefore
 * equal, and mac_address must not be null for either method to work. The shorter constructors set
 * every string to empty, every flag to false and port to 0, which LEDController replaces with its
 * default port.
 */
package de.melmelia.rgbcontroller.network;

public class WifiBridge{
    public int id;
    public String ip_address;
    public int port;
    public String mac_address;
    public String name;
    public boolean selected;
    public boolean active;
    public boolean compatibillity_mode_2;
    public boolean manual;

    public WifiBridge(int id, String ip_address, int port, String mac_address, String name, boolean selected, boolean active, boolean compatibillity_mode_2, boolean manual) {
        this.id = id;
        this.ip_address = ip_address;
        this.port = port;
        this.mac_address = mac_address;
        this.name = name;
        this.selected = selected;
        this.active = active;
        this.compatibillity_mode_2 = compatibillity_mode_2;
        this.manual = manual;
    }

    /**
     * Placeholder carrying only an id; the empty strings rather than null keep equals, hashCode
     * and getName from throwing.
     */
    public WifiBridge(int id) {
        this.id = id;
        this.ip_address = "";
        this.port = 0;
        this.mac_address = "";
        this.name = "";
        this.selected = false;
        this.active = false;
        this.compatibillity_mode_2 = false;
        this.manual = false;
    }

    public WifiBridge() {
        this.id = 0;
        this.ip_address = "";
        this.port = 0;
        this.mac_address = "";
        this.name = "";
        this.selected = false;
        this.active = false;
        this.compatibillity_mode_2 = false;
        this.manual = false;
    }

    /**
     * Only mac_address is compared, so id, ip_address, port and all the flags are ignored.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof WifiBridge && this.mac_address.equals(((WifiBridge) other).mac_address);
    }

    @Override
    public String toString() {
        // Every value after id is wrapped in single quotes, including the numeric port and the
        // booleans.
        return "WifiBridge{" +
                "id=" + id +
                ", ip_address='" + ip_address + '\'' +
                ", port='" + port + '\'' +
                ", mac_address='" + mac_address + '\'' +
                ", name='" + name + '\'' +
                ", selected='" + selected + '\'' +
                ", active='" + active + '\'' +
                ", compatibillity_mode_2='" + compatibillity_mode_2 + '\'' +
                ", manual='" + manual + '\'' +
                '}';
    }

    @Override
    public int hashCode() {
        return mac_address.hashCode();
    }

    /**
     * Falls back to the IP address when no name is set; for example, an empty name returns
     * ip_address unchanged.
     */
    public String getName(){
        return name.isEmpty() ? ip_address : name;
    }
}
