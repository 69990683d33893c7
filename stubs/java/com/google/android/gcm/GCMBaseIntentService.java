/*
 * Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm, gcm.jar),
 * which is not on Maven Central. It takes the intents that the GCMRegistrar stand-in sends (a new
 * or dropped registration id, a push message) and calls the subclass's callbacks on its worker
 * thread, as the library does.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds.length == 0 ? "" : senderIds[0]));
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
            String error = intent.getStringExtra("error");
            if (regId != null) {
                onRegistered(context, regId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (error != null) {
                // Every error goes to onError in this stub; the library first passes
                // SERVICE_NOT_AVAILABLE to onRecoverableError and retries with backoff when that
                // returns true.
                onError(context, error);
            }
        } else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** @return true to have the error retried later, as the library does by default */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
