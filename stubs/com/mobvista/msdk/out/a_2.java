/* Stand-in for the MobVista SDK's icon-load callback type (obfuscated name kept as the tree uses it). */
package com.mobvista.msdk.out;

import android.graphics.drawable.Drawable;

public interface a_2 {
    void a(Drawable drawable, int loadIconUrlSction);
}
