/*
 * Forwards the boolean given to a(boolean) unchanged to the f.a held in field a.
 */
package android.support.v4.view.a;

class q implements h.a {
    final f.a a;

    final f.c b;

    q(f.c listener, f.a delegate) {
        this.b = listener;
        this.a = delegate;
    }

    @Override // android.support.v4.view.a.h.a
    public void a(boolean accessibilityFocused) {
        this.a.a(accessibilityFocused);
    }
}
