/*
 * Holds an empty nested permission class; neither class declares any members.
 */
package com.quaretec.marvel;

public final class Manifest {
    public static final class permission {
    }
}
