package de.melmelia.rgbcontroller.lightmode.item;

/**
 * LightModeStepItem Class
 */
public class LightModeStepItem {

    /**
     * Database Id
     */
    public int id;

    /**
     * Next Database Id
     */
    public int nextid;

    /**
     * LightMode Database Id
     */
    public int lightmode_id;

    /**
     * LightStep Color
     */
    public int color;

    /**
     * LightStep Brightness
     */
    public int brightness;

    /**
     * LightStep Wait/Delay Time in seconds
     */
    public int wait_time;

    /**
     * LightStep Fade Time in seconds
     */
    public int fade_time;

    /**
     * LightStep White
     */
    public boolean white;

    /**
     * LightStep switch Lights off
     */
    public boolean off;

    /**
     * Constructor
     */
    public LightModeStepItem() {
        id = 0;
        nextid = 0;
        lightmode_id = 0;
        color = 0;
        brightness = 0;
        wait_time = 0;
        fade_time = 0;
        white = false;
        off = false;
    }

    /**
     * @return LightStep Informations as String
     */
    @Override
    public String toString() {
        return "LightModeStepItem{" +
                "id=" + id +
                ", nextid=" + nextid +
                ", lightmode_id=" + lightmode_id +
                ", color=" + color +
                ", brightness=" + brightness +
                ", wait_time=" + wait_time +
                ", fade_time=" + fade_time +
                ", white=" + white +
                ", off=" + off +
                '}';
    }

    /**
     * @return Waittime as String
     */
    public String getWait_time_String() {
        if (this.wait_time > 60)
            return (this.wait_time / 60) + "min";
        else
            return this.wait_time + "s";
    }

    /**
     * @return Fadetime as String
     */
    public String getFade_time_String() {
        if (this.fade_time > 60)
            return (this.fade_time / 60) + "min";
        else
            return this.fade_time + "s";
    }
}
