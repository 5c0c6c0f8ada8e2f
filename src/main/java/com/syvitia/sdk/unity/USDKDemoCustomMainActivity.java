/*
 * Main Unity activity that shows TSH push messages arriving while the app is in the foreground. It
 * listens for ACTION_TSH_NOTIFICATION broadcasts from MyFirebaseMessagingService only between
 * onResume and onPause. For each message it shows a confirm dialog and a toast, and confirming
 * opens the TSH services panel.
 */
package com.syvitia.sdk.unity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

import com.syvitia.tsh.base.IGGTSHybridDialog;
import com.syvitia.wrapper.unity.USDKActivity;

public class USDKDemoCustomMainActivity extends USDKActivity {

    /**
     * Reads the "msg" extra into the dialog body. The first button only dismisses; the second also
     * opens the services panel, built for and shown on this activity.
     */
    BroadcastReceiver tshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            DialogTool.createConfirmDialog(USDKDemoCustomMainActivity.this,
                    "收到 TSH 消息",
                    msg,
                    "取消", "前往",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 打开 TSH 服务面板
                            IGGTSHybridDialog.Companion
                                    .sharedInstance()
                                    .showServicesPanel(USDKDemoCustomMainActivity.this,
                                            IGGTSHybridDialog.Companion
                                                    .sharedInstance()
                                                    .getServicesPanel(USDKDemoCustomMainActivity.this)
                                    );
                        }
                    }, -1).show();

            // The toast appears alongside the dialog, through the shared toast helper.
            IGGNativeUtils.showToast("收到 TSH 消息");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // 注册TSH消息回调
        IntentFilter filter = new IntentFilter(MyFirebaseMessagingService.ACTION_TSH_NOTIFICATION);
        // Registration here and unregistration in onPause must stay paired: unregisterReceiver
        // throws for a receiver that is not registered, and the receiver must not outlive the
        // visible activity.
        registerReceiver(tshBroadcastReceiver, filter);
        // 设置状态栏的显示(可根据应用需要设置)
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(tshBroadcastReceiver);
    }
}
