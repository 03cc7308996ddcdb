/*
 * Encodes and decodes a protobuf-nano message with two booleans (fields 1 and 2), the string prsid
 * (field 3) and an enum-like int32 userRecoPortal (field 4). A false flag, an empty string or a
 * zero portal is neither counted nor written, so computeSerializedSize and writeTo must keep the
 * same conditions. mergeFrom overwrites fields as their tags arrive and ignores portal values
 * outside the accepted range.
 */
package com.kuaishou.proto.ds.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RecoListParams extends MessageNano {
    private static volatile RecoListParams[] _emptyArray;
    public boolean isManualRefresh;
    public boolean isMorePage;
    public String prsid;
    public int userRecoPortal;

    public static RecoListParams[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new RecoListParams[0];
                }
            }
        }
        return _emptyArray;
    }

    public RecoListParams() {
        clear();
    }

    /**
     * The defaults set here are exactly the values left out of serialization. Setting cachedSize
     * to -1 forces recomputation.
     */
    public RecoListParams clear() {
        this.isMorePage = false;
        this.isManualRefresh = false;
        this.prsid = "";
        this.userRecoPortal = 0;
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int computeSerializedSize = super.computeSerializedSize();
        // A true flag costs two bytes: a one-byte tag and one value byte.
        boolean flag = this.isMorePage;
        if (flag) {
            computeSerializedSize += CodedOutputByteBufferNano.computeBoolSize(1, flag);
        }
        flag = this.isManualRefresh;
        if (flag) {
            computeSerializedSize += CodedOutputByteBufferNano.computeBoolSize(2, flag);
        }
        // prsid must be non-null here, since equals is called on it.
        if (!this.prsid.equals("")) {
            computeSerializedSize += CodedOutputByteBufferNano.computeStringSize(3, this.prsid);
        }
        int userRecoPortal = this.userRecoPortal;
        return userRecoPortal != 0 ? computeSerializedSize + CodedOutputByteBufferNano.computeInt32Size(4, userRecoPortal) : computeSerializedSize;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        boolean flag = this.isMorePage;
        if (flag) {
            output.writeBool(1, flag);
        }
        flag = this.isManualRefresh;
        if (flag) {
            output.writeBool(2, flag);
        }
        if (!this.prsid.equals("")) {
            output.writeString(3, this.prsid);
        }
        int userRecoPortal = this.userRecoPortal;
        if (userRecoPortal != 0) {
            output.writeInt32(4, userRecoPortal);
        }
        super.writeTo(output);
    }

    public RecoListParams mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag != 0) {
                if (tag == 8) {
                    // Tag 8 is field 1 and tag 16 is field 2, both varints; a later occurrence
                    // overwrites an earlier one.
                    this.isMorePage = input.readBool();
                } else if (tag == 16) {
                    this.isManualRefresh = input.readBool();
                } else if (tag == 26) {
                    this.prsid = input.readString();
                } else if (tag == 32) {
                    int value = input.readInt32();
                    // Tag 32 is field 4 as a varint. Only values 0 to 24 replace userRecoPortal;
                    // any other value is consumed and dropped. Example: reading 25 leaves the
                    // field at its previous value.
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
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                            this.userRecoPortal = value;
                            break;
                        default:
                            break;
                    }
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    // Unknown fields are skipped. A false result from parseUnknownField, as at an
                    // end-group tag, stops reading.
                    break;
                }
            } else {
                break;
            }
        }
        return this;
    }

    /**
     * Both parseFrom forms start from a cleared instance, so absent fields come back as their
     * defaults.
     */
    public static RecoListParams parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new RecoListParams().mergeFrom(input);
    }

    public static RecoListParams parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new RecoListParams(), data);
    }
}
