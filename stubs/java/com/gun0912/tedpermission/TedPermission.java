// Stand-in for the TedPermission library (com.gun0912.tedpermission), which no registry serves
// here: check() asks the context for each permission; all granted calls onPermissionGranted,
// otherwise the denied message shows and onPermissionDenied gets the denied ones.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String deniedMessage;
        private String[] permissions = new String[0];

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * This only checks the current grants and never prompts, unlike TedPermission, which
         * requests missing permissions from the user; here the denied message is a toast rather
         * than the library's dialog.
         */
        public void check() {
            List<String> negadas = new ArrayList<>();
            for (String p : permissions)
                if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
                    negadas.add(p);
            if (negadas.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                if (deniedMessage != null)
                    Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
                listener.onPermissionDenied(negadas);
            }
        }
    }
}
