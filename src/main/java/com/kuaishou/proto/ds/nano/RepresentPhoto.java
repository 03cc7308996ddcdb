/*
 * Nano-protobuf message whose size computation, writer and parser all skip default values, keeping
 * the reported size equal to the bytes written. For photoId "p1" and index 3 the output is tag 10,
 * length 2, two bytes, tag 16 and varint 3, six bytes in all. An index of -1 alone takes 11 bytes,
 * because a negative int32 is sign-extended into a 10-byte varint.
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
 * Entry type of RecoUserParams.photo: string photoId (field 1) and int32 index (field 2), the same
 * layout as the pymk RepresentPhoto. An empty photoId and a zero index are not written.
 */
public final class RepresentPhoto extends MessageNano {
    /**
     * Shared zero-length array built lazily with double-checked locking on the library's lock;
     * volatile publishes it to other threads.
     */
    private static volatile RepresentPhoto[] _emptyArray;
    public int index;
    public String photoId;

    public static RepresentPhoto[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new RepresentPhoto[0];
                }
            }
        }
        return _emptyArray;
    }

    public RepresentPhoto() {
        clear();
    }

    /**
     * Resetting cachedSize to -1 forces the next size request to recompute.
     */
    public RepresentPhoto clear() {
        this.photoId = "";
        this.index = 0;
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        if (!this.photoId.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(1, this.photoId);
        }
        int index = this.index;
        // computeInt32Size counts a negative index as 10 varint bytes plus one tag byte.
        return index != 0 ? computeSerializedSize + CodedOutputByteBufferNano.computeInt32Size(2, index) : computeSerializedSize;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.photoId.equals("")) {
            output.writeString(1, this.photoId);
        }
        int index = this.index;
        if (index != 0) {
            output.writeInt32(2, index);
        }
        // Unknown fields kept by the base class are written after the known ones.
        super.writeTo(output);
    }

    /**
     * Fields absent from the input keep their current values, and a repeated field overwrites the
     * earlier value; tag 0 ends the loop.
     */
    public RepresentPhoto mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // 10 is field 1, length-delimited, and 16 is field 2 as a varint.
            if (tag != 0) {
                if (tag == 10) {
                    this.photoId = input.readString();
                } else if (tag == 16) {
                    this.index = input.readInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            } else {
                break;
            }
        }
        return this;
    }

    public static RepresentPhoto parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new RepresentPhoto().mergeFrom(input);
    }

    /**
     * Library parse errors surface as InvalidProtocolBufferNanoException.
     */
    public static RepresentPhoto parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new RepresentPhoto(), data);
    }
}
