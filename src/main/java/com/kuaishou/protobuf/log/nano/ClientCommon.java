/*
 * Defines three protobuf-nano message classes that share one cycle: clear() sets every field to
 * its default, writeTo and computeSerializedSize encode only non-default fields in ascending
 * field-number order, and mergeFrom turns wire tags back into fields. CommonPackage is the outer
 * message; it embeds an AppPackage, an AdditionalSeqIdPackage and several ClientBase messages as
 * length-delimited submessages, plus a repeated experiment list. The int enum fields take their
 * values from the source-only constant holders Product, Platform and Channel, and mergeFrom drops
 * any decoded value outside those sets. computeSerializedSize must stay in step with writeTo,
 * because the library uses it to write the length prefix of a nested message before writing its
 * bytes.
 */
package com.kuaishou.protobuf.log.nano;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Works only as a namespace: classes declared inside an interface are implicitly public and
 * static, so each message can be created without an enclosing instance.
 */
public interface ClientCommon {
    /**
     * Message with fields 1 to 8: two enum-valued ints, an int version code and five strings. It
     * travels as field 2 of CommonPackage.
     */
    final class AppPackage extends MessageNano {
        /**
         * Holds one shared zero-length array. It is volatile so that a thread reading it outside
         * the lock sees a fully built array.
         */
        private static volatile AppPackage[] _emptyArray;
        // Default UNKNOWN_PRODUCT
        public int product;
        // Default UNKNOWN_PLATFORM
        public int platform;
        // Default = ""
        public String language;
        // Default = ""
        // 应用渠道号
        public String channel;
        // Default = ""
        public String versionName;
        // Default = 0
        public int versionCode;
        // Default = ""
        public String packageName;
        // Default = ""
        public String productName;

        /**
         * Returns the same zero-length array on every call, which lets callers use it as an empty
         * default for repeated fields without allocating a new array each time.
         */
        public static AppPackage[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                // The lock is the library-wide InternalNano.LAZY_INIT_LOCK, not one per class, so
                // every message type serializes its first initialization on the same monitor.
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    // The second null check stops a thread that waited on the lock from replacing
                    // an array another thread has already published.
                    if (_emptyArray == null) {
                        _emptyArray = new AppPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Calling clear() here means no String field ever starts as null, which writeTo and
         * computeSerializedSize depend on when they call equals on each string.
         */
        public AppPackage() {
            clear();
        }

        /**
         * Resets every field to its proto default (0 or the empty string) and returns this so
         * calls can be chained; an instance can be reused for another mergeFrom after this call.
         */
        public final AppPackage clear() {
            product = 0;
            platform = 0;
            language = "";
            channel = "";
            versionName = "";
            versionCode = 0;
            packageName = "";
            productName = "";
            // Setting -1 marks the cached serialized size as stale, so the next size query
            // recomputes it rather than reusing a value from before the reset.
            cachedSize = -1;
            return this;
        }

        /**
         * Writes each field only when it differs from its default, in field-number order, so a
         * message that has just been cleared encodes to zero bytes of its own fields.
         */
        @Override
        public final void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // An enum value of 0 (UNKNOWN_PRODUCT) is the default and is never written; a reader
            // that sees no field 1 gets 0 back from clear().
            if (this.product != 0) {
                output.writeInt32(1, this.product);
            }
            if (this.platform != 0) {
                output.writeInt32(2, this.platform);
            }
            // The string fields must be non-null at this point, since equals is called on them
            // directly; the empty string counts as unset and is not written.
            if (!this.language.equals("")) {
                output.writeString(3, this.language);
            }
            if (!this.channel.equals("")) {
                output.writeString(4, this.channel);
            }
            if (!this.versionName.equals("")) {
                output.writeString(5, this.versionName);
            }
            if (this.versionCode != 0) {
                output.writeInt32(6, this.versionCode);
            }
            if (!this.packageName.equals("")) {
                output.writeString(7, this.packageName);
            }
            if (!this.productName.equals("")) {
                output.writeString(8, this.productName);
            }
            // Hands the stream to the MessageNano base implementation once this class's own fields
            // are written.
            super.writeTo(output);
        }

        /**
         * Must test exactly the conditions writeTo tests. If one skips a field the other writes,
         * the length prefix a parent message writes would not match the bytes that follow.
         */
        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.product != 0) {
                // For example, product = 1 as field 1 costs one tag byte plus one varint byte,
                // adding 2 to size; a negative int32 is sign-extended and takes ten varint bytes.
                size += CodedOutputByteBufferNano
                        .computeInt32Size(1, this.product);
            }
            if (this.platform != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(2, this.platform);
            }
            if (!this.language.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, this.language);
            }
            if (!this.channel.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(4, this.channel);
            }
            if (!this.versionName.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(5, this.versionName);
            }
            if (this.versionCode != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(6, this.versionCode);
            }
            if (!this.packageName.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(7, this.packageName);
            }
            if (!this.productName.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(8, this.productName);
            }
            return size;
        }

        /**
         * Reads tags until the end of input or an end-group tag. Each known tag overwrites its
         * field, so when a field appears twice the last value wins; fields missing from the input
         * keep their current values.
         */
        @Override
        public final AppPackage mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag is (field number << 3) | wire type; for example 26 = (3 << 3) | 2, meaning
                // field 3 with length-delimited encoding.
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at the end of the input, which ends the message normally.
                    case 0:
                        return this;
                    default: {
                        // Skips fields this class does not know. parseUnknownField returns false
                        // on an end-group tag, which also ends this message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 8 is field 1 as a varint. The value is kept only if it is one of the 18
                    // Product constants, 0 through 17.
                    case 8: {
                        int value = input.readInt32();
                        switch (value) {
                            case Product.UNKNOWN_PRODUCT:
                            case Product.KUAISHOU:
                            case Product.KUAISHOU_GAME_EXTENSION:
                            case Product.KUAISHOU_LIVE_MATE:
                            case Product.KUAISHOU_VIDEO_EDITOR:
                            case Product.COSMICVIDEO:
                            case Product.GETKWAI:
                            case Product.DOUTIAN:
                            case Product.WEB_GAME:
                            case Product.ACFUN_APP:
                            case Product.ACFUN_WEB:
                            case Product.GAME_DOUDIZHU:
                            case Product.WECHAT_SMALL_APP:
                            case Product.NEBULA:
                            case Product.KWAI_GAME_LIVE_PLUGIN:
                            case Product.ACFUN_GAME_CENTER:
                            case Product.GAME_DIANDIANXIAO:
                            case Product.THANOS:
                                this.product = value;
                                break;
                            default:
                                // This continue applies to the enclosing while loop, so an
                                // unrecognized product value is read and thrown away while product
                                // keeps its previous value.
                                continue;
                        }
                        break;
                    }
                    // Tag 16 is field 2, platform, checked against the Platform constants in the
                    // same way; values outside the list are discarded by the continue below.
                    case 16: {
                        int value = input.readInt32();
                        switch (value) {
                            case Platform.UNKNOWN_PLATFORM:
                            case Platform.ANDROID_PHONE:
                            case Platform.ANDROID_PAD:
                            case Platform.IPHONE:
                            case Platform.IPAD:
                            case Platform.WINDOWS_PC:
                            case Platform.ANDROID_PHONE_H5:
                            case Platform.IPHONE_H5:
                            case Platform.OUTSIDE_ANDROID_H5:
                            // The literal 9 has the same value as Platform.OUTSIDE_IOS_H5, so all
                            // eleven Platform constants from 0 to 10 are accepted.
                            case 9:
                            case Platform.PC_WEB:
                                this.platform = value;
                                break;
                            default:
                                continue;
                        }
                        break;
                    }
                    // Tags 26, 34, 42, 58 and 66 are fields 3, 4, 5, 7 and 8 with wire type 2;
                    // each readString replaces the whole field value.
                    case 26: {
                        this.language = input.readString();
                        break;
                    }
                    case 34: {
                        this.channel = input.readString();
                        break;
                    }
                    case 42: {
                        this.versionName = input.readString();
                        break;
                    }
                    // Tag 48 is field 6 as a varint. versionCode is stored without any range
                    // check, unlike the enum fields.
                    case 48: {
                        this.versionCode = input.readInt32();
                        break;
                    }
                    case 58: {
                        this.packageName = input.readString();
                        break;
                    }
                    case 66: {
                        this.productName = input.readString();
                        break;
                    }
                }
            }
        }

        /**
         * Decodes a complete byte array into a new instance. A malformed buffer surfaces as
         * InvalidProtocolBufferNanoException, not as a partially filled message.
         */
        public static AppPackage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano
                    .mergeFrom(new AppPackage(), data);
        }

        /**
         * Decodes from an already positioned stream into a new instance; it reads until the stream
         * ends, so the caller must limit the stream to one message.
         */
        public static AppPackage parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return new AppPackage()
                    .mergeFrom(input);
        }

        // Listing of integer values for the "product" attribute.
        @Retention(RetentionPolicy.SOURCE)
        public @interface Product {
            /**
             * Values run without gaps from 0 to 17. A constant added here must also be added to
             * the case list in mergeFrom, or decoding will discard it.
             */
            int UNKNOWN_PRODUCT = 0;
            int KUAISHOU = 1;
            int KUAISHOU_GAME_EXTENSION = 2;
            int KUAISHOU_LIVE_MATE = 3;
            int KUAISHOU_VIDEO_EDITOR = 4;
            int COSMICVIDEO = 5;
            int GETKWAI = 6;
            int DOUTIAN = 7;
            int WEB_GAME = 8;
            int ACFUN_APP = 9;
            int ACFUN_WEB = 10;
            int GAME_DOUDIZHU = 11;
            int WECHAT_SMALL_APP = 12;
            int NEBULA = 13;
            int KWAI_GAME_LIVE_PLUGIN = 14;
            int ACFUN_GAME_CENTER = 15;
            int GAME_DIANDIANXIAO = 16;
            int THANOS = 17;
        }

        // Listing of integer values for the "platform" attribute.
        @Retention(RetentionPolicy.SOURCE)
        public @interface Platform {
            /**
             * Values run from 0 to 10; because the retention is SOURCE these constants exist only
             * at compile time, and the platform field itself is a plain int.
             */
            int UNKNOWN_PLATFORM = 0;
            int ANDROID_PHONE = 1;
            int ANDROID_PAD = 2;
            int IPHONE = 3;
            int IPAD = 4;
            int WINDOWS_PC = 5;
            int ANDROID_PHONE_H5 = 6;
            int IPHONE_H5 = 7;
            int OUTSIDE_ANDROID_H5 = 8;
            int OUTSIDE_IOS_H5 = 9;
            int PC_WEB = 10;
        }
    }

    /**
     * Message with four fields: an enum-valued channel, two 64-bit sequence ids and a custom type
     * string. It travels as field 12 of CommonPackage.
     */
    final class AdditionalSeqIdPackage extends MessageNano {
        /**
         * Shared zero-length array, lazily created by emptyArray() under the same double-checked
         * locking scheme as the other messages here.
         */
        private static volatile AdditionalSeqIdPackage[] _emptyArray;
        // Default UNKNOWN1
        public int channel;
        // Default = 0
        public long channelSeqId;
        // Default = ""
        public String customType;
        // Default = 0
        public long customSeqId;

        /**
         * Returns one cached empty array for every caller; the volatile field plus the second
         * check inside the lock ensure it is created once.
         */
        public static AdditionalSeqIdPackage[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AdditionalSeqIdPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Runs clear() so that customType starts as the empty string and never as null.
         */
        public AdditionalSeqIdPackage() {
            clear();
        }

        /**
         * Restores defaults (0, 0L, empty string) and marks the cached size stale with -1 so the
         * next size computation starts fresh.
         */
        public final AdditionalSeqIdPackage clear() {
            channel = 0;
            channelSeqId = 0L;
            customType = "";
            customSeqId = 0L;
            cachedSize = -1;
            return this;
        }

        /**
         * Encodes only non-default fields. Fields 2 and 4 go out as int64 varints; a value of 0L
         * is treated as unset and omitted.
         */
        @Override
        public final void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (this.channel != 0) {
                output.writeInt32(1, this.channel);
            }
            // A negative sequence id would take ten varint bytes, because int64 is written without
            // zigzag encoding.
            if (this.channelSeqId != 0L) {
                output.writeInt64(2, this.channelSeqId);
            }
            if (!this.customType.equals("")) {
                output.writeString(3, this.customType);
            }
            if (this.customSeqId != 0L) {
                output.writeInt64(4, this.customSeqId);
            }
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo field by field so the size it reports matches the bytes writeTo
         * produces.
         */
        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.channel != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(1, this.channel);
            }
            if (this.channelSeqId != 0L) {
                size += CodedOutputByteBufferNano
                        .computeInt64Size(2, this.channelSeqId);
            }
            if (!this.customType.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, this.customType);
            }
            if (this.customSeqId != 0L) {
                size += CodedOutputByteBufferNano
                        .computeInt64Size(4, this.customSeqId);
            }
            return size;
        }

        /**
         * Same decode loop as AppPackage: tag 0 or an end-group tag returns, unknown fields are
         * skipped, and known ones overwrite their current values.
         */
        @Override
        public final AdditionalSeqIdPackage mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        // Tag 8 is field 1; the value is kept only when it is one of the four
                        // Channel constants, 0 to 3.
                        int value = input.readInt32();
                        switch (value) {
                            case Channel.UNKNOWN1:
                            case Channel.REALTIME:
                            case Channel.HIGH_FREQ:
                            case Channel.NORMAL:
                                this.channel = value;
                                break;
                            default:
                                // Continues the outer while loop, so an out-of-range channel value
                                // is dropped and the field keeps whatever it held before.
                                continue;
                        }
                        break;
                    }
                    case 16: {
                        // Tag 16 is field 2 and tag 32 is field 4, both varint int64; tag 26 in
                        // between is the string field 3.
                        this.channelSeqId = input.readInt64();
                        break;
                    }
                    case 26: {
                        this.customType = input.readString();
                        break;
                    }
                    case 32: {
                        this.customSeqId = input.readInt64();
                        break;
                    }
                }
            }
        }

        /**
         * Byte-array entry point; builds a fresh instance and lets MessageNano.mergeFrom run the
         * decode loop over the whole buffer.
         */
        public static AdditionalSeqIdPackage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano
                    .mergeFrom(new AdditionalSeqIdPackage(), data);
        }

        /**
         * Stream entry point; consumes tags until the stream reports end of input, so the caller
         * must bound it to one message.
         */
        public static AdditionalSeqIdPackage parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return new AdditionalSeqIdPackage()
                    .mergeFrom(input);
        }

        // Listing of integer values for the "channel" attribute.
        @Retention(RetentionPolicy.SOURCE)
        public @interface Channel {
            /**
             * The only values mergeFrom accepts for the channel field; a new constant also needs a
             * matching case in mergeFrom.
             */
            int UNKNOWN1 = 0;
            int REALTIME = 1;
            int HIGH_FREQ = 2;
            int NORMAL = 3;
        }
    }

    /**
     * Outer message that groups the other packages: fields 1 to 5 and 12 are submessages, field 6
     * is a repeated Experiment list, and the rest are strings plus one boolean.
     */
    final class CommonPackage extends MessageNano {
        /**
         * Cached zero-length CommonPackage array, handed out by emptyArray() after a single lazy
         * creation.
         */
        private static volatile CommonPackage[] _emptyArray;
        // Default = null
        public ClientBase.IdentityPackage identityPackage;
        // Default = null
        public AppPackage appPackage;
        // Default = null
        public ClientBase.DevicePackage devicePackage;
        // Default = null
        public ClientBase.NetworkPackage networkPackage;
        // Default = null
        public ClientBase.LocationPackage locationPackage;
        // Default = {}
        public ClientBase.Experiment[] experiment;
        // Default = ""
        public String sdkVersion;
        // Default = ""
        public String serviceName;
        // Default = ""
        public String safetyId;
        // Default = ""
        public String subBiz;
        // Default = ""
        public String styleType;
        // Default = null
        public AdditionalSeqIdPackage additionalSeqIdPackage;
        // Default = false
        public boolean needEncrypt;
        // Default = ""
        // for global parameter
        public String globalAttr;

        /**
         * Double-checked lazy initialization: the unsynchronized read is cheap on later calls, and
         * the inner check avoids a second creation when two threads race.
         */
        public static CommonPackage[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new CommonPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Calls clear() so that experiment starts as an empty array and the strings start empty,
         * which the encoders rely on.
         */
        public CommonPackage() {
            clear();
        }

        /**
         * Submessages go back to null, meaning absent, rather than to empty instances; experiment
         * becomes the shared empty array from ClientBase.Experiment.emptyArray().
         */
        public final CommonPackage clear() {
            identityPackage = null;
            appPackage = null;
            devicePackage = null;
            networkPackage = null;
            locationPackage = null;
            experiment = ClientBase.Experiment.emptyArray();
            sdkVersion = "";
            serviceName = "";
            safetyId = "";
            subBiz = "";
            styleType = "";
            additionalSeqIdPackage = null;
            needEncrypt = false;
            globalAttr = "";
            // -1 marks the cached size as stale; this also matters when the same instance is
            // cleared and refilled.
            cachedSize = -1;
            return this;
        }

        /**
         * Writes each non-null submessage as a length-delimited field, then the repeated list,
         * strings and flag, each only when not at its default.
         */
        @Override
        public final void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // writeMessage writes the tag, then the submessage length from its computed size, then
            // its bytes, so nested messages depend on their own computeSerializedSize being
            // correct.
            if (this.identityPackage != null) {
                output.writeMessage(1,
                        this.identityPackage);
            }
            if (this.appPackage != null) {
                output.writeMessage(2, this.appPackage);
            }
            if (this.devicePackage != null) {
                output.writeMessage(3,
                        this.devicePackage);
            }
            if (this.networkPackage != null) {
                output.writeMessage(4,
                        this.networkPackage);
            }
            if (this.locationPackage != null) {
                output.writeMessage(5,
                        this.locationPackage);
            }
            // Each array element is written as a separate occurrence of field 6; null entries are
            // skipped, so they take up no bytes and disappear on decode.
            if (this.experiment != null && this.experiment.length > 0) {
                for (int i = 0; i < this.experiment.length; i++) {
                    ClientBase.Experiment element = this.experiment[i];
                    if (element != null) {
                        output.writeMessage(6, element);
                    }
                }
            }
            // Fields 7 to 11 and 14 are strings and must be non-null here, since equals is called
            // on each one.
            if (!this.sdkVersion.equals("")) {
                output.writeString(7, this.sdkVersion);
            }
            if (!this.serviceName.equals("")) {
                output.writeString(8, this.serviceName);
            }
            if (!this.safetyId.equals("")) {
                output.writeString(9, this.safetyId);
            }
            if (!this.subBiz.equals("")) {
                output.writeString(10, this.subBiz);
            }
            if (!this.styleType.equals("")) {
                output.writeString(11, this.styleType);
            }
            if (this.additionalSeqIdPackage != null) {
                output.writeMessage(12,
                        this.additionalSeqIdPackage);
            }
            // Only true is written; false is the default and is left off the wire.
            if (this.needEncrypt != false) {
                output.writeBool(13, this.needEncrypt);
            }
            if (!this.globalAttr.equals("")) {
                output.writeString(14, this.globalAttr);
            }
            // Passes the stream to the MessageNano base implementation after all of this class's
            // fields.
            super.writeTo(output);
        }

        /**
         * Adds up the same fields writeTo emits; each term must use the same condition as its
         * writeTo counterpart.
         */
        @Override
        public final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.identityPackage != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(1, this.identityPackage);
            }
            if (this.appPackage != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(2, this.appPackage);
            }
            if (this.devicePackage != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(3, this.devicePackage);
            }
            if (this.networkPackage != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(4, this.networkPackage);
            }
            if (this.locationPackage != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(5, this.locationPackage);
            }
            // Each non-null Experiment adds its own tag, length prefix and body, matching the loop
            // in writeTo that skips null entries.
            if (this.experiment != null && this.experiment.length > 0) {
                for (int i = 0; i < this.experiment.length; i++) {
                    ClientBase.Experiment element = this.experiment[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(6, element);
                    }
                }
            }
            if (!this.sdkVersion.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(7, this.sdkVersion);
            }
            if (!this.serviceName.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(8, this.serviceName);
            }
            if (!this.safetyId.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(9, this.safetyId);
            }
            if (!this.subBiz.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(10, this.subBiz);
            }
            if (!this.styleType.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(11, this.styleType);
            }
            if (this.additionalSeqIdPackage != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(12, this.additionalSeqIdPackage);
            }
            // A bool is encoded as a single varint byte, so the cost is the tag size for field 13
            // plus 1.
            if (this.needEncrypt != false) {
                size += CodedOutputByteBufferNano
                        .computeTagSize(13) + 1;
            }
            if (!this.globalAttr.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(14, this.globalAttr);
            }
            return size;
        }

        /**
         * Decodes tags until the end or an end-group tag. Submessage fields merge into any
         * instance already present, scalar fields are overwritten, and experiment entries are
         * appended.
         */
        @Override
        public final CommonPackage mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 10 is field 1, length-delimited. An existing identityPackage is reused,
                    // so a second occurrence on the wire merges into the first rather than
                    // replacing it.
                    case 10: {
                        if (this.identityPackage == null) {
                            this.identityPackage =
                                    new ClientBase.IdentityPackage();
                        }
                        input.readMessage(this.identityPackage);
                        break;
                    }
                    // Tags 18, 26, 34 and 42 follow the same create-if-null then merge pattern for
                    // fields 2 to 5.
                    case 18: {
                        if (this.appPackage == null) {
                            this.appPackage = new AppPackage();
                        }
                        input.readMessage(this.appPackage);
                        break;
                    }
                    case 26: {
                        if (this.devicePackage == null) {
                            this.devicePackage =
                                    new ClientBase.DevicePackage();
                        }
                        input.readMessage(this.devicePackage);
                        break;
                    }
                    case 34: {
                        if (this.networkPackage == null) {
                            this.networkPackage =
                                    new ClientBase.NetworkPackage();
                        }
                        input.readMessage(this.networkPackage);
                        break;
                    }
                    case 42: {
                        if (this.locationPackage == null) {
                            this.locationPackage =
                                    new ClientBase.LocationPackage();
                        }
                        input.readMessage(this.locationPackage);
                        break;
                    }
                    // Tag 50 is field 6. The current tag has already been read, so the loop below
                    // must read exactly one message for it before reading any further tag.
                    case 50: {
                        // Counts this element and any directly following elements with the same
                        // tag, then rewinds the input so they can be read in order below.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 50);
                        // New elements are appended after any existing ones; for example with 2
                        // elements already held and 3 on the wire, newArray has length 5 and
                        // filling starts at index 2.
                        int i = this.experiment == null ? 0 : this.experiment.length;
                        ClientBase.Experiment[] newArray =
                                new ClientBase.Experiment[i + arrayLength];
                        if (i != 0) {
                            System
                                    .arraycopy(this.experiment, 0, newArray, 0, i);
                        }
                        // Reads every element except the last and then consumes the next tag,
                        // which the count above has shown to be another tag 50; in the example
                        // this fills indices 2 and 3.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ClientBase.Experiment();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // Deserialize the last element
                        newArray[i] = new ClientBase.Experiment();
                        // The last element is read without consuming a following tag, so the outer
                        // loop's readTag sees whatever field comes next; in the example this fills
                        // index 4.
                        input.readMessage(newArray[i]);
                        // The array is swapped in only after all counted elements have been read,
                        // so any array held before this call is not modified.
                        this.experiment = newArray;
                        break;
                    }
                    // Tags 58, 66, 74, 82 and 90 are the string fields 7 to 11; each readString
                    // replaces the previous value.
                    case 58: {
                        this.sdkVersion = input.readString();
                        break;
                    }
                    case 66: {
                        this.serviceName = input.readString();
                        break;
                    }
                    case 74: {
                        this.safetyId = input.readString();
                        break;
                    }
                    case 82: {
                        this.subBiz = input.readString();
                        break;
                    }
                    case 90: {
                        this.styleType = input.readString();
                        break;
                    }
                    // Tag 98 is field 12; like the other submessages, it merges into an existing
                    // AdditionalSeqIdPackage if one is already set.
                    case 98: {
                        if (this.additionalSeqIdPackage == null) {
                            this.additionalSeqIdPackage =
                                    new AdditionalSeqIdPackage();
                        }
                        input.readMessage(this.additionalSeqIdPackage);
                        break;
                    }
                    // Tag 104 is field 13 as a varint, (13 << 3) | 0; readBool treats any nonzero
                    // value as true.
                    case 104: {
                        this.needEncrypt = input.readBool();
                        break;
                    }
                    // Tag 114 is field 14, length-delimited, (14 << 3) | 2; the string replaces
                    // any earlier value.
                    case 114: {
                        this.globalAttr = input.readString();
                        break;
                    }
                }
            }
        }

        /**
         * Parses a full byte array into a new CommonPackage; corrupt input surfaces as
         * InvalidProtocolBufferNanoException.
         */
        public static CommonPackage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano
                    .mergeFrom(new CommonPackage(), data);
        }

        /**
         * Parses from a stream into a new instance, consuming until the stream's end, so the
         * caller must bound the stream to a single message.
         */
        public static CommonPackage parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return new CommonPackage()
                    .mergeFrom(input);
        }
    }
}
