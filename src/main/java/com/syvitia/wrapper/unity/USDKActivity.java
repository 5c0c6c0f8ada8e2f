/*
 * Extends the Unity player activity so that, after the base class handles an activity result or a
 * permission result, the same arguments are passed on to the shared IGGTSHybridDialog instance.
 */
package com.syvitia.wrapper.unity;

import android.content.Intent;

import com.syvitia.tsh.base.IGGTSHybridDialog;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity. Activity and permission results reach the open TSH panel.
 */
public class USDKActivity extends UnityPlayerActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called for every request code, after the base handling; nothing here filters which
        // results the dialog sees.
        IGGTSHybridDialog.Companion.sharedInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        IGGTSHybridDialog.Companion.sharedInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
