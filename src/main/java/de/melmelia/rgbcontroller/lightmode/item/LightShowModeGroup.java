/*
 * Public-field holder tying an id to a WifiBridgeGroup and a LightShowMode, with no validation.
 */
package de.melmelia.rgbcontroller.lightmode.item;

import de.melmelia.rgbcontroller.adapter.WifiBridgeGroup;

public class LightShowModeGroup {

    public int id;
    public WifiBridgeGroup wifiBridgeGroup;
    public LightShowMode lightShowMode;
}
