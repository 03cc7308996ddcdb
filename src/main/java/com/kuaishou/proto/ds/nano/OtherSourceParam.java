/*
 * Nano-protobuf message with one string field; the size computation and the writer both skip the
 * field when it is empty, so the reported size matches the bytes written. For extraInfo "hi" the
 * output is tag 10, length 2 and the two characters, four bytes in all.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Single-field message for sources without their own parameter type: free-text extraInfo as
 * string field 1, left off the wire when empty.
 */
public final class OtherSourceParam extends MessageNano {
    /**
     * Shared zero-length array built lazily with double-checked locking on the library's lock;
     * volatile publishes it to other threads.
     */
    private static volatile OtherSourceParam[] _emptyArray;
    public String extraInfo;

    public static OtherSourceParam[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new OtherSourceParam[0];
                }
            }
        }
        return _emptyArray;
    }

    public OtherSourceParam() {
        clear();
    }

    /**
     * Resetting cachedSize to -1 forces the next size request to recompute.
     */
    public OtherSourceParam clear() {
        this.extraInfo = "";
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        // String size counts the tag, the length varint and the UTF-8 bytes, e.g. 1 + 1 + 2 = 4
        // for "hi".
        return !this.extraInfo.equals("") ? computeSerializedSize + CodedOutputByteBufferNano.computeStringSize(1, this.extraInfo) : computeSerializedSize;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.extraInfo.equals("")) {
            output.writeString(1, this.extraInfo);
        }
        super.writeTo(output);
    }

    /**
     * If field 1 appears several times, the last value wins; a false result from parseUnknownField
     * stops parsing.
     */
    public OtherSourceParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag != 0) {
                // 10 is field 1, length-delimited.
                if (tag == 10) {
                    this.extraInfo = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            } else {
                break;
            }
        }
        return this;
    }

    public static OtherSourceParam parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new OtherSourceParam().mergeFrom(input);
    }

    /**
     * Library parse errors surface as InvalidProtocolBufferNanoException.
     */
    public static OtherSourceParam parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new OtherSourceParam(), data);
    }
}
