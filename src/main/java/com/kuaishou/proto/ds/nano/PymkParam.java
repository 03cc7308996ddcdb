/*
 * Encodes and decodes a protobuf-nano message with a single int32 field, recoReason, as field 1. A
 * zero value is omitted from both the size and the output, so a cleared message serializes to zero
 * bytes.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PymkParam extends MessageNano {
    private static volatile PymkParam[] _emptyArray;
    public int recoReason;

    public static PymkParam[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new PymkParam[0];
                }
            }
        }
        return _emptyArray;
    }

    public PymkParam() {
        clear();
    }

    /**
     * Returns this, so a reset instance can be reused for another mergeFrom.
     */
    public PymkParam clear() {
        this.recoReason = 0;
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        int recoReason = this.recoReason;
        // computeInt32Size covers the one-byte tag plus the varint. A negative value sign-extends
        // to ten varint bytes, eleven bytes in all.
        return recoReason != 0 ? computeSerializedSize + CodedOutputByteBufferNano.computeInt32Size(1, recoReason) : computeSerializedSize;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        int recoReason = this.recoReason;
        if (recoReason != 0) {
            output.writeInt32(1, recoReason);
        }
        super.writeTo(output);
    }

    public PymkParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag != 0) {
                // Tag 8 is field 1 as a varint. Any int32 is stored without a range check, and a
                // later occurrence overwrites an earlier one.
                if (tag == 8) {
                    this.recoReason = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            } else {
                break;
            }
        }
        return this;
    }

    public static PymkParam parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new PymkParam().mergeFrom(input);
    }

    public static PymkParam parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PymkParam(), data);
    }
}
