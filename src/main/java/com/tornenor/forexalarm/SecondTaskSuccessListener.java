/*
 * Accepts a task success, casts its result to Void and takes no further action.
 */
package com.tornenor.forexalarm;

import com.google.android.gms.tasks.OnSuccessListener;

public final class SecondTaskSuccessListener implements OnSuccessListener {
    public SecondTaskSuccessListener() {
    }

    @Override
    public final void onSuccess(Object obj) {
        Void result = (Void) obj;
    }
}
