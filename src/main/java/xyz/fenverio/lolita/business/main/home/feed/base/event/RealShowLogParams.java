/*
 * Immutable holder for cover image load measurements and a position; every field is final and set
 * once in the constructor.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.event;

public final class RealShowLogParams {
    public final String coverFormat;
    public final long fetchMs;
    public final String coverResolution;
    public final long decodeMs;
    public final long coverSize;
    public final int position;

    /**
     * Parameters are assigned by order, not by name: cover goes to fetchMs, covers to
     * coverResolution and l to decodeMs.
     */
    public RealShowLogParams(String coverFormat, long cover, String covers, long l, long size, int position) {
        this.coverFormat = coverFormat;
        fetchMs = cover;
        coverResolution = covers;
        decodeMs = l;
        coverSize = size;
        this.position = position;
    }

    @Override
    public final String toString() {
        // Labels each field with an m-prefixed name such as mFetchMs, which differs from the
        // actual field names.
        return "RealShowLogParams{" +
                "mCoverFormat='" + coverFormat + '\'' +
                ", mFetchMs=" + fetchMs +
                ", mCoverResolution='" + coverResolution + '\'' +
                ", mDecodeMs=" + decodeMs +
                ", mCoverSize=" + coverSize +
                ", mPosition=" + position +
                '}';
    }
}
