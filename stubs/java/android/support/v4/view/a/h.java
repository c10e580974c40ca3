// Stand-in for an obfuscated support-library type (the state-change listener bridge); only what q.java uses.
package android.support.v4.view.a;

class h {
    interface a {
        void a(boolean enabled);
    }
}
