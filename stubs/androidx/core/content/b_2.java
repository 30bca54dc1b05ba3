// Stand-in for the permission check of androidx's ContextCompat, which the registries here do not serve.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class b_2 {

    /** Whether this process holds the permission: 0 granted, -1 denied. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
