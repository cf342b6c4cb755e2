/*
 * A three-argument callback with no result, usable as a lambda.
 */
package it.welvotor.tss.util;

@java8.lang.FunctionalInterface
public interface TriFunction<A, B, C> {
    void accept(A a, B b, C c);
}
