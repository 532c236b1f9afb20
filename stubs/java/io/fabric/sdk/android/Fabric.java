// Stand-in for the Fabric SDK's Fabric: keeps and logs the kits of its first start; nothing is reported anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final List<Kit> KITS = new ArrayList<>();

    public static synchronized void with(Context context, Kit... kits) {
        if (KITS.isEmpty()) {
            KITS.addAll(Arrays.asList(kits));
            Log.i("Fabric", "Kits: " + KITS);
        }
    }

    public static synchronized List<Kit> getKits() {
        return new ArrayList<>(KITS);
    }
}
