/*
 * A nano protobuf message holding one participant's user id and role; the constructor starts it
 * empty through clear. writeTo emits the non-default fields in field order and then the inherited
 * output, while computeSerializedSize counts the same fields. mergeFrom reads tags until the input
 * ends, overwriting the fields it knows and skipping the rest.
 */
package com.kuaishou.protobuf.signal.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Entry type of UpdateParticipantList.participant: userId (field 1) and role (field 2). An empty
 * userId and a zero role are not written.
 */
public final class Participant extends
        MessageNano {

    /**
     * A shared zero-length array, created once under the library's lazy-init lock so that every
     * caller of emptyArray gets the same instance.
     */
    private static volatile Participant[] _emptyArray;
    public String userId;
    public int role;

    public Participant() {
        clear();
    }

    public static Participant[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                // This second check inside the lock is needed because another thread may have
                // created the array while this one waited.
                if (_emptyArray == null) {
                    _emptyArray = new Participant[0];
                }
            }
        }
        return _emptyArray;
    }

    public static Participant parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new Participant(), data);
    }

    public Participant clear() {
        userId = "";
        role = 0;
        // -1 marks the cached size stale, so the next size query recomputes it after the reset.
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        // Must skip exactly the fields writeTo skips, so the length prefix UpdateParticipantList
        // writes for this entry matches its bytes.
        int size = super.computeSerializedSize();
        if (!userId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, userId);
        }
        if (role != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, role);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        if (!userId.equals("")) {
            output.writeString(1, userId);
        }
        if (role != 0) {
            output.writeInt32(2, role);
        }
        super.writeTo(output);
    }

    @Override
    public Participant mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // readTag gives 0 at the end of the input, so the message as merged so far is
                // returned.
                case 0:
                    return this;
                default: {
                    // parseUnknownField skips the unknown field; when it returns false, parsing
                    // stops and the message is returned as it stands.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // Tag 10 is field 1, length-delimited; tag 16 is field 2 as a varint.
                case 10: {
                    userId = input.readString();
                    break;
                }
                case 16: {
                    role = input.readInt32();
                    break;
                }
            }
        }
    }

    /**
     * Reads from a stream positioned at this message; mergeFrom stops at tag 0, which is the end
     * of the buffer or of a pushed limit.
     */
    public static Participant parseFrom(CodedInputByteBufferNano input)
            throws IOException {
        return new Participant().mergeFrom(input);
    }
}
