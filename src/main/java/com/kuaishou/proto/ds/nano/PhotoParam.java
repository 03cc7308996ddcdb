/*
 * Encodes and decodes a protobuf-nano message holding two uint64 ids (fields 1 and 2), a repeated
 * uint32 list (field 3) and two strings (fields 4 and 5). A field at its default of zero, an empty
 * array or an empty string is neither counted by computeSerializedSize nor written by writeTo, so
 * the two methods must stay in step. mergeFrom reads tags until the input ends, overwriting
 * scalars and appending to the list. parseFrom runs mergeFrom on a freshly cleared instance.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PhotoParam extends MessageNano {
    /**
     * Zero-length array handed out by emptyArray. It is volatile so that the double-checked lock
     * publishes it fully built to other threads.
     */
    private static volatile PhotoParam[] _emptyArray;
    public long authorId;
    public long photoId;
    public String sAuthorId;
    public String sPhotoId;
    /**
     * Read from both unpacked (tag 24) and packed (tag 26) input, but writeTo emits it unpacked,
     * with one tag per element.
     */
    public int[] sourcePage;

    public static PhotoParam[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new PhotoParam[0];
                }
            }
        }
        return _emptyArray;
    }

    public PhotoParam() {
        clear();
    }

    /**
     * Puts every field at the default that serialization omits. It sets cachedSize to -1 so the
     * next size query recomputes instead of reusing a stale value.
     */
    public PhotoParam clear() {
        this.photoId = 0;
        this.authorId = 0;
        this.sourcePage = WireFormatNano.EMPTY_INT_ARRAY;
        this.sPhotoId = "";
        this.sAuthorId = "";
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int i = 0;
        int computeSerializedSize = super.computeSerializedSize();
        long value = this.photoId;
        if (value != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeUInt64Size(1, value);
        }
        value = this.authorId;
        if (value != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeUInt64Size(2, value);
        }
        int[] sourcePage = this.sourcePage;
        if (sourcePage != null && sourcePage.length > 0) {
            int dataSize = 0;
            int[] values;
            while (true) {
                values = this.sourcePage;
                if (i >= values.length) {
                    break;
                }
                dataSize += CodedOutputByteBufferNano.computeUInt32SizeNoTag(values[i]);
                i++;
            }
            // Tag 24 (field 3 shifted left by three, wire type 0) fits in one byte, so each
            // element adds one tag byte. Example: [5, 300] gives 1 + 2 data bytes plus 2 tag
            // bytes, 5 bytes in all.
            computeSerializedSize = (computeSerializedSize + dataSize) + (values.length * 1);
        }
        // Both string fields must be non-null here, since equals is called on them.
        if (!this.sPhotoId.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(4, this.sPhotoId);
        }
        return !this.sAuthorId.equals("") ? computeSerializedSize + CodedOutputByteBufferNano.computeStringSize(5, this.sAuthorId) : computeSerializedSize;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        long value = this.photoId;
        if (value != 0) {
            output.writeUInt64(1, value);
        }
        value = this.authorId;
        if (value != 0) {
            output.writeUInt64(2, value);
        }
        int[] sourcePage = this.sourcePage;
        if (sourcePage != null && sourcePage.length > 0) {
            int i = 0;
            while (true) {
                int[] values = this.sourcePage;
                if (i >= values.length) {
                    break;
                }
                output.writeUInt32(3, values[i]);
                i++;
            }
        }
        if (!this.sPhotoId.equals("")) {
            output.writeString(4, this.sPhotoId);
        }
        if (!this.sAuthorId.equals("")) {
            output.writeString(5, this.sAuthorId);
        }
        super.writeTo(output);
    }

    public PhotoParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            } else if (tag == 8) {
                this.photoId = input.readUInt64();
            } else if (tag == 16) {
                this.authorId = input.readUInt64();
            } else if (tag == 24) {
                // The library counts the consecutive tag-24 entries that begin here and returns to
                // the current position, so the array grows only once. New values go after any
                // already held, so repeated merges append.
                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 24);
                int[] sourcePage = this.sourcePage;
                int i = sourcePage == null ? 0 : sourcePage.length;
                int[] newArray = new int[(arrayLength + i)];
                if (i != 0) {
                    System.arraycopy(this.sourcePage, 0, newArray, 0, i);
                }
                // Between elements the next tag, already known to be 24, is consumed. After the
                // last element the following tag is left for the outer loop. Example: 2 values
                // held and 3 counted gives length 5, filling indices 2 to 4 with two tag reads in
                // between.
                while (i < newArray.length - 1) {
                    newArray[i] = input.readUInt32();
                    input.readTag();
                    i++;
                }
                newArray[i] = input.readUInt32();
                this.sourcePage = newArray;
            } else if (tag == 26) {
                // packed encoding: count the values first, then read them
                int limit = input.pushLimit(input.readRawVarint32());
                // The length prefix becomes a read limit. Values are decoded once just to count
                // them, then the position saved here is restored so they can be read again into an
                // array of exact size.
                int position = input.getPosition();
                int count = 0;
                while (input.getBytesUntilLimit() > 0) {
                    input.readUInt32();
                    count++;
                }
                input.rewindToPosition(position);
                int[] sourcePage = this.sourcePage;
                int i = sourcePage == null ? 0 : sourcePage.length;
                int[] newArray = new int[(count + i)];
                if (i != 0) {
                    System.arraycopy(this.sourcePage, 0, newArray, 0, i);
                }
                while (i < newArray.length) {
                    newArray[i] = input.readUInt32();
                    i++;
                }
                this.sourcePage = newArray;
                input.popLimit(limit);
            } else if (tag == 34) {
                this.sPhotoId = input.readString();
            } else if (tag == 42) {
                this.sAuthorId = input.readString();
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                // parseUnknownField skips unrecognised fields; a false result, as at an end-group
                // tag, stops parsing.
                break;
            }
        }
        return this;
    }

    public static PhotoParam parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new PhotoParam().mergeFrom(input);
    }

    public static PhotoParam parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new PhotoParam(), data);
    }
}
