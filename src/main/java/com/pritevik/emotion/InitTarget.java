/*
 * A contract with no state of its own; each implementer decides what each of the three phases
 * does.
 */
package com.pritevik.emotion;

/**
 * The three start-up steps InitThread runs in order on its background thread.
 */
interface InitTarget {
    void prepareInit();

    void performInit();

    void finishInit();
}
