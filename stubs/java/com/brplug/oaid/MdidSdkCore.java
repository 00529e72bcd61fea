/*
 * Stand-in for the device's OAID service (the MSA mdid SDK, com.brplug.oaid.MdidSdkCore): it answers
 * at once as a device that has no OAID service, with an empty id.
 */
package com.brplug.oaid;

import android.content.Context;

public class MdidSdkCore {

    public interface IdSupplier {
        String getOAID();
    }

    public interface Listener {
        void onSupport(boolean supported, IdSupplier supplier);
    }

    public static int InitSdk25(Context context, boolean logOn, Listener listener) {
        listener.onSupport(false, () -> "");
        return 0;
    }
}
