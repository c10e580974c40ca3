// Stand-in for an obfuscated support-library type (the node-provider compat); only the members n.java calls.
package android.support.v4.view.a;

import android.os.Bundle;

import java.util.List;

class i {
    d a(int virtualViewId) {
        return null;
    }

    List<d> a(String text, int virtualViewId) {
        return null;
    }

    boolean a(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    static class c {
    }
}
