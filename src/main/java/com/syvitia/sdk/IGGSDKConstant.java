package com.syvitia.sdk;

public class IGGSDKConstant {

    /**
     * The data centre a game's servers are in.
     */
    public enum IGGIDC {
        SND, TW, SG, EU
    }

    /**
     * The family of games a game belongs to; FP games have hosts of their own.
     */
    public enum IGGFamily {
        FP
    }
}
