/*
 * Protocol buffer message, built on the nano runtime, that carries a repeated Participant list as
 * field 1 and a string msg as field 2. The constructor calls clear(), so a new instance starts
 * with an empty array and an empty string rather than nulls. computeSerializedSize() and writeTo()
 * walk the same fields in the same order and skip null elements and an empty msg. mergeFrom()
 * reads tags until end of input and appends parsed participants to whatever the array already
 * holds.
 */
package com.kuaishou.protobuf.signal.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class UpdateParticipantList extends
        MessageNano {

    /**
     * Shared zero-length array, created once on first use; volatile so other threads see the array
     * once the double-checked lock in emptyArray() assigns it.
     */
    private static volatile UpdateParticipantList[] _emptyArray;
    public Participant[] participant;
    public String msg;

    public UpdateParticipantList() {
        clear();
    }

    public static UpdateParticipantList[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new UpdateParticipantList[0];
                }
            }
        }
        return _emptyArray;
    }

    public static UpdateParticipantList parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new UpdateParticipantList(), data);
    }

    /**
     * Resets to defaults: an empty participant array rather than null and an empty msg, both of
     * which the serializers treat as absent; setting cachedSize to -1 drops any size cached by the
     * base class.
     */
    public UpdateParticipantList clear() {
        participant = Participant.emptyArray();
        msg = "";
        cachedSize = -1;
        return this;
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Each non-null participant adds its own tag, length prefix and body; null slots are
        // skipped, so they disappear on a round trip.
        if (participant != null && participant.length > 0) {
            for (int i = 0; i < participant.length; i++) {
                Participant element = participant[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
            }
        }
        // msg is compared with equals, so it must not be null when the message is sized or
        // written.
        if (!msg.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, msg);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        if (participant != null && participant.length > 0) {
            for (int i = 0; i < participant.length; i++) {
                Participant element = participant[i];
                if (element != null) {
                    output.writeMessage(1, element);
                }
            }
        }
        if (!msg.equals("")) {
            output.writeString(2, msg);
        }
        super.writeTo(output);
    }

    @Override
    public UpdateParticipantList mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // Tag 10 is field 1 with length-delimited wire type ((1 << 3) | 2). The run of
                // consecutive participant records is counted first so the array grows once, new
                // entries go after any already parsed, and readTag() after each element but the
                // last consumes the next record's tag, leaving the final one for the outer loop.
                case 10: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    int i = participant == null ? 0 : participant.length;
                    Participant[] newArray = new Participant[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(participant, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new Participant();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = new Participant();
                    input.readMessage(newArray[i]);
                    participant = newArray;
                    break;
                }
                // Tag 18 is field 2 ((2 << 3) | 2); a later msg record replaces an earlier one.
                case 18: {
                    msg = input.readString();
                    break;
                }
            }
        }
    }

    public static UpdateParticipantList parseFrom(CodedInputByteBufferNano input)
            throws IOException {
        return new UpdateParticipantList().mergeFrom(input);
    }
}
