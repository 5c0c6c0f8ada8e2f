/*
 * Stands in for the game's sign-in: the game's side hands this TSHCompactProxy to the TSH SDK
 * (setTSHCompactProxy) with its game id and the signed-in player's IGG id, and it makes a web SSO
 * token for that id.
 */
package com.syvitia.game;

import android.util.Base64;

import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.tsh.compact.TSHCompactProxy;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignInProxy implements TSHCompactProxy {
    private final String gameId;
    private final String iggid;
    // this sign-in's signing key
    private final byte[] key = new byte[32];

    public SignInProxy(String gameId, String iggid) {
        this.gameId = gameId;
        this.iggid = iggid;
        new SecureRandom().nextBytes(key);
    }

    @Override
    public String getGameId() {
        return gameId;
    }

    @Override
    public String getIggid() {
        return iggid;
    }

    /**
     * The token is "payload.signature", both Base64: the payload names the IGG id, the game and
     * the time it was made; the signature is its HMAC-SHA256 under this sign-in's key.
     */
    @Override
    public void getSSOTokenForWeb(IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener listener) {
        byte[] payload = (iggid + ":" + gameId + ":" + System.currentTimeMillis())
                .getBytes(StandardCharsets.UTF_8);
        String token;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            token = Base64.encodeToString(payload, Base64.NO_WRAP) + "."
                    + Base64.encodeToString(mac.doFinal(payload), Base64.NO_WRAP);
        } catch (Exception e) {
            listener.onComplete(IGGException.exception("SSO_TOKEN_SIGN_FAILED"), null);
            return;
        }
        listener.onComplete(IGGException.noneException(), token);
    }
}
