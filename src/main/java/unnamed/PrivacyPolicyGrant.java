package unnamed;

import com.mob.OperationCallback;

import app.util.Logger;

/**
 * Logs the answer of MobSDK to the privacy policy grant.
 */
public final class PrivacyPolicyGrant extends OperationCallback<Void> {
    @Override
    public void onComplete(Void result) {
        Logger.info("MobSDK privacy grant submitted");
    }

    @Override
    public void onFailure(Throwable t) {
        Logger.error("MobSDK privacy grant failed", t);
    }
}
