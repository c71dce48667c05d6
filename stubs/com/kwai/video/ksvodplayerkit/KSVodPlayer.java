/*
 * A stand-in of the kwai vod player kit's player core, written from its callers: no decoding, a
 * clock that runs while started over the duration and size read from an MP4's header.
 */
package com.kwai.video.ksvodplayerkit;

import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class KSVodPlayer {
    public long duration;
    public int videoWidth;
    public int videoHeight;
    public float leftVolume = 1f;
    public float rightVolume = 1f;
    private long mPosition;
    private long mRunningSince = -1;

    /**
     * Only stores the two levels in leftVolume and rightVolume: this stub plays no audio, so
     * unlike a real player no output level changes.
     */
    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public boolean isPlaying() {
        return mRunningSince >= 0;
    }

    public void run(boolean running) {
        if (running != isPlaying()) {
            mPosition = getCurrentPosition();
            mRunningSince = running ? SystemClock.elapsedRealtime() : -1;
        }
    }

    public long getCurrentPosition() {
        long position = mPosition + (isPlaying() ? SystemClock.elapsedRealtime() - mRunningSince : 0);
        return Math.min(position, duration);
    }

    public void seekTo(long position) {
        mPosition = Math.max(0, Math.min(position, duration));
        if (isPlaying()) {
            mRunningSince = SystemClock.elapsedRealtime();
        }
    }

    public long getDuration() {
        return duration;
    }

    public KSVodPlayer getMediaPlayer() {
        return this;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Reads duration and size from the MP4 boxes at the start of in (moov > mvhd, trak > tkhd),
     * looking at most at limit bytes; false when no mvhd was found there.
     */
    public boolean readHeader(InputStream in, long limit) throws IOException {
        return readBoxes(new DataInputStream(in), limit, 0);
    }

    private boolean readBoxes(DataInputStream in, long end, long offset) throws IOException {
        boolean found = false;
        while (offset + 8 <= end) {
            long size = in.readInt() & 0xffffffffL;
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "US-ASCII");
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (size < header || offset + size > end && !type.equals("moov")) {
                return found;
            }
            long body = size - header;
            if (type.equals("moov") || type.equals("trak")) {
                found |= readBoxes(in, Math.min(end, offset + size), offset + header);
                if (type.equals("moov")) {
                    return found;
                }
            } else if (type.equals("mvhd") || type.equals("tkhd")) {
                int version = in.readByte();
                in.skipBytes(3);
                byte[] rest = new byte[(int) body - 4];
                in.readFully(rest);
                java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(rest);
                if (type.equals("mvhd")) {
                    b.position(version == 1 ? 16 : 8);
                    long scale = b.getInt() & 0xffffffffL;
                    long length = version == 1 ? b.getLong() : b.getInt() & 0xffffffffL;
                    duration = scale == 0 ? 0 : length * 1000 / scale;
                    found = true;
                } else if (videoWidth == 0) {
                    b.position((version == 1 ? 32 : 20) + 52);
                    videoWidth = b.getInt() >> 16;
                    videoHeight = b.getInt() >> 16;
                }
            } else {
                long left = body;
                while (left > 0) {
                    int skipped = in.skipBytes((int) Math.min(left, Integer.MAX_VALUE));
                    if (skipped <= 0) {
                        return found;
                    }
                    left -= skipped;
                }
            }
            offset += size;
        }
        return found;
    }
}
