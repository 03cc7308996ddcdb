/*
 * Encodes and decodes a protobuf-nano message with three strings (fields 1 to 3), an int32 index
 * (field 4), a repeated RepresentPhoto message list (field 5) and an enum-like int32
 * followLocation (field 6). computeSerializedSize and writeTo walk the fields in the same order
 * and skip the same defaults and null list elements, so the computed length matches the bytes
 * written. mergeFrom overwrites scalars, appends photos and keeps followLocation only within its
 * accepted range.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RecoUserParams extends MessageNano {
    private static volatile RecoUserParams[] _emptyArray;
    public int followLocation;
    public int index;
    /**
     * Null elements are tolerated: they are skipped in both the size and the output, so they never
     * reach the wire.
     */
    public RepresentPhoto[] photo;
    public String profileUserId;
    public String recoOpenLocation;
    public String recoUserId;

    public static RecoUserParams[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new RecoUserParams[0];
                }
            }
        }
        return _emptyArray;
    }

    public RecoUserParams() {
        clear();
    }

    /**
     * Resets photo to the shared empty array rather than to null. Setting cachedSize to -1 forces
     * recomputation.
     */
    public RecoUserParams clear() {
        this.recoUserId = "";
        this.profileUserId = "";
        this.recoOpenLocation = "";
        this.index = 0;
        this.photo = RepresentPhoto.emptyArray();
        this.followLocation = 0;
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        // The three strings must be non-null here, since equals is called on them.
        if (!this.recoUserId.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(1, this.recoUserId);
        }
        if (!this.profileUserId.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(2, this.profileUserId);
        }
        if (!this.recoOpenLocation.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(3, this.recoOpenLocation);
        }
        // The local i holds index here, then serves as the loop counter, then holds
        // followLocation.
        int i = this.index;
        if (i != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(4, i);
        }
        RepresentPhoto[] photos = this.photo;
        if (photos != null && photos.length > 0) {
            i = 0;
            while (true) {
                RepresentPhoto[] currentPhotos = this.photo;
                if (i >= currentPhotos.length) {
                    break;
                }
                RepresentPhoto element = currentPhotos[i];
                if (element != null) {
                    // Each photo is sized separately, with its own one-byte tag 42 and length
                    // prefix, matching writeMessage in writeTo.
                    computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(5, element);
                }
                i++;
            }
        }
        i = this.followLocation;
        return i != 0 ? computeSerializedSize + CodedOutputByteBufferNano.computeInt32Size(6, i) : computeSerializedSize;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.recoUserId.equals("")) {
            output.writeString(1, this.recoUserId);
        }
        if (!this.profileUserId.equals("")) {
            output.writeString(2, this.profileUserId);
        }
        if (!this.recoOpenLocation.equals("")) {
            output.writeString(3, this.recoOpenLocation);
        }
        int i = this.index;
        if (i != 0) {
            output.writeInt32(4, i);
        }
        RepresentPhoto[] photos = this.photo;
        if (photos != null && photos.length > 0) {
            i = 0;
            while (true) {
                RepresentPhoto[] currentPhotos = this.photo;
                if (i >= currentPhotos.length) {
                    break;
                }
                RepresentPhoto element = currentPhotos[i];
                if (element != null) {
                    output.writeMessage(5, element);
                }
                i++;
            }
        }
        i = this.followLocation;
        if (i != 0) {
            output.writeInt32(6, i);
        }
        super.writeTo(output);
    }

    public RecoUserParams mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag != 0) {
                if (tag == 10) {
                    this.recoUserId = input.readString();
                } else if (tag == 18) {
                    this.profileUserId = input.readString();
                } else if (tag == 26) {
                    this.recoOpenLocation = input.readString();
                } else if (tag == 32) {
                    // index accepts any int32 without a range check, unlike followLocation.
                    this.index = input.readInt32();
                } else if (tag == 42) {
                    // The library counts the consecutive tag-42 entries from here and returns to
                    // the current position, so the array grows only once. Existing photos are
                    // copied and new ones appended, so repeated merges accumulate.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                    RepresentPhoto[] photos = this.photo;
                    int i = photos == null ? 0 : photos.length;
                    RepresentPhoto[] newPhotos = new RepresentPhoto[(arrayLength + i)];
                    if (i != 0) {
                        System.arraycopy(this.photo, 0, newPhotos, 0, i);
                    }
                    // Each new element is a fresh RepresentPhoto filled by readMessage. After
                    // every element but the last, the next tag, known to be 42, is consumed.
                    // Example: 1 photo held and 2 counted gives length 3, reading slots 1 and 2
                    // with one tag read between them.
                    for (int j = i; j < newPhotos.length - 1; j++) {
                        newPhotos[j] = new RepresentPhoto();
                        input.readMessage(newPhotos[j]);
                        input.readTag();
                    }
                    newPhotos[newPhotos.length - 1] = new RepresentPhoto();
                    input.readMessage(newPhotos[newPhotos.length - 1]);
                    this.photo = newPhotos;
                } else if (tag == 48) {
                    int value = input.readInt32();
                    // Tag 48 is field 6 as a varint. Only values 0 to 4 replace followLocation;
                    // other values are consumed and dropped, so reading 5 leaves the previous
                    // value.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            this.followLocation = value;
                            break;
                        default:
                            break;
                    }
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    // Unknown fields are skipped; a false parseUnknownField result ends reading.
                    break;
                }
            } else {
                break;
            }
        }
        return this;
    }

    public static RecoUserParams parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new RecoUserParams().mergeFrom(input);
    }

    public static RecoUserParams parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new RecoUserParams(), data);
    }
}
