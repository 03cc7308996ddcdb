/*
 * Nano-protobuf message whose size computation, writer and parser all skip default values.
 * computeSerializedSize and writeTo test the same conditions, so the size they report matches the
 * bytes written. For liveStreamId "ab" and anchorId 5 the output is tag 10, length 2, two bytes,
 * tag 16 and varint 5, six bytes in all.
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
 * Live stream a profile was opened from: string liveStreamId (field 1) and uint64 anchorId (field
 * 2). An empty id and a zero anchorId are not written.
 */
public final class LiveStreamParam extends MessageNano {
    /**
     * Shared zero-length array built lazily with double-checked locking on the library's lock;
     * volatile publishes it to other threads.
     */
    private static volatile LiveStreamParam[] _emptyArray;
    public long anchorId;
    public String liveStreamId;

    public static LiveStreamParam[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new LiveStreamParam[0];
                }
            }
        }
        return _emptyArray;
    }

    public LiveStreamParam() {
        clear();
    }

    /**
     * Resets both fields and sets cachedSize to -1 so any cached serialized size is recomputed.
     */
    public LiveStreamParam clear() {
        this.liveStreamId = "";
        this.anchorId = 0;
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        if (!this.liveStreamId.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(1, this.liveStreamId);
        }
        // Any nonzero long is written; one with the high bit set counts as a large unsigned value
        // and takes a 10-byte varint plus the tag.
        long anchorId = this.anchorId;
        return anchorId != 0 ? computeSerializedSize + CodedOutputByteBufferNano.computeUInt64Size(2, anchorId) : computeSerializedSize;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.liveStreamId.equals("")) {
            output.writeString(1, this.liveStreamId);
        }
        long anchorId = this.anchorId;
        if (anchorId != 0) {
            output.writeUInt64(2, anchorId);
        }
        // Unknown fields kept by the base class are written after the known ones.
        super.writeTo(output);
    }

    /**
     * Fields absent from the input keep their current values, and a repeated field overwrites the
     * earlier value; tag 0 marks the end of input.
     */
    public LiveStreamParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // 10 is field 1, length-delimited, and 16 is field 2 as a varint.
            if (tag != 0) {
                if (tag == 10) {
                    this.liveStreamId = input.readString();
                } else if (tag == 16) {
                    this.anchorId = input.readUInt64();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            } else {
                break;
            }
        }
        return this;
    }

    public static LiveStreamParam parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new LiveStreamParam().mergeFrom(input);
    }

    /**
     * Library parse errors surface as InvalidProtocolBufferNanoException rather than plain
     * IOException.
     */
    public static LiveStreamParam parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new LiveStreamParam(), data);
    }
}
