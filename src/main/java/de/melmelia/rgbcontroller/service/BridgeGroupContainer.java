/*
 * Carries one fade request's group, bridge id and duration as a Message payload.
 */
package de.melmelia.rgbcontroller.service;

class BridgeGroupContainer {

    public byte group;

    public int wifibridgeid;

    public int duration;

}
