/*
 * Declares a single cleanup call that implementing activities use to release what they hold.
 */
package com.belrorio.textsplitter;

public interface ActivityDynamics {
    void releaseResources();
}
