/*
 * Lays each box out as a big-endian 4-byte size counting its own 8-byte header, the 4-character
 * type, then the body; mvhd and tkhd write their sizes inline. Only timescale and duration in
 * mvhd, and width and height in tkhd, are set; other fields stay zero.
 */
package com.kwai.android.foundation.crop.editor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/** Writes an MP4 file holding only its header boxes (ftyp, moov with mvhd and one tkhd). */
public final class Mp4Fixture {
  public static File write(File file, double seconds, int width, int height) throws IOException {
    ByteBuffer mvhd = ByteBuffer.allocate(108);
    // Timescale of 1000 ticks per second, duration truncated to int: 12.5 s gives 12500.
    mvhd.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) (seconds * 1000));
    ByteBuffer tkhd = ByteBuffer.allocate(92);
    tkhd.putInt(92).put("tkhd".getBytes());
    tkhd.position(84);
    tkhd.putInt(width << 16).putInt(height << 16);
    byte[] trak = box("trak", tkhd.array());
    ByteArrayOutputStream moovBody = new ByteArrayOutputStream();
    moovBody.write(mvhd.array());
    moovBody.write(trak);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(box("ftyp", "isom\0\0\0\0".getBytes()));
      out.write(box("moov", moovBody.toByteArray()));
      out.write(box("mdat", new byte[16]));
    }
    return file;
  }

  private static byte[] box(String type, byte[] body) {
    return ByteBuffer.allocate(8 + body.length).putInt(8 + body.length).put(type.getBytes()).put(body).array();
  }
}
