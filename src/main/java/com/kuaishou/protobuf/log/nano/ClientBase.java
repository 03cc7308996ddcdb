/*
 * Defines nano protobuf messages for client-side context: experiment name/value pairs,
 * application, location, network, device and identity data, plus int constant sets for platforms
 * and network kinds. Every message class follows one cycle. clear sets protobuf defaults ("" for
 * strings, 0, false, 0.0, empty bytes). writeTo emits only non-default fields in field-number
 * order. computeSerializedSize adds up the same fields under the same conditions. mergeFrom reads
 * tag after tag, overwriting fields until the input ends. The inherited cachedSize is the only
 * state shared between sizing and writing, so clear resets it to -1.
 */
package com.kuaishou.protobuf.log.nano;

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

public interface ClientBase {
    /**
     * The constants run from 0 to 34. Source retention means the annotation is discarded at
     * compile time, and no parser in this interface checks values against it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ThirdPartyPlatform {
        /**
         * <code>UNKNOWN_THIRD_PARTY = 0;</code>
         */
        int UNKNOWN_THIRD_PARTY = 0;
        /**
         * <code>EMAIL = 1;</code>
         */
        int EMAIL = 1;
        /**
         * <code>PHONE = 2;</code>
         */
        int PHONE = 2;
        /**
         * <code>WECHAT_TIMELINE = 3;</code>
         */
        int WECHAT_TIMELINE = 3;
        /**
         * <code>QQ_ZONE = 4;</code>
         */
        int QQ_ZONE = 4;
        /**
         * <code>WECHAT = 5;</code>
         */
        int WECHAT = 5;
        /**
         * <code>QQ = 6;</code>
         */
        int QQ = 6;
        /**
         * <code>SINA_WEIBO = 7;</code>
         */
        int SINA_WEIBO = 7;
        /**
         * <code>FACEBOOK = 8;</code>
         */
        int FACEBOOK = 8;
        /**
         * <code>TWITTER = 9;</code>
         */
        int TWITTER = 9;
        /**
         * <code>WHATS_APP = 10;</code>
         */
        int WHATS_APP = 10;
        /**
         * <code>MESSENGER = 11;</code>
         */
        int MESSENGER = 11;
        /**
         * <code>YOUTUBE = 12;</code>
         */
        int YOUTUBE = 12;
        /**
         * <code>PINTEREST = 13;</code>
         */
        int PINTEREST = 13;
        /**
         * <code>KAKAOTALK = 14;</code>
         */
        int KAKAOTALK = 14;
        /**
         * <code>KIK = 15;</code>
         */
        int KIK = 15;
        /**
         * <code>INSTAGRAM = 16;</code>
         */
        int INSTAGRAM = 16;
        /**
         * <code>VK = 17;</code>
         */
        int VK = 17;
        /**
         * <code>VIBER = 18;</code>
         */
        int VIBER = 18;
        /**
         * <code>LINE = 19;</code>
         */
        int LINE = 19;
        /**
         * <code>BBM = 20;</code>
         */
        int BBM = 20;
        /**
         * <code>GOOGLE = 21;</code>
         */
        int GOOGLE = 21;
        /**
         * <code>NAVER = 22;</code>
         */
        int NAVER = 22;
        /**
         * <code>KAKAOTALK_STORY = 23;</code>
         */
        int KAKAOTALK_STORY = 23;
        /**
         * <code>COPY_LINK = 24;</code>
         */
        int COPY_LINK = 24;
        /**
         * <code>IM_FRIEND = 25;</code>
         */
        int IM_FRIEND = 25;
        /**
         * <code>ZALO = 26;</code>
         */
        int ZALO = 26;
        /**
         * <code>TELEGRAM = 27;</code>
         */
        int TELEGRAM = 27;
        /**
         * <code>GOOGLEPLUS = 28;</code>
         */
        int GOOGLEPLUS = 28;
        /**
         * <code>MORE = 29;</code>
         */
        int MORE = 29;
        /**
         * <code>FACEBOOK_LITE = 30;</code>
         */
        int FACEBOOK_LITE = 30;
        /**
         * <code>INSTAGRAM_STORY = 31;</code>
         */
        int INSTAGRAM_STORY = 31;
        /**
         * <code>MESSENGER_LITE = 32;</code>
         */
        int MESSENGER_LITE = 32;
        /**
         * <code>TWITTER_LITE = 33;</code>
         */
        int TWITTER_LITE = 33;
        /**
         * <code>SMS = 34;</code>
         */
        int SMS = 34;
    }

    /**
     * Carries one string pair. An empty string in either field is treated as unset and is not
     * serialized.
     */
    public static final class Experiment extends
            MessageNano {

        /**
         * Holds one zero-length array that all callers share, so callers must not rely on getting
         * a new array.
         */
        private static volatile Experiment[] _emptyArray;
        public String name;
        public String value;

        public Experiment() {
            clear();
        }

        /**
         * The outer null test skips the lock once the array exists. The inner test stops a second
         * thread that also saw null from replacing the array.
         */
        public static Experiment[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Experiment[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Parses a complete byte array into a new instance. Malformed data is reported as
         * InvalidProtocolBufferNanoException.
         */
        public static Experiment parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Experiment(), data);
        }

        /**
         * Reads from the stream's current position until readTag returns 0 or parseUnknownField
         * stops at an end-group tag. The input must therefore end where this message ends.
         */
        public static Experiment parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new Experiment().mergeFrom(input);
        }

        /**
         * Both fields must stay non-null afterwards, because writeTo and computeSerializedSize
         * call equals on them.
         */
        public Experiment clear() {
            name = "";
            value = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // With both strings empty nothing is written, so the message is zero bytes and parses
            // back to an equal, cleared instance.
            if (!this.name.equals("")) {
                output.writeString(1, this.name);
            }
            if (!this.value.equals("")) {
                output.writeString(2, this.value);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // This follows writeTo exactly. For example, name "ab" with an empty value costs 1 tag
            // byte, 1 length byte and 2 data bytes, 4 in total.
            int size = super.computeSerializedSize();
            if (!this.name.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.name);
            }
            if (!this.value.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.value);
            }
            return size;
        }

        @Override
        public Experiment mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                // A string tag that repeats overwrites the field, so the last occurrence wins.
                switch (tag) {
                    case 0:
                        return this;
                    // 10 is (1 << 3) | 2, field 1 length-delimited. 18 is field 2 with the same
                    // wire type.
                    case 10: {
                        this.name = input.readString();
                        break;
                    }
                    case 18: {
                        this.value = input.readString();
                        break;
                    }
                    // Unknown fields are skipped and not kept, so serializing again drops them.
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
     * Groups three strings, an int32 and two flags as fields 1 to 6.
     */
    public static final class ApplicationPackage extends
            MessageNano {

        /**
         * Shared empty array, created lazily by emptyArray under the common nano lock.
         */
        private static volatile ApplicationPackage[] _emptyArray;
        public String packageName;
        public String name;
        public String versionName;
        public int versionCode;
        public boolean system;
        public boolean running;

        public ApplicationPackage() {
            clear();
        }

        public static ApplicationPackage[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new ApplicationPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static ApplicationPackage parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ApplicationPackage(), data);
        }

        public static ApplicationPackage parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new ApplicationPackage().mergeFrom(input);
        }

        /**
         * Every field returns to its protobuf default, which writeTo treats as unset.
         */
        public ApplicationPackage clear() {
            packageName = "";
            name = "";
            versionName = "";
            versionCode = 0;
            system = false;
            running = false;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // The three strings go out as fields 1 to 3. A field is left out only when it equals
            // "".
            if (!this.packageName.equals("")) {
                output.writeString(1, this.packageName);
            }
            if (!this.name.equals("")) {
                output.writeString(2, this.name);
            }
            if (!this.versionName.equals("")) {
                output.writeString(3, this.versionName);
            }
            // Zero is omitted, so a versionCode of 0 cannot be told apart from an unset one after
            // a round trip. Negative values are sign-extended to 10-byte varints under protobuf's
            // int32 rule.
            if (this.versionCode != 0) {
                output.writeInt32(4, this.versionCode);
            }
            // Only true is written, as varint 1 after tag 40 (system) or 48 (running). False adds
            // no bytes.
            if (this.system) {
                output.writeBool(5, this.system);
            }
            if (this.running) {
                output.writeBool(6, this.running);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.packageName.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.packageName);
            }
            if (!this.name.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.name);
            }
            if (!this.versionName.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, this.versionName);
            }
            // Example: versionCode 300 needs 1 tag byte plus a 2-byte varint, 3 in total. A value
            // of 1 needs 2 bytes.
            if (this.versionCode != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(4, this.versionCode);
            }
            // Each true flag adds exactly 2 bytes: one tag byte and one value byte.
            if (this.system) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(5, this.system);
            }
            if (this.running) {
                size += CodedOutputByteBufferNano
                        .computeBoolSize(6, this.running);
            }
            return size;
        }

        @Override
        public ApplicationPackage mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        this.packageName = input.readString();
                        break;
                    }
                    case 18: {
                        this.name = input.readString();
                        break;
                    }
                    case 26: {
                        this.versionName = input.readString();
                        break;
                    }
                    // Tags 32, 40 and 48 are fields 4, 5 and 6 with varint wire type 0; for
                    // example, (4 << 3) | 0 = 32.
                    case 32: {
                        this.versionCode = input.readInt32();
                        break;
                    }
                    case 40: {
                        this.system = input.readBool();
                        break;
                    }
                    case 48: {
                        this.running = input.readBool();
                        break;
                    }
                    // Skips unrecognized fields. An end-group tag makes parseUnknownField return
                    // false, which ends the merge.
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
     * Groups five strings (fields 1 to 5) and two doubles (fields 6 and 7).
     */
    public static final class LocationPackage extends
            MessageNano {

        private static volatile LocationPackage[] _emptyArray;
        public String country;
        public String province;
        public String city;
        public String county;
        public String street;
        public double latitude;
        public double longitude;

        public LocationPackage() {
            clear();
        }

        public static LocationPackage[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new LocationPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static LocationPackage parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new LocationPackage(), data);
        }

        public static LocationPackage parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new LocationPackage().mergeFrom(input);
        }

        /**
         * Coordinates reset to 0.0D, which writeTo reads as unset.
         */
        public LocationPackage clear() {
            country = "";
            province = "";
            city = "";
            county = "";
            street = "";
            latitude = 0.0D;
            longitude = 0.0D;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // String fields 1 to 5 are each written only when not "".
            if (!this.country.equals("")) {
                output.writeString(1, this.country);
            }
            if (!this.province.equals("")) {
                output.writeString(2, this.province);
            }
            if (!this.city.equals("")) {
                output.writeString(3, this.city);
            }
            if (!this.county.equals("")) {
                output.writeString(4, this.county);
            }
            if (!this.street.equals("")) {
                output.writeString(5, this.street);
            }
            // Comparing bit patterns matters for negative zero. -0.0 == 0.0 is true numerically,
            // so a plain comparison would drop it, but its bits differ, so it is written and
            // survives a round trip. Only positive 0.0 is omitted.
            if (Double.doubleToLongBits(this.latitude) != Double
                    .doubleToLongBits(0.0D)) {
                output.writeDouble(6, this.latitude);
            }
            if (Double.doubleToLongBits(this.longitude) != Double
                    .doubleToLongBits(0.0D)) {
                output.writeDouble(7, this.longitude);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.country.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.country);
            }
            if (!this.province.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.province);
            }
            if (!this.city.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, this.city);
            }
            if (!this.county.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(4, this.county);
            }
            if (!this.street.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(5, this.street);
            }
            // Each non-zero double adds 9 bytes, 1 tag byte and 8 fixed bytes, so two set
            // coordinates add 18. The bit test matches writeTo.
            if (Double.doubleToLongBits(this.latitude) != Double
                    .doubleToLongBits(0.0D)) {
                size += CodedOutputByteBufferNano
                        .computeDoubleSize(6, this.latitude);
            }
            if (Double.doubleToLongBits(this.longitude) != Double
                    .doubleToLongBits(0.0D)) {
                size += CodedOutputByteBufferNano
                        .computeDoubleSize(7, this.longitude);
            }
            return size;
        }

        @Override
        public LocationPackage mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        this.country = input.readString();
                        break;
                    }
                    case 18: {
                        this.province = input.readString();
                        break;
                    }
                    case 26: {
                        this.city = input.readString();
                        break;
                    }
                    case 34: {
                        this.county = input.readString();
                        break;
                    }
                    case 42: {
                        this.street = input.readString();
                        break;
                    }
                    // Tags 49 and 57 are fields 6 and 7 with 64-bit fixed wire type 1; for
                    // example, (6 << 3) | 1 = 49.
                    case 49: {
                        this.latitude = input.readDouble();
                        break;
                    }
                    case 57: {
                        this.longitude = input.readDouble();
                        break;
                    }
                    // Unknown or mistyped fields are skipped. A double arriving with another wire
                    // type lands here instead of in a case above.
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
     * Groups an enumerated network type, two strings and a raw byte field.
     */
    public static final class NetworkPackage extends
            MessageNano {

        private static volatile NetworkPackage[] _emptyArray;
        /**
         * Meant to hold a Type constant. mergeFrom accepts only 0 to 6 from the wire, but direct
         * assignment is not checked.
         */
        public int type;
        public String isp;
        public String ip;
        /**
         * Raw bytes whose default is the shared WireFormatNano.EMPTY_BYTES instance.
         */
        public byte[] ipv6;

        public NetworkPackage() {
            clear();
        }

        public static NetworkPackage[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new NetworkPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static NetworkPackage parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new NetworkPackage(), data);
        }

        public static NetworkPackage parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new NetworkPackage().mergeFrom(input);
        }

        /**
         * Sets ipv6 to the shared empty array rather than a new one. writeTo compares its content,
         * so any zero-length array also counts as unset.
         */
        public NetworkPackage clear() {
            type = 0;
            isp = "";
            ip = "";
            ipv6 = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Type 0 is the default and is omitted, as are empty strings below.
            if (this.type != 0) {
                output.writeInt32(1, this.type);
            }
            if (!this.isp.equals("")) {
                output.writeString(2, this.isp);
            }
            if (!this.ip.equals("")) {
                output.writeString(3, this.ip);
            }
            // Arrays.equals compares content. A new byte[0] is omitted like EMPTY_BYTES, while any
            // non-empty array is written as field 4.
            if (!Arrays.equals(this.ipv6, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(4, this.ipv6);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.type != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(1, this.type);
            }
            if (!this.isp.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.isp);
            }
            if (!this.ip.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, this.ip);
            }
            // A 16-byte address adds 1 tag byte, 1 length byte and 16 data bytes, 18 in total.
            if (!Arrays.equals(this.ipv6, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano
                        .computeBytesSize(4, this.ipv6);
            }
            return size;
        }

        @Override
        public NetworkPackage mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 is field 1 with varint wire type 0.
                    case 8: {
                        int value = input.readInt32();
                        // The varint is always consumed, but only values 0 to 6 are stored. For
                        // example, a wire value of 9 leaves type unchanged (0 after clear), and
                        // parsing continues at the next tag.
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                this.type = value;
                                break;
                        }
                        break;
                    }
                    case 18: {
                        this.isp = input.readString();
                        break;
                    }
                    case 26: {
                        this.ip = input.readString();
                        break;
                    }
                    case 34: {
                        // Replaces the previous array with the bytes just read, so the last
                        // occurrence wins.
                        this.ipv6 = input.readBytes();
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
         * These constants match the values mergeFrom accepts for type. The annotation exists only
         * in source.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
            /**
             * <code>UNKNOWN_NETWORK = 0;</code>
             */
            int UNKNOWN_NETWORK = 0;
            /**
             * <code>NOT_CONNECTED = 1;</code>
             */
            int NOT_CONNECTED = 1;
            /**
             * <code>WIFI = 2;</code>
             */
            int WIFI = 2;
            /**
             * <code>MOBILE_4G = 3;</code>
             */
            int MOBILE_4G = 3;
            /**
             * <code>MOBILE_3G = 4;</code>
             */
            int MOBILE_3G = 4;
            /**
             * <code>MOBILE_2G = 5;</code>
             */
            int MOBILE_2G = 5;
            /**
             * <code>MOBILE_UNKNOWN = 6;</code>
             */
            int MOBILE_UNKNOWN = 6;
        }
    }

    /**
     * Groups three strings, fields 1 to 3, each omitted when empty.
     */
    public static final class DevicePackage extends
            MessageNano {

        private static volatile DevicePackage[] _emptyArray;
        public String osVersion;
        public String model;
        public String ua;

        public DevicePackage() {
            clear();
        }

        public static DevicePackage[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new DevicePackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static DevicePackage parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new DevicePackage(), data);
        }

        public static DevicePackage parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new DevicePackage().mergeFrom(input);
        }

        /**
         * Empty strings are the defaults. None of the fields may be null, because writeTo calls
         * equals on each.
         */
        public DevicePackage clear() {
            osVersion = "";
            model = "";
            ua = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Fields go out in ascending field order, which computeSerializedSize must mirror
            // field for field.
            if (!this.osVersion.equals("")) {
                output.writeString(1, this.osVersion);
            }
            if (!this.model.equals("")) {
                output.writeString(2, this.model);
            }
            if (!this.ua.equals("")) {
                output.writeString(3, this.ua);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Example: model "X1" alone gives 1 + 1 + 2 = 4 bytes.
            int size = super.computeSerializedSize();
            if (!this.osVersion.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.osVersion);
            }
            if (!this.model.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.model);
            }
            if (!this.ua.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, this.ua);
            }
            return size;
        }

        @Override
        public DevicePackage mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            // Tags 10, 18 and 26 are fields 1 to 3, length-delimited. A repeated tag overwrites
            // the earlier string.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        this.osVersion = input.readString();
                        break;
                    }
                    case 18: {
                        this.model = input.readString();
                        break;
                    }
                    case 26: {
                        this.ua = input.readString();
                        break;
                    }
                    // Unknown fields are skipped and discarded rather than stored.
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
     * Groups six string identifiers as fields 1 to 6, each omitted when empty.
     */
    public static final class IdentityPackage extends
            MessageNano {

        private static volatile IdentityPackage[] _emptyArray;
        public String deviceId;
        public String userId;
        public String iuId;
        public String globalId;
        public String unionId;
        public String openId;

        public IdentityPackage() {
            clear();
        }

        /**
         * Same lazy double-checked creation as the other message classes, using the common lock.
         */
        public static IdentityPackage[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new IdentityPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static IdentityPackage parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new IdentityPackage(), data);
        }

        public static IdentityPackage parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new IdentityPackage().mergeFrom(input);
        }

        /**
         * All six strings reset to "", which makes the instance serialize to zero bytes.
         */
        public IdentityPackage clear() {
            deviceId = "";
            userId = "";
            iuId = "";
            globalId = "";
            unionId = "";
            openId = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Each identifier is written only when non-empty, so a message with only userId set
            // holds a single field-2 entry.
            if (!this.deviceId.equals("")) {
                output.writeString(1, this.deviceId);
            }
            if (!this.userId.equals("")) {
                output.writeString(2, this.userId);
            }
            if (!this.iuId.equals("")) {
                output.writeString(3, this.iuId);
            }
            if (!this.globalId.equals("")) {
                output.writeString(4, this.globalId);
            }
            if (!this.unionId.equals("")) {
                output.writeString(5, this.unionId);
            }
            if (!this.openId.equals("")) {
                output.writeString(6, this.openId);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Sums the string sizes under the same conditions as writeTo. A 10-character ASCII
            // deviceId alone costs 1 + 1 + 10 = 12 bytes.
            int size = super.computeSerializedSize();
            if (!this.deviceId.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.deviceId);
            }
            if (!this.userId.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.userId);
            }
            if (!this.iuId.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, this.iuId);
            }
            if (!this.globalId.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(4, this.globalId);
            }
            if (!this.unionId.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(5, this.unionId);
            }
            if (!this.openId.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(6, this.openId);
            }
            return size;
        }

        @Override
        public IdentityPackage mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                // Field n arrives as tag 8n + 2, giving 10, 18, 26, 34, 42 and 50 for fields 1 to
                // 6.
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        this.deviceId = input.readString();
                        break;
                    }
                    case 18: {
                        this.userId = input.readString();
                        break;
                    }
                    case 26: {
                        this.iuId = input.readString();
                        break;
                    }
                    case 34: {
                        this.globalId = input.readString();
                        break;
                    }
                    case 42: {
                        this.unionId = input.readString();
                        break;
                    }
                    case 50: {
                        this.openId = input.readString();
                        break;
                    }
                    // Anything else is skipped. Reaching end-group ends the merge and returns the
                    // partly filled instance.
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
}
