/*
 * Defines the nano protocol buffer messages for statistics events. A container holds six optional
 * sub-messages: launch, exception, key/value, typed-payload, usage and Wi-Fi records. The Wi-Fi
 * record uses the per-access-point message once on its own and once as a repeated list. Every
 * class follows one cycle: the constructor calls clear() for defaults, computeSerializedSize() and
 * writeTo() skip the same default or null fields, and mergeFrom() reads tags until 0 or an
 * end-group. Sizing and writing the container recurse through its non-null children, and parsing
 * creates a child on first sight and merges into it later.
 */
package com.kuaishou.protobuf.log.stat.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

public interface ClientStat {

    /**
     * An app launch: source (field 1), cold (field 2), detail (field 3) and mode (field 4). Callers
     * use mode 1 for a cold start and 2 for a hot start. Zero, false and empty are not written.
     */
    public static final class LaunchEvent extends
            MessageNano {

        /**
         * Zero-length array shared by all emptyArray() callers. It is volatile so the unlocked
         * first check of the double-checked init sees it fully built.
         */
        private static volatile LaunchEvent[] _emptyArray;
        public int source;
        public boolean cold;
        public String detail;
        public int mode;

        /**
         * Calls clear() so a new event already holds the defaults that writeTo compares against.
         */
        public LaunchEvent() {
            clear();
        }

        /**
         * Returns the same instance every time. The second null check inside
         * InternalNano.LAZY_INIT_LOCK stops two racing threads from each allocating an array.
         */
        public static LaunchEvent[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new LaunchEvent[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Both overloads parse into a fresh instance. The byte-array form reports bad input as
         * InvalidProtocolBufferNanoException, while the stream form passes on any IOException from
         * the reader.
         */
        public static LaunchEvent parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new LaunchEvent(), data);
        }

        public static LaunchEvent parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new LaunchEvent().mergeFrom(input);
        }

        /**
         * Defaults are 0, false and the empty string. detail must stay non-null, since writeTo and
         * computeSerializedSize call equals on it.
         */
        public LaunchEvent clear() {
            source = 0;
            cold = false;
            detail = "";
            mode = 0;
            // -1 marks the cached size as not computed, so a size taken before the reset is not
            // reused.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Example: source 1, cold true and mode 2 with an empty detail write tag 8 and value
            // 1, tag 16 and value 1, then tag 32 and value 2, six bytes in all.
            if (this.source != 0) {
                output.writeInt32(1, this.source);
            }
            // Only true is written, so false and absent read back the same.
            if (this.cold) {
                output.writeBool(2, this.cold);
            }
            if (!this.detail.equals("")) {
                output.writeString(3, this.detail);
            }
            if (this.mode != 0) {
                output.writeInt32(4, this.mode);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Adds up what writeTo emits for the same fields. For the example above, three times 1
            // tag byte plus 1 value byte gives 6.
            if (this.source != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(1, this.source);
            }
            if (this.cold) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(2, this.cold);
            }
            // computeStringSize counts UTF-8 bytes, not chars: detail "é" costs 1 tag + 1 length +
            // 2 = 4.
            if (!this.detail.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, this.detail);
            }
            if (this.mode != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(4, this.mode);
            }
            return size;
        }

        @Override
        public LaunchEvent mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tags 8, 16 and 32 are fields 1, 2 and 4 as varints. Tag 26 is field 3,
                    // length-delimited (3 << 3 | 2).
                    case 8: {
                        this.source = input.readInt32();
                        break;
                    }
                    case 16: {
                        // readBool treats any nonzero varint as true.
                        this.cold = input.readBool();
                        break;
                    }
                    case 26: {
                        this.detail = input.readString();
                        break;
                    }
                    case 32: {
                        // Stored as any int32; nothing here checks mode against a set of values.
                        this.mode = input.readInt32();
                        break;
                    }
                    default: {
                        // Any other tag, including a field this class lacks, is skipped and not
                        // stored. false, returned only for an end-group tag, ends this message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * An exception report: type (field 1, one of the Type codes) and message (field 2). A type of
     * 0 and an empty message are not written.
     */
    public static final class ExceptionEvent extends
            MessageNano {

        private static volatile ExceptionEvent[] _emptyArray;
        /**
         * Zero, which is Type.UNKNOWN_EXCEPTION, is the default and is not written, so that type
         * and an absent one read back the same.
         */
        public int type;
        public String message;

        public ExceptionEvent() {
            clear();
        }

        /**
         * Same double-checked lazy init as LaunchEvent, with its own array, since an array of one
         * message type cannot stand in for another.
         */
        public static ExceptionEvent[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new ExceptionEvent[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static ExceptionEvent parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ExceptionEvent(), data);
        }

        public static ExceptionEvent parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new ExceptionEvent().mergeFrom(input);
        }

        /**
         * Resets to type 0 and an empty message. message must stay non-null for the equals checks
         * in writeTo and computeSerializedSize.
         */
        public ExceptionEvent clear() {
            type = 0;
            message = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Example: type 2 (Type.EXCEPTION) with message "x" writes tag 8 and value 2, then tag
            // 18, length 1 and one byte, five bytes in all.
            if (this.type != 0) {
                output.writeInt32(1, this.type);
            }
            if (!this.message.equals("")) {
                output.writeString(2, this.message);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Starts from super.computeSerializedSize() to pair with the super.writeTo() call at
            // the end of writeTo.
            int size = super.computeSerializedSize();
            // For the example above, computeInt32Size(1, 2) = 2 plus computeStringSize(2, "x") = 3
            // gives 5.
            if (this.type != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(1, this.type);
            }
            if (!this.message.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.message);
            }
            return size;
        }

        @Override
        public ExceptionEvent mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Any int32 is stored as read, not only the Type codes, so a value written by
                    // this class always survives a round trip.
                    case 8: {
                        this.type = input.readInt32();
                        break;
                    }
                    case 18: {
                        // A second tag-18 record replaces the message text rather than appending
                        // to it.
                        this.message = input.readString();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Callers look these constants up by name through reflection, so the names are part of
         * the interface as well as the numbers.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
            /**
             * <code>UNKNOWN_EXCEPTION = 0;</code>
             */
            int UNKNOWN_EXCEPTION = 0;
            /**
             * <code>CRASH = 1;</code>
             */
            int CRASH = 1;
            /**
             * <code>EXCEPTION = 2;</code>
             */
            int EXCEPTION = 2;
            /**
             * <code>NATIVE_CRASH = 3;</code>
             */
            int NATIVE_CRASH = 3;
            /**
             * <code>ANR = 4;</code>
             */
            int ANR = 4;
        }
    }

    /**
     * A business-defined event: a type name (field 1) and an opaque payload (field 2). An empty
     * type and a zero-length payload are not written.
     */
    public static final class CustomProtoEvent extends
            MessageNano {

        private static volatile CustomProtoEvent[] _emptyArray;
        public String type;
        /**
         * Raw bytes kept as read. clear() points this at the shared WireFormatNano.EMPTY_BYTES, so
         * that array must not be written into.
         */
        public byte[] payload;

        public CustomProtoEvent() {
            clear();
        }

        public static CustomProtoEvent[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new CustomProtoEvent[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static CustomProtoEvent parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new CustomProtoEvent(), data);
        }

        public static CustomProtoEvent parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new CustomProtoEvent().mergeFrom(input);
        }

        public CustomProtoEvent clear() {
            type = "";
            payload = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Example: type "t" and payload {1, 2} write tag 10, length 1 and one byte, then tag
            // 18, length 2 and two bytes, seven bytes in all.
            if (!this.type.equals("")) {
                output.writeString(1, this.type);
            }
            // Arrays.equals compares contents, so any zero-length array counts as unset and is
            // left out, not only EMPTY_BYTES itself.
            if (!Arrays.equals(this.payload, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(2, this.payload);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.type.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.type);
            }
            if (!Arrays.equals(this.payload, WireFormatNano.EMPTY_BYTES)) {
                // Example: a 3-byte payload costs computeBytesSize(2, payload) = 1 tag + 1 length
                // + 3 = 5. A 200-byte payload needs a 2-byte length varint, so it costs 203.
                size += CodedOutputByteBufferNano
                        .computeBytesSize(2, this.payload);
            }
            return size;
        }

        @Override
        public CustomProtoEvent mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // type is read as UTF-8 text, while the payload at tag 18 is taken as raw
                        // bytes with no decoding.
                        this.type = input.readString();
                        break;
                    }
                    case 18: {
                        // A second tag-18 record replaces the payload outright; bytes fields do
                        // not merge.
                        this.payload = input.readBytes();
                        break;
                    }
                    default: {
                        // Unknown tags are skipped and dropped, so they are lost when the event is
                        // written again.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * One scanned access point: ssid (field 1), bssid (field 2), signal level in dBm (field 3) and
     * frequency in MHz (field 4). Empty strings and zero numbers are not written.
     */
    public static final class WiFiPackage extends
            MessageNano {

        private static volatile WiFiPackage[] _emptyArray;
        public String ssid;
        public String bssid;
        public int level;
        public int frequency;

        public WiFiPackage() {
            clear();
        }

        public static WiFiPackage[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new WiFiPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static WiFiPackage parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new WiFiPackage(), data);
        }

        public static WiFiPackage parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new WiFiPackage().mergeFrom(input);
        }

        /**
         * Zero level and frequency are both the defaults and the values left out on write, so 0
         * and absent read back alike.
         */
        public WiFiPackage clear() {
            ssid = "";
            bssid = "";
            level = 0;
            frequency = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Example: ssid "ab", level -50 and frequency 2412 write 4 + 11 + 3 = 18 bytes: 1 tag
            // byte per field, the sign-extended level taking 10 value bytes and 2412 a 2-byte
            // varint.
            if (!this.ssid.equals("")) {
                output.writeString(1, this.ssid);
            }
            // bssid is checked on its own, so either string may be empty and left out while the
            // other is written.
            if (!this.bssid.equals("")) {
                output.writeString(2, this.bssid);
            }
            // level is usually negative, which int32 sign-extends to a 10-byte varint.
            if (this.level != 0) {
                output.writeInt32(3, this.level);
            }
            // frequency also uses plain int32, so a positive value costs 1 to 5 value bytes
            // depending on its size.
            if (this.frequency != 0) {
                output.writeInt32(4, this.frequency);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Mirrors writeTo field by field; for the example above, 4 + 11 + 3 = 18.
            if (!this.ssid.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.ssid);
            }
            if (!this.bssid.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.bssid);
            }
            if (this.level != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(3, this.level);
            }
            if (this.frequency != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(4, this.frequency);
            }
            return size;
        }

        @Override
        public WiFiPackage mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        this.ssid = input.readString();
                        break;
                    }
                    case 18: {
                        this.bssid = input.readString();
                        break;
                    }
                    // Tags 24 and 32 are fields 3 and 4 as varints.
                    case 24: {
                        // readInt32 truncates the 10-byte varint back to 32 bits, so a negative
                        // level comes back unchanged.
                        this.level = input.readInt32();
                        break;
                    }
                    case 32: {
                        this.frequency = input.readInt32();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * A key and a value (usually JSON text) named by the business. Empty ones are not written.
     */
    public static final class CustomStatEvent extends
            MessageNano {

        private static volatile CustomStatEvent[] _emptyArray;
        public String key;
        public String value;

        public CustomStatEvent() {
            clear();
        }

        public static CustomStatEvent[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new CustomStatEvent[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static CustomStatEvent parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new CustomStatEvent(), data);
        }

        public static CustomStatEvent parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new CustomStatEvent().mergeFrom(input);
        }

        /**
         * Both strings default to empty and must stay non-null for the equals checks when writing
         * and sizing.
         */
        public CustomStatEvent clear() {
            key = "";
            value = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Key and value are independent: an empty key with a non-empty value writes only tag
            // 18 and the value.
            if (!this.key.equals("")) {
                output.writeString(1, this.key);
            }
            if (!this.value.equals("")) {
                output.writeString(2, this.value);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.key.equals("")) {
                size += CodedOutputByteBufferNano
                    .computeStringSize(1, this.key);
            }
            // Example: key "k" and value "{}" give computeStringSize(1, "k") = 3 plus
            // computeStringSize(2, "{}") = 4, so 7.
            if (!this.value.equals("")) {
                size += CodedOutputByteBufferNano
                    .computeStringSize(2, this.value);
            }
            return size;
        }

        @Override
        public CustomStatEvent mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            // Loops until readTag() gives 0, at the end of the input or of an enclosing length
            // limit.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        this.key = input.readString();
                        break;
                    }
                    case 18: {
                        // The last occurrence of each tag wins; nothing checks the value's format.
                        this.value = input.readString();
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Foreground time since the last usage report, in milliseconds (field 1), on the page shown
     * then (field 2).
     */
    public static final class AppUsageStatEvent extends
            MessageNano {

        private static volatile AppUsageStatEvent[] _emptyArray;
        /**
         * Written as an unsigned varint. 0 is the default and is left out.
         */
        public long duration;
        /**
         * Nullable nested message. clear() sets it to null, and only a non-null one is written.
         */
        public com.kuaishou.protobuf.client.event.nano.ClientEvent.UrlPackage urlPackage;

        public AppUsageStatEvent() {
            clear();
        }

        public static AppUsageStatEvent[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AppUsageStatEvent[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static AppUsageStatEvent parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AppUsageStatEvent(), data);
        }

        public static AppUsageStatEvent parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new AppUsageStatEvent().mergeFrom(input);
        }

        /**
         * A zero duration and a null urlPackage both mean absent, so a freshly cleared event
         * writes nothing beyond super.writeTo's output.
         */
        public AppUsageStatEvent clear() {
            duration = 0L;
            urlPackage = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (this.duration != 0L) {
                output.writeUInt64(1, this.duration);
            }
            // A non-null urlPackage is written even when its own size is 0, as just tag 18 and a
            // zero length, 2 bytes.
            if (this.urlPackage != null) {
                output.writeMessage(2, this.urlPackage);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Example: 1000 needs 10 bits, which take 2 varint bytes at 7 bits each, so with the
            // tag computeUInt64Size(1, 1000) = 3.
            if (this.duration != 0L) {
                size += CodedOutputByteBufferNano
                    .computeUInt64Size(1, this.duration);
            }
            if (this.urlPackage != null) {
                size += CodedOutputByteBufferNano
                    .computeMessageSize(2, this.urlPackage);
            }
            return size;
        }

        @Override
        public AppUsageStatEvent mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8: {
                        // Read as unsigned 64-bit, so a value above Long.MAX_VALUE on the wire
                        // arrives as a negative long.
                        this.duration = input.readUInt64();
                        break;
                    }
                    case 18: {
                        // Merged in place: a second tag-18 record updates the same UrlPackage
                        // rather than replacing it.
                        if (this.urlPackage == null) {
                            this.urlPackage = new com.kuaishou.protobuf.client.event.nano.ClientEvent.UrlPackage();
                        }
                        input.readMessage(this.urlPackage);
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * The connected access point (field 1) and the scanned ones (field 2).
     */
    public static final class WifiStatEvent extends
            MessageNano {

        private static volatile WifiStatEvent[] _emptyArray;
        /**
         * A single nullable access point at field 1, separate from the repeated list at field 2.
         * Both use WiFiPackage, so the same size and write rules apply to each.
         */
        public WiFiPackage connectedWifi;
        public WiFiPackage[] scannedWifi;

        public WifiStatEvent() {
            clear();
        }

        public static WifiStatEvent[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new WifiStatEvent[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static WifiStatEvent parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new WifiStatEvent(), data);
        }

        public static WifiStatEvent parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new WifiStatEvent().mergeFrom(input);
        }

        public WifiStatEvent clear() {
            connectedWifi = null;
            // Starts as WiFiPackage's shared empty array. mergeFrom always swaps in a new array,
            // so the shared one is never filled.
            scannedWifi = WiFiPackage.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (this.connectedWifi != null) {
                output.writeMessage(1, this.connectedWifi);
            }
            // Each non-null scanned element is its own tag-18 record written after connectedWifi,
            // so parsing meets one run of tag 18 for the whole list.
            if (this.scannedWifi != null && this.scannedWifi.length > 0) {
                for (int i = 0; i < this.scannedWifi.length; i++) {
                    WiFiPackage element = this.scannedWifi[i];
                    // Null slots are skipped on both writing and sizing, so they vanish on a round
                    // trip and the parsed list can be shorter.
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Field 1 is counted first, then every non-null scanned element. The order of summing
            // does not matter, only that the same elements are counted as writeTo writes.
            int size = super.computeSerializedSize();
            if (this.connectedWifi != null) {
                size += CodedOutputByteBufferNano
                    .computeMessageSize(1, this.connectedWifi);
            }
            // Example: two scanned entries with own sizes 4 and 6 add (1 + 1 + 4) + (1 + 1 + 6) =
            // 14.
            if (this.scannedWifi != null && this.scannedWifi.length > 0) {
                for (int i = 0; i < this.scannedWifi.length; i++) {
                    WiFiPackage element = this.scannedWifi[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(2, element);
                    }
                }
            }
            return size;
        }

        @Override
        public WifiStatEvent mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // connectedWifi is merged in place on a second tag-10 record, unlike
                        // scannedWifi, where each record adds a new element.
                        if (this.connectedWifi == null) {
                            this.connectedWifi = new WiFiPackage();
                        }
                        input.readMessage(this.connectedWifi);
                        break;
                    }
                    case 18: {
                        // Counts this record and the back-to-back tag-18 records after it without
                        // consuming them, so the array grows once for the whole run.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        // Appends after any access points already held, so merging two messages
                        // concatenates their scanned lists.
                        int i = this.scannedWifi == null ? 0 : this.scannedWifi.length;
                        WiFiPackage[] newArray = new WiFiPackage[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.scannedWifi, 0, newArray, 0, i);
                        }
                        // Reads all but the last element, and each readTag() consumes the tag 18
                        // the count guaranteed. Example: 0 held and a run of 1 skip the loop, and
                        // index 0 is read below.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new WiFiPackage();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // the last one has no tag after it
                        newArray[i] = new WiFiPackage();
                        input.readMessage(newArray[i]);
                        // Assigned only after every element has been read, so if a read throws the
                        // field keeps its earlier array.
                        this.scannedWifi = newArray;
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * One statistics event; only one field is set.
     */
    public static final class StatPackage extends
            MessageNano {

        private static volatile StatPackage[] _emptyArray;
        /**
         * Six nullable children. clear() sets all of them to null, and sizing and writing emit
         * only the non-null ones, in field order 1 to 6.
         */
        public LaunchEvent launchEvent;
        public ExceptionEvent exceptionEvent;
        public CustomStatEvent customStatEvent;
        public CustomProtoEvent customProtoEvent;
        public AppUsageStatEvent appUsageStatEvent;
        public WifiStatEvent wifiStatEvent;

        public StatPackage() {
            clear();
        }

        public static StatPackage[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new StatPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static StatPackage parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new StatPackage(), data);
        }

        public static StatPackage parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new StatPackage().mergeFrom(input);
        }

        /**
         * Drops the references to all six children; the child objects themselves are left
         * untouched.
         */
        public StatPackage clear() {
            launchEvent = null;
            exceptionEvent = null;
            customStatEvent = null;
            customProtoEvent = null;
            appUsageStatEvent = null;
            wifiStatEvent = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Nothing here limits how many children are set. Every non-null one is written, each
            // as its tag, a length prefix and the child's own bytes.
            if (this.launchEvent != null) {
                output.writeMessage(1, this.launchEvent);
            }
            // The field number passed here must stay equal to the one mergeFrom switches on, which
            // is tag 18 for exceptionEvent.
            if (this.exceptionEvent != null) {
                output.writeMessage(2, this.exceptionEvent);
            }
            if (this.customStatEvent != null) {
                output.writeMessage(3, this.customStatEvent);
            }
            if (this.customProtoEvent != null) {
                output.writeMessage(4, this.customProtoEvent);
            }
            if (this.appUsageStatEvent != null) {
                output.writeMessage(5, this.appUsageStatEvent);
            }
            if (this.wifiStatEvent != null) {
                output.writeMessage(6, this.wifiStatEvent);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Example: a launchEvent whose own size is 6 adds computeMessageSize(1, launchEvent) =
            // 1 + 1 + 6 = 8.
            if (this.launchEvent != null) {
                size += CodedOutputByteBufferNano
                    .computeMessageSize(1, this.launchEvent);
            }
            if (this.exceptionEvent != null) {
                size += CodedOutputByteBufferNano
                    .computeMessageSize(2, this.exceptionEvent);
            }
            if (this.customStatEvent != null) {
                size += CodedOutputByteBufferNano
                    .computeMessageSize(3, this.customStatEvent);
            }
            if (this.customProtoEvent != null) {
                size += CodedOutputByteBufferNano
                    .computeMessageSize(4, this.customProtoEvent);
            }
            if (this.appUsageStatEvent != null) {
                size += CodedOutputByteBufferNano
                    .computeMessageSize(5, this.appUsageStatEvent);
            }
            if (this.wifiStatEvent != null) {
                size += CodedOutputByteBufferNano
                    .computeMessageSize(6, this.wifiStatEvent);
            }
            return size;
        }

        @Override
        public StatPackage mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                // readTag() returns 0 at the end of the input or of the length limit set by an
                // enclosing readMessage, which is how a StatPackage nested in another message
                // stops.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // Children are created on their first tag and merged into on later ones,
                        // so two tag-10 records combine field by field into one LaunchEvent.
                        if (this.launchEvent == null) {
                            this.launchEvent = new LaunchEvent();
                        }
                        // readMessage limits input to the child's length, so the child's loop ends
                        // at its own bytes and this loop resumes after them.
                        input.readMessage(this.launchEvent);
                        break;
                    }
                    case 18: {
                        if (this.exceptionEvent == null) {
                            this.exceptionEvent = new ExceptionEvent();
                        }
                        input.readMessage(this.exceptionEvent);
                        break;
                    }
                    case 26: {
                        if (this.customStatEvent == null) {
                            this.customStatEvent = new CustomStatEvent();
                        }
                        input.readMessage(this.customStatEvent);
                        break;
                    }
                    case 34: {
                        if (this.customProtoEvent == null) {
                            this.customProtoEvent = new CustomProtoEvent();
                        }
                        input.readMessage(this.customProtoEvent);
                        break;
                    }
                    case 42: {
                        if (this.appUsageStatEvent == null) {
                            this.appUsageStatEvent = new AppUsageStatEvent();
                        }
                        input.readMessage(this.appUsageStatEvent);
                        break;
                    }
                    case 50: {
                        // Tag 50 is 6 << 3 | 2. The cases run from 10 to 50 in steps of 8 because
                        // each field number adds 8 to the tag.
                        if (this.wifiStatEvent == null) {
                            this.wifiStatEvent = new WifiStatEvent();
                        }
                        input.readMessage(this.wifiStatEvent);
                        break;
                    }
                    default: {
                        // Tags beyond field 6 are skipped and dropped, so they are lost when the
                        // package is written again.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }
}
