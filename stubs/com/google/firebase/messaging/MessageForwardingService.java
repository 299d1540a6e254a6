// Stand-in for Firebase messaging's MessageForwardingService: enqueueWork starts the service with
// the intent, and the service prints what it forwards.
package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class MessageForwardingService extends IntentService {
    public MessageForwardingService() {
        super("MessageForwardingService");
    }

    public static void enqueueWork(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        System.out.println("MessageForwardingService: " + intent + " " + intent.getExtras());
    }
}
