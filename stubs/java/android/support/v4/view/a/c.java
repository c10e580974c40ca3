// Stand-in for an obfuscated support-library type (the node-provider bridge); only the members n.java calls.
package android.support.v4.view.a;

import android.os.Bundle;

import java.util.List;

class c {
    interface a {
        Object a(int virtualViewId);

        List<Object> a(String text, int virtualViewId);

        boolean a(int virtualViewId, int action, Bundle arguments);
    }
}
