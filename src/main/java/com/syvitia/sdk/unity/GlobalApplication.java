package com.syvitia.sdk.unity;

import android.app.Application;

public class GlobalApplication extends Application {

    private static GlobalApplication instance;

    /**
     * The running application, set when it is created.
     */
    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
