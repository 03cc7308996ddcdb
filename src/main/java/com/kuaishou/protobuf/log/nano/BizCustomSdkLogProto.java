/*
 * Holds one nano protobuf message made of two optional embedded messages: a
 * ClientStat.CustomProtoEvent as field 1 and a ClientCommon.CommonPackage as field 2. MessageNano
 * sizes an instance with computeSerializedSize and then emits it with writeTo. Parsing runs
 * through parseFrom into mergeFrom. A null field means the field is absent: it is never written or
 * counted, and after parsing it stays null unless its tag appeared.
 */
package com.kuaishou.protobuf.log.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;

import java.io.IOException;

public interface BizCustomSdkLogProto {
    public static final class BizCustomSdkLog extends
            MessageNano {

        /**
         * A shared zero-length array is created at most once under InternalNano.LAZY_INIT_LOCK.
         * The field is volatile so the unlocked first check sees a fully built array.
         */
        private static volatile BizCustomSdkLog[] _emptyArray;
        public ClientStat.CustomProtoEvent customProtoEvent;
        public ClientCommon.CommonPackage commonPackage;

        public BizCustomSdkLog() {
            clear();
        }

        public static BizCustomSdkLog[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new BizCustomSdkLog[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static BizCustomSdkLog parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new BizCustomSdkLog(), data);
        }

        public static BizCustomSdkLog parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new BizCustomSdkLog().mergeFrom(input);
        }

        /**
         * Null marks each submessage as absent. Setting cachedSize to -1 makes the next size query
         * recompute instead of reusing a stale count.
         */
        public BizCustomSdkLog clear() {
            customProtoEvent = null;
            commonPackage = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Each condition here must match its twin in computeSerializedSize, or the length
            // prefix written for this message would disagree with the bytes that follow.
            if (this.customProtoEvent != null) {
                output.writeMessage(1, this.customProtoEvent);
            }
            if (this.commonPackage != null) {
                output.writeMessage(2, this.commonPackage);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.customProtoEvent != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(1, this.customProtoEvent);
            }
            if (this.commonPackage != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(2, this.commonPackage);
            }
            return size;
        }

        @Override
        public BizCustomSdkLog mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 10 is (1 << 3) | 2, which is field 1 with length-delimited wire type 2.
                    // Tag 18 below is field 2.
                    case 10: {
                        // An existing submessage is merged into rather than replaced, so a field
                        // that occurs twice combines both occurrences.
                        if (this.customProtoEvent == null) {
                            this.customProtoEvent = new ClientStat.CustomProtoEvent();
                        }
                        input.readMessage(this.customProtoEvent);
                        break;
                    }
                    case 18: {
                        if (this.commonPackage == null) {
                            this.commonPackage = new ClientCommon.CommonPackage();
                        }
                        input.readMessage(this.commonPackage);
                        break;
                    }
                    // Unrecognized tags are skipped and dropped. A false result, as for an
                    // end-group tag, ends parsing.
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
