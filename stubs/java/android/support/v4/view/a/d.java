// Stand-in for an obfuscated support-library type (a node-info wrapper); only the members n.java calls.
package android.support.v4.view.a;

class d {
    private final Object info;

    d(Object info) {
        this.info = info;
    }

    Object a() {
        return info;
    }
}
