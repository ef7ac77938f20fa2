package com.renmevik.itok.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that will run the SIP stack; the stack itself is not part of this program yet.
 */
public class PjSipService extends Service {

    public static Intent createIntent(Context context) {
        return new Intent(context, PjSipService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
