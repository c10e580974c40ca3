/*
 * Adapts calls made through c.a onto the i held in field a. Each method passes its arguments
 * straight through. Results of type d become plain Objects through d.a(), and a null d gives null.
 * A list result is copied element by element, in the same order, into a new ArrayList.
 */
package android.support.v4.view.a;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

class n implements c.a {
    final i.c b;
    final i a;

    n(i.c callback, i provider) {
        this.b = callback;
        this.a = provider;
    }

    @Override // android.support.v4.view.a.c.a
    public Object a(int virtualViewId) {
        d node = this.a.a(virtualViewId);
        if (node == null) {
            return null;
        }
        return node.a();
    }

    @Override // android.support.v4.view.a.c.a
    public List<Object> a(String text, int virtualViewId) {
        List<d> bridges = this.a.a(text, virtualViewId);
        List<Object> infos = new ArrayList<>();
        int infoCount = bridges.size();
        for (int i = 0; i < infoCount; i++) {
            infos.add(bridges.get(i).a());
        }
        return infos;
    }

    @Override // android.support.v4.view.a.c.a
    public boolean a(int virtualViewId, int action, Bundle arguments) {
        return this.a.a(virtualViewId, action, arguments);
    }
}
