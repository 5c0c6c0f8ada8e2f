package com.syvitia.sdk;

/**
 * The game's settings for the SDK. The family is null until the game sets it.
 */
public class IGGConfiguration {

    private IGGSDKConstant.IGGFamily family;

    public IGGSDKConstant.IGGFamily getFamily() {
        return family;
    }

    public void setFamily(IGGSDKConstant.IGGFamily family) {
        this.family = family;
    }
}
