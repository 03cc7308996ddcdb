/*
 * Holds two nano protocol buffer messages. AppPackage has three strings and an int32.
 * CommonPackage nests five optional sub-messages, one of them an AppPackage and the other four
 * types from ClientBase. Both follow the same cycle: the constructor calls clear() for defaults,
 * computeSerializedSize() and writeTo() walk the fields in ascending field number and skip
 * defaults or nulls, and mergeFrom() dispatches on each tag until readTag() returns 0 or an
 * end-group tag appears. CommonPackage's size and output recurse into each non-null child, so its
 * bytes depend on theirs.
 */
package com.kuaishou.protobuf.log.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface ClientCommon {

    /**
     * Describes the host application: three strings and a version code, fields 1 to 4. Empty
     * strings and a zero versionCode are not written.
     */
    public static final class AppPackage extends
            MessageNano {

        /**
         * Zero-length array shared by every caller of emptyArray(). It is volatile so the
         * double-checked read outside the lock sees a fully built array.
         */
        private static volatile AppPackage[] _emptyArray;
        public String packageName;
        public String versionName;
        public int versionCode;
        public String channel;

        public AppPackage() {
            clear();
        }

        /**
         * Returns the same instance on each call, so callers can use it as an empty default
         * without allocating. The null check is repeated inside InternalNano.LAZY_INIT_LOCK
         * because two threads can both see null before one of them takes the lock.
         */
        public static AppPackage[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AppPackage[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Parses the whole byte array into a fresh instance. Malformed bytes are reported as
         * InvalidProtocolBufferNanoException.
         */
        public static AppPackage parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new AppPackage(), data);
        }

        /**
         * Starts from a fresh instance, so nothing from an earlier parse carries over. Reading
         * runs until the stream's current limit ends or an end-group tag appears.
         */
        public static AppPackage parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new AppPackage().mergeFrom(input);
        }

        /**
         * Resets to empty strings rather than null, so writeTo() and computeSerializedSize() can
         * call equals on them without a null check. Returns this so calls can be chained.
         */
        public AppPackage clear() {
            packageName = "";
            versionName = "";
            versionCode = 0;
            channel = "";
            // -1 marks the cached size as not computed, so a size taken before the reset is not
            // reused for the smaller message.
            cachedSize = -1;
            return this;
        }

        /**
         * Example: packageName "ab" and versionCode 7 produce tag 10, length 2 and two bytes, then
         * tag 24 and the varint 7, six bytes in all. Empty versionName and channel add nothing.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (!this.packageName.equals("")) {
                output.writeString(1, this.packageName);
            }
            if (!this.versionName.equals("")) {
                output.writeString(2, this.versionName);
            }
            if (this.versionCode != 0) {
                output.writeInt32(3, this.versionCode);
            }
            if (!this.channel.equals("")) {
                output.writeString(4, this.channel);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must skip exactly the fields writeTo skips, or an enclosing message gets a wrong
            // length prefix.
            int size = super.computeSerializedSize();
            if (!this.packageName.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.packageName);
            }
            if (!this.versionName.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(2, this.versionName);
            }
            // For the same example, computeStringSize(1, "ab") = 4 plus computeInt32Size(3, 7) = 2
            // gives 6, matching writeTo byte for byte.
            if (this.versionCode != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(3, this.versionCode);
            }
            if (!this.channel.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(4, this.channel);
            }
            return size;
        }

        @Override
        public AppPackage mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                // readTag() returns 0 once the input or the enclosing length limit is used up,
                // which is the normal way out of this loop.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // A repeated string tag overwrites the earlier value, so the last
                        // occurrence wins.
                        this.packageName = input.readString();
                        break;
                    }
                    case 18: {
                        this.versionName = input.readString();
                        break;
                    }
                    // Tag 24 is field 3 as a varint (3 << 3 | 0).
                    case 24: {
                        this.versionCode = input.readInt32();
                        break;
                    }
                    case 34: {
                        this.channel = input.readString();
                        break;
                    }
                    default: {
                        // Other tags are skipped and not stored, so re-serializing drops them.
                        // parseUnknownField returns false only for an end-group tag, which ends
                        // this message.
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
     * Groups the per-log context packages, fields 1 to 5, all length-delimited sub-messages. A
     * null package is absent, while a non-null empty one is still written as a tag plus a zero
     * length.
     */
    public static final class CommonPackage extends
            MessageNano {

        private static volatile CommonPackage[] _emptyArray;
        /**
         * Five nullable sub-messages. null means absent and is what clear() sets, unlike
         * AppPackage, whose strings default to empty.
         */
        public ClientBase.IdentityPackage identityPackage;
        public AppPackage appPackage;
        public ClientBase.DevicePackage devicePackage;
        public ClientBase.NetworkPackage networkPackage;
        public ClientBase.LocationPackage locationPackage;

        public CommonPackage() {
            clear();
        }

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

        public static CommonPackage parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new CommonPackage(), data);
        }

        public static CommonPackage parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new CommonPackage().mergeFrom(input);
        }

        public CommonPackage clear() {
            identityPackage = null;
            appPackage = null;
            devicePackage = null;
            networkPackage = null;
            locationPackage = null;
            cachedSize = -1;
            return this;
        }

        /**
         * Each non-null child is written as its tag, a length prefix and the child's own writeTo
         * output. The child's computeSerializedSize must therefore match what that child writes.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (this.identityPackage != null) {
                output.writeMessage(1, this.identityPackage);
            }
            if (this.appPackage != null) {
                output.writeMessage(2, this.appPackage);
            }
            if (this.devicePackage != null) {
                output.writeMessage(3, this.devicePackage);
            }
            if (this.networkPackage != null) {
                output.writeMessage(4, this.networkPackage);
            }
            if (this.locationPackage != null) {
                output.writeMessage(5, this.locationPackage);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Example: an appPackage holding only packageName "ab" has an own size of 4 and adds
            // computeMessageSize(2, appPackage) = 1 tag + 1 length + 4 = 6.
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
            return size;
        }

        @Override
        public CommonPackage mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tags 10 to 42 are fields 1 to 5 with wire type 2. A repeated occurrence
                    // merges into the existing sub-message instead of replacing it.
                    case 10: {
                        // The child is created only on its first tag, so with two occurrences a
                        // string set in both ends with the second value, and a string set only in
                        // the first survives.
                        if (this.identityPackage == null) {
                            this.identityPackage = new ClientBase.IdentityPackage();
                        }
                        // readMessage reads the length prefix, limits input to that many bytes,
                        // runs the child's mergeFrom and then restores the limit. The child's
                        // tag-0 exit therefore stops at the child's own end.
                        input.readMessage(this.identityPackage);
                        break;
                    }
                    case 18: {
                        if (this.appPackage == null) {
                            this.appPackage = new AppPackage();
                        }
                        input.readMessage(this.appPackage);
                        break;
                    }
                    case 26: {
                        if (this.devicePackage == null) {
                            this.devicePackage = new ClientBase.DevicePackage();
                        }
                        input.readMessage(this.devicePackage);
                        break;
                    }
                    case 34: {
                        if (this.networkPackage == null) {
                            this.networkPackage = new ClientBase.NetworkPackage();
                        }
                        input.readMessage(this.networkPackage);
                        break;
                    }
                    case 42: {
                        if (this.locationPackage == null) {
                            this.locationPackage = new ClientBase.LocationPackage();
                        }
                        input.readMessage(this.locationPackage);
                        break;
                    }
                    default: {
                        // Same unknown-tag rule as AppPackage: the field is skipped, not stored.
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
