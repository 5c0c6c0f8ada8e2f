/*
 * Maps the IDC node fixed at construction to a storage host and appends the requested function
 * path. The host starts with the scheme from IGGURLHelper, and for the TW node it also depends on
 * the configured family.
 */
package com.syvitia.sdk.utils.common;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;

/**
 * @ingroup utils
 * Builds storage API URLs for an IDC node.
 */
public class IGGStorage {

    private IGGIDC idc;

    public IGGStorage(IGGIDC idc) {
        this.idc = idc;
    }

    public IGGIDC getNode() {
        return this.idc;
    }

    public String getAPIURL(String function) {
        // An IDC with no matching case keeps this empty host, so the result is just the function,
        // e.g. getAPIURL("x") returns "x".
        String storageHost = "";
        switch (this.idc) {
            case SND:
                storageHost = IGGURLHelper.getHttpHead() + "snd-storage.service.example/";
                break;
            case TW:
                // Only the TW node reads the global configuration, and it does so on every call.
                // Family FP picks the family host; any other family picks the service host.
                if (IGGConfigurationManager.sharedInstance().configuration().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    storageHost = IGGURLHelper.getHttpHead() + "tw-storage.family.example/";
                } else {
                    storageHost = IGGURLHelper.getHttpHead() + "tw-storage.service.example/";
                }
                break;
            case SG:
                storageHost = IGGURLHelper.getHttpHead() + "sg-storage.service.example/";
                break;
            case EU:
                storageHost = IGGURLHelper.getHttpHead() + "eu-storage.service.example/";
                break;
        }

        // Each host ends with "/", so the function is appended as given, e.g. SG with "upload"
        // gives the scheme followed by sg-storage.service.example/upload.
        return storageHost + function;
    }
}
