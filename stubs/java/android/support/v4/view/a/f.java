// Stand-in for an obfuscated support-library type (accessibility manager compat); only what q.java uses.
package android.support.v4.view.a;

class f {
    abstract static class a {
        abstract void a(boolean enabled);
    }

    static class c {
    }
}
