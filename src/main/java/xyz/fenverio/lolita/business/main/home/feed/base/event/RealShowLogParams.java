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

    public RealShowLogParams(String coverFormat, long fetchMs, String coverResolution, long decodeMs, long coverSize, int position) {
        this.coverFormat = coverFormat;
        this.fetchMs = fetchMs;
        this.coverResolution = coverResolution;
        this.decodeMs = decodeMs;
        this.coverSize = coverSize;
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
