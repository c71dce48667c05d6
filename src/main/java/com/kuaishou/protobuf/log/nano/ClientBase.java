/*
 * Defines protobuf-nano messages for client logging. A shared base class serializes two optional
 * string fields, and four thin subclasses expose that pair under their own getter and setter
 * names. A separate message carries two double fields. Every message writes a field only when it
 * differs from its default (an empty string or zero), computes its size using the same tests, and
 * parses by looping over tags until end of input or until an unknown-field read signals a stop.
 */
package com.kuaishou.protobuf.log.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The base messages ClientCommon.CommonPackage nests: who (identity), on what (device), over what
 * (network), where (location) and in which experiments. Strings are fields 1 and 2, doubles 1 and 2.
 */
public interface ClientBase {
    /** Two string fields, 1 and 2, written when not empty. */
    abstract class StringPair extends MessageNano {
        /**
         * Starts empty, and empty is also the value writeTo skips, so a fresh instance that parses
         * no field 1 keeps reading back as empty.
         */
        String first = "";
        String second = "";

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Setters must not be given null, because this line and computeSerializedSize call
            // isEmpty on the value.
            if (!first.isEmpty()) output.writeString(1, first);
            if (!second.isEmpty()) output.writeString(2, second);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must add exactly the bytes writeTo emits, using the same non-empty tests, or the
            // precomputed size will not match the bytes written.
            int size = super.computeSerializedSize();
            if (!first.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(1, first);
            if (!second.isEmpty()) size += CodedOutputByteBufferNano.computeStringSize(2, second);
            return size;
        }

        /**
         * Merges into the current values, so a field absent from the input keeps what it had; a
         * field number seen twice takes the last value.
         */
        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // readTag gives 0 at end of input; parseUnknownField skips any other field and
                // returns false on an end-group tag, and either case ends the loop.
                int tag = input.readTag();
                // Tag 10 is field 1 with wire type 2, length-delimited: (1 << 3) | 2. Tag 18 is
                // field 2: (2 << 3) | 2.
                if (tag == 10) first = input.readString();
                else if (tag == 18) second = input.readString();
                else if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) return this;
            }
        }
    }

    /**
     * The device id lives in field 1 and the user id in field 2.
     */
    final class IdentityPackage extends StringPair {
        public String getDeviceId() { return first; }
        /**
         * Each setter returns this so calls can be chained.
         */
        public IdentityPackage setDeviceId(String v) { first = v; return this; }
        public String getUserId() { return second; }
        public IdentityPackage setUserId(String v) { second = v; return this; }
    }

    final class DevicePackage extends StringPair {
        public String getModel() { return first; }
        public DevicePackage setModel(String v) { first = v; return this; }
        public String getOsVersion() { return second; }
        public DevicePackage setOsVersion(String v) { second = v; return this; }
    }

    final class NetworkPackage extends StringPair {
        public String getType() { return first; }
        public NetworkPackage setType(String v) { first = v; return this; }
        public String getIsp() { return second; }
        public NetworkPackage setIsp(String v) { second = v; return this; }
    }

    final class Experiment extends StringPair {
        private static volatile Experiment[] _emptyArray;

        /**
         * Creates one shared zero-length array lazily with double-checked locking; the volatile
         * field makes the published reference visible to other threads.
         */
        public static Experiment[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    // The second check stops two threads that both saw null from each creating an
                    // array.
                    if (_emptyArray == null) _emptyArray = new Experiment[0];
                }
            }
            return _emptyArray;
        }

        public String getName() { return first; }
        public Experiment setName(String v) { first = v; return this; }
        public String getValue() { return second; }
        public Experiment setValue(String v) { second = v; return this; }
    }

    final class LocationPackage extends MessageNano {
        public double latitude;
        public double longitude;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Zero is the default and is skipped, so a coordinate of exactly 0.0 is not written
            // and parses back as 0 only on a fresh instance.
            if (latitude != 0) output.writeDouble(1, latitude);
            if (longitude != 0) output.writeDouble(2, longitude);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each double present costs one tag byte plus eight value bytes, 9 in all.
            if (latitude != 0) size += CodedOutputByteBufferNano.computeDoubleSize(1, latitude);
            if (longitude != 0) size += CodedOutputByteBufferNano.computeDoubleSize(2, longitude);
            return size;
        }

        @Override
        public LocationPackage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // Tag 9 is field 1 with wire type 1, 64-bit: (1 << 3) | 1. Tag 17 is (2 << 3) | 1.
                if (tag == 9) latitude = input.readDouble();
                else if (tag == 17) longitude = input.readDouble();
                else if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) return this;
            }
        }
    }
}
