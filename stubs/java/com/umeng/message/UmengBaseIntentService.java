// Stand-in for Umeng push's message service (com.umeng.sdk:push 4.2.0 is served, but its classes fail the JVM's verifier here).
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/** Hands each intent it is started with to onMessage, as the SDK hands over an arrived message. */
public abstract class UmengBaseIntentService extends IntentService {

    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    protected void onMessage(Context context, Intent intent) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onMessage(this, intent);
    }
}
