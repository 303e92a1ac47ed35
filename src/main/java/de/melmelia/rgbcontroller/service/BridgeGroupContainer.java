package de.melmelia.rgbcontroller.service;

class BridgeGroupContainer {

    public byte group;

    public int wifibrigeid;

    public int duration;

}
