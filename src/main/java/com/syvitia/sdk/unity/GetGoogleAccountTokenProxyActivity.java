/*
 * Turns an AccountManager auth-token request into one callback for Unity code. fetchToken and
 * fetchTokenLegacy store the listener statically and start this activity from
 * UnityPlayer.currentActivity. onCreate either shows the system account chooser or takes the first
 * Google account, and then fetchAuthToken requests the token. answer passes the result on, clears
 * the listener and finishes.
 */
package com.syvitia.sdk.unity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Gets a Google account's auth token from Android's AccountManager for the game, answers the
 * listener once and finishes.
 */
public class GetGoogleAccountTokenProxyActivity extends Activity {

    private static final String ACCOUNT_TYPE = "com.google";
    static final String AUTH_TOKEN_TYPE = "oauth2:email";
    private static final String EXTRA_LEGACY = "legacy";
    private static final int REQUEST_CHOOSE_ACCOUNT = 1;

    /**
     * Static so it carries over into the newly started activity; a second start before answer
     * replaces it, and the first caller then gets no answer.
     */
    private static IGGNativeUtils.GoogleAccountTokenListener listener;

    /**
     * Lets the user choose the Google account.
     */
    public static void fetchToken(IGGNativeUtils.GoogleAccountTokenListener listener) {
        start(listener, false);
    }

    /**
     * Takes the first Google account on the device.
     */
    public static void fetchTokenLegacy(IGGNativeUtils.GoogleAccountTokenListener listener) {
        start(listener, true);
    }

    private static void start(IGGNativeUtils.GoogleAccountTokenListener listener, boolean legacy) {
        GetGoogleAccountTokenProxyActivity.listener = listener;
        Activity activity = UnityPlayer.currentActivity;
        activity.startActivity(new Intent(activity, GetGoogleAccountTokenProxyActivity.class)
                .putExtra(EXTRA_LEGACY, legacy));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag comes from the starting intent; without it the chooser path is taken.
        if (getIntent().getBooleanExtra(EXTRA_LEGACY, false)) {
            Account[] accounts = AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE);
            if (accounts.length == 0) {
                answer(null);
            } else {
                fetchAuthToken(accounts[0]);
            }
        } else {
            // Offers every Google account on the device; the choice comes back through
            // onActivityResult with REQUEST_CHOOSE_ACCOUNT.
            startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                    new String[]{ACCOUNT_TYPE}, null, null, null, null), REQUEST_CHOOSE_ACCOUNT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CHOOSE_ACCOUNT) {
            return;
        }
        // A cancelled chooser gives a non-OK result or no data, and the listener is then answered
        // with a null token.
        if (resultCode == RESULT_OK && data != null) {
            fetchAuthToken(new Account(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME),
                    data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE)));
        } else {
            answer(null);
        }
    }

    private void fetchAuthToken(Account account) {
        // Passing this activity lets AccountManager show a consent screen itself if one is needed;
        // the null handler makes the callback run on the main thread.
        AccountManager.get(this).getAuthToken(account, AUTH_TOKEN_TYPE, null, this,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        String token = null;
                        try {
                            // getResult throws if the request fails or is cancelled; the exception
                            // is only printed, and token stays null.
                            token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        answer(token);
                    }
                }, null);
    }

    /**
     * A null token answers isSuccess false.
     */
    private void answer(String token) {
        IGGNativeUtils.GoogleAccountTokenListener l = listener;
        // Cleared before the call, so any later answer in the same run finds null and only
        // finishes the activity.
        listener = null;
        if (l != null) {
            l.onComplete(token != null, token);
        }
        finish();
    }
}
