/*
 * Encodes and decodes a protobuf-nano message made of an enum-like int32 source (field 1) and five
 * optional nested messages (fields 2 to 6), any number of which may be set at once.
 * computeSerializedSize and writeTo visit the fields in the same order and skip the same ones, a
 * zero source or a null reference, so the written length matches the computed one. mergeFrom fills
 * fields from tags, merging nested data into existing instances. parseFrom applies mergeFrom to a
 * fresh cleared instance.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ProfileOriginSourceParam extends MessageNano {
    /**
     * Shared zero-length array, built lazily under InternalNano.LAZY_INIT_LOCK with double-checked
     * locking.
     */
    private static volatile ProfileOriginSourceParam[] _emptyArray;
    public LiveStreamParam liveStreamParam;
    public OtherSourceParam otherSourceParam;
    public PhotoParam photoParam;
    public PymkParam pymkParam;
    /**
     * Only values 0 to 17 are taken from input; writeTo sends whatever is stored and skips only 0.
     */
    public int source;
    public UserSearchParam userSearchParam;

    public static ProfileOriginSourceParam[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ProfileOriginSourceParam[0];
                }
            }
        }
        return _emptyArray;
    }

    public ProfileOriginSourceParam() {
        clear();
    }

    /**
     * Nulls every nested message so each is treated as absent. It sets cachedSize to -1 to force a
     * fresh size computation.
     */
    public ProfileOriginSourceParam clear() {
        this.source = 0;
        this.liveStreamParam = null;
        this.photoParam = null;
        this.userSearchParam = null;
        this.pymkParam = null;
        this.otherSourceParam = null;
        this.cachedSize = -1;
        return this;
    }

    /**
     * Each present nested message costs a one-byte tag, a varint length and its own serialized
     * size, all summed by computeMessageSize.
     */
    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        int source = this.source;
        if (source != 0) {
            computeSerializedSize += CodedOutputByteBufferNano.computeInt32Size(1, source);
        }
        LiveStreamParam liveStreamParam = this.liveStreamParam;
        if (liveStreamParam != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(2, liveStreamParam);
        }
        PhotoParam photoParam = this.photoParam;
        if (photoParam != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(3, photoParam);
        }
        UserSearchParam userSearchParam = this.userSearchParam;
        if (userSearchParam != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(4, userSearchParam);
        }
        PymkParam pymkParam = this.pymkParam;
        if (pymkParam != null) {
            computeSerializedSize += CodedOutputByteBufferNano.computeMessageSize(5, pymkParam);
        }
        OtherSourceParam otherSourceParam = this.otherSourceParam;
        return otherSourceParam != null ? computeSerializedSize + CodedOutputByteBufferNano.computeMessageSize(6, otherSourceParam) : computeSerializedSize;
    }

    /**
     * Writes fields in ascending number order, matching computeSerializedSize. A changed skip
     * condition in one method must be mirrored in the other.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        int source = this.source;
        if (source != 0) {
            output.writeInt32(1, source);
        }
        LiveStreamParam liveStreamParam = this.liveStreamParam;
        if (liveStreamParam != null) {
            output.writeMessage(2, liveStreamParam);
        }
        PhotoParam photoParam = this.photoParam;
        if (photoParam != null) {
            output.writeMessage(3, photoParam);
        }
        UserSearchParam userSearchParam = this.userSearchParam;
        if (userSearchParam != null) {
            output.writeMessage(4, userSearchParam);
        }
        PymkParam pymkParam = this.pymkParam;
        if (pymkParam != null) {
            output.writeMessage(5, pymkParam);
        }
        OtherSourceParam otherSourceParam = this.otherSourceParam;
        if (otherSourceParam != null) {
            output.writeMessage(6, otherSourceParam);
        }
        super.writeTo(output);
    }

    public ProfileOriginSourceParam mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag != 0) {
                if (tag == 8) {
                    int value = input.readInt32();
                    // Tag 8 is field 1 as a varint. A value from 0 to 17 replaces source; anything
                    // else is read and dropped, leaving source as before. Example: reading 18
                    // keeps the earlier value, which is 0 if the message was just cleared.
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                            this.source = value;
                            break;
                        default:
                            break;
                    }
                } else if (tag == 18) {
                    // Tag 18 is field 2, length-delimited. The nested message is created only when
                    // absent, so a second occurrence of the field merges into the first instead of
                    // replacing it. The same holds for tags 26, 34, 42 and 50.
                    if (this.liveStreamParam == null) {
                        this.liveStreamParam = new LiveStreamParam();
                    }
                    input.readMessage(this.liveStreamParam);
                } else if (tag == 26) {
                    if (this.photoParam == null) {
                        this.photoParam = new PhotoParam();
                    }
                    input.readMessage(this.photoParam);
                } else if (tag == 34) {
                    if (this.userSearchParam == null) {
                        this.userSearchParam = new UserSearchParam();
                    }
                    input.readMessage(this.userSearchParam);
                } else if (tag == 42) {
                    if (this.pymkParam == null) {
                        this.pymkParam = new PymkParam();
                    }
                    input.readMessage(this.pymkParam);
                } else if (tag == 50) {
                    if (this.otherSourceParam == null) {
                        this.otherSourceParam = new OtherSourceParam();
                    }
                    input.readMessage(this.otherSourceParam);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    // An unrecognised field is skipped; a false result from parseUnknownField ends
                    // the loop.
                    break;
                }
            } else {
                // Tag 0 marks the end of the input or of the current limit.
                break;
            }
        }
        return this;
    }

    /**
     * Builds a fresh message and merges the stream into it. The byte-array form reports malformed
     * data as InvalidProtocolBufferNanoException.
     */
    public static ProfileOriginSourceParam parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new ProfileOriginSourceParam().mergeFrom(input);
    }

    public static ProfileOriginSourceParam parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ProfileOriginSourceParam(), data);
    }
}
