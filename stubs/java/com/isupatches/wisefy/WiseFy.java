// Stand-in for the WiseFy library (com.isupatches.wisefy), which no registry serves here: the
// current Wi-Fi network from the context's WifiManager.
package com.isupatches.wisefy;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WiseFy {
    private final WifiManager wifiManager;

    private WiseFy(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    public WifiInfo getCurrentNetwork() {
        return wifiManager.getConnectionInfo();
    }

    public static class Brains {
        private final Context context;

        public Brains(Context context) {
            this.context = context;
        }

        public WiseFy getSmarts() {
            return new WiseFy((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        }
    }
}
