/*
 * Mutable holder of two boolean flags, set at construction and writable afterwards.
 */
package xyz.fenverio.lolita.business.detail.apis.bean;

public final class FlagPair {
    public boolean first;
    public boolean second;

    public FlagPair(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}
