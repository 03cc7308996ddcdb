/*
 * Serializes and parses a two-field protocol buffer message with the nano runtime: a string at
 * field 1 and an int32 at field 2. The constructor calls clear() to set the defaults. writeTo()
 * and computeSerializedSize() leave out the same default-valued fields, so the two must stay in
 * step. mergeFrom() reads tags until the input ends, overwrites each field with its last
 * occurrence and skips any other tag.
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
 * User search a profile was opened from: string keyword (field 1) and int32 position of the
 * result (field 2). An empty keyword and a zero position are not written.
 */
public final class UserSearchParam extends MessageNano {
    /**
     * Shared zero-length array handed out by emptyArray(). It is volatile so the unlocked first
     * null check of the double-checked init sees a fully built array.
     */
    private static volatile UserSearchParam[] _emptyArray;
    public String keyword;
    public int position;

    public static UserSearchParam[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new UserSearchParam[0];
                }
            }
        }
        return _emptyArray;
    }

    public UserSearchParam() {
        clear();
    }

    public UserSearchParam clear() {
        this.keyword = "";
        this.position = 0;
        // -1 marks the cached size as not computed, so the next getCachedSize() recomputes it
        // instead of returning a size from before the reset.
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        // keyword must not be null, because equals is called on it here and in writeTo. clear()
        // sets it to the empty string.
        if (!this.keyword.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(1, this.keyword);
        }
        int position = this.position;
        // Example: position 5 adds computeInt32Size(2, 5) = 1 tag byte + 1 value byte = 2. A
        // negative position is sign-extended and costs 1 + 10 = 11.
        return position != 0 ? computeSerializedSize + CodedOutputByteBufferNano.computeInt32Size(2, position) : computeSerializedSize;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.keyword.equals("")) {
            output.writeString(1, this.keyword);
        }
        int position = this.position;
        if (position != 0) {
            output.writeInt32(2, position);
        }
        super.writeTo(output);
    }

    public UserSearchParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // 10 is field 1, length-delimited, and 16 is field 2 as a varint.
            if (tag != 0) {
                if (tag == 10) {
                    this.keyword = input.readString();
                } else if (tag == 16) {
                    this.position = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            } else {
                break;
            }
        }
        return this;
    }

    public static UserSearchParam parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new UserSearchParam().mergeFrom(input);
    }

    public static UserSearchParam parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new UserSearchParam(), data);
    }
}
