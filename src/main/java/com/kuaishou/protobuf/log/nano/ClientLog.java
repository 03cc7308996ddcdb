/*
 * Defines the nano protocol buffer messages for a batch of logged events. ReportEvent carries
 * thirteen fields: varints, strings, three nested messages and a repeated Experiment list.
 * BatchReportEvent holds a repeated list of ReportEvent. A batch is sized by summing
 * computeMessageSize for each event, which in turn sizes the nested messages, and writeTo() walks
 * the same tree. mergeFrom() dispatches on tags, creates nested messages on first sight and merges
 * into them afterwards, and appends repeated elements to what the arrays already hold.
 */
package com.kuaishou.protobuf.log.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The envelope of the client log: each logged event with the common params, and the batch that
 * one upload to the log service carries.
 */
public interface ClientLog {

    /**
     * One logged event with the common params: the device and app (commonPackage, field 3),
     * the business ones (sdkName, subBiz, container, h5ExtraAttr, realtime) and the A/B test settings
     * (experiment, field 13). Exactly one of
     * eventPackage (field 4) and statPackage (field 5) is set.
     */
    public static final class ReportEvent extends
            MessageNano {

        private static volatile ReportEvent[] _emptyArray;
        /**
         * Unsigned 64-bit on the wire. A negative long is written as a 10-byte varint, and
         * readUInt64 returns the same bits, so no value is lost.
         */
        public long clientTimestamp;
        public String sessionId;
        public ClientCommon.CommonPackage commonPackage;
        public com.kuaishou.protobuf.client.event.nano.ClientEvent.EventPackage eventPackage;
        public com.kuaishou.protobuf.log.stat.nano.ClientStat.StatPackage statPackage;
        /**
         * Follows the same unsigned varint rules as clientTimestamp. Zero counts as unset and is
         * not written.
         */
        public long clientIncrementId;
        public String eventId;
        public String sdkName;
        public String subBiz;
        public String container;
        public String h5ExtraAttr;
        public boolean realtime;
        /**
         * Never null after clear(), which installs the shared empty array. writeTo and
         * computeSerializedSize still check for null and skip null elements, so a null slot drops
         * out of the output.
         */
        public ClientBase.Experiment[] experiment;

        /**
         * Calls clear() so every string is empty, not null, before writeTo or
         * computeSerializedSize call equals on it.
         */
        public ReportEvent() {
            clear();
        }

        public static ReportEvent[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new ReportEvent[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static ReportEvent parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            // Whole-array parse into a fresh event. Malformed bytes surface as
            // InvalidProtocolBufferNanoException.
            return MessageNano.mergeFrom(new ReportEvent(), data);
        }

        public static ReportEvent parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new ReportEvent().mergeFrom(input);
        }

        public ReportEvent clear() {
            clientTimestamp = 0L;
            sessionId = "";
            commonPackage = null;
            eventPackage = null;
            statPackage = null;
            clientIncrementId = 0L;
            eventId = "";
            sdkName = "";
            subBiz = "";
            container = "";
            h5ExtraAttr = "";
            realtime = false;
            // Shares Experiment's single empty array. mergeFrom replaces the array instead of
            // writing into it, so the shared instance is never modified.
            experiment = ClientBase.Experiment.emptyArray();
            cachedSize = -1;
            return this;
        }

        /**
         * Fields go out in field-number order 1 to 13. Each experiment element becomes its own
         * tag-106 record, so a parser sees them as one consecutive run of that tag.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (this.clientTimestamp != 0L) {
                output.writeUInt64(1, this.clientTimestamp);
            }
            if (!this.sessionId.equals("")) {
                output.writeString(2, this.sessionId);
            }
            if (this.commonPackage != null) {
                output.writeMessage(3, this.commonPackage);
            }
            if (this.eventPackage != null) {
                output.writeMessage(4, this.eventPackage);
            }
            if (this.statPackage != null) {
                output.writeMessage(5, this.statPackage);
            }
            if (this.clientIncrementId != 0L) {
                output.writeUInt64(6, this.clientIncrementId);
            }
            if (!this.eventId.equals("")) {
                output.writeString(7, this.eventId);
            }
            if (!this.sdkName.equals("")) {
                output.writeString(8, this.sdkName);
            }
            if (!this.subBiz.equals("")) {
                output.writeString(9, this.subBiz);
            }
            if (!this.container.equals("")) {
                output.writeString(10, this.container);
            }
            if (!this.h5ExtraAttr.equals("")) {
                output.writeString(11, this.h5ExtraAttr);
            }
            // Tag 96 is 12 << 3 | 0. When true, the field costs 2 bytes: the tag and a 1-byte
            // value.
            if (this.realtime) {
                output.writeBool(12, this.realtime);
            }
            if (this.experiment != null && this.experiment.length > 0) {
                for (int i = 0; i < this.experiment.length; i++) {
                    ClientBase.Experiment element = this.experiment[i];
                    if (element != null) {
                        output.writeMessage(13, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Example: clientTimestamp 300 is a 2-byte varint, so computeUInt64Size(1, 300) = 3.
            // Field numbers up to 15 keep every tag in this message to 1 byte.
            if (this.clientTimestamp != 0L) {
                size += CodedOutputByteBufferNano
                    .computeUInt64Size(1, this.clientTimestamp);
            }
            if (!this.sessionId.equals("")) {
                size += CodedOutputByteBufferNano
                    .computeStringSize(2, this.sessionId);
            }
            if (this.commonPackage != null) {
                size += CodedOutputByteBufferNano
                    .computeMessageSize(3, this.commonPackage);
            }
            if (this.eventPackage != null) {
                size += CodedOutputByteBufferNano
                    .computeMessageSize(4, this.eventPackage);
            }
            if (this.statPackage != null) {
                size += CodedOutputByteBufferNano
                    .computeMessageSize(5, this.statPackage);
            }
            if (this.clientIncrementId != 0L) {
                size += CodedOutputByteBufferNano
                    .computeUInt64Size(6, this.clientIncrementId);
            }
            if (!this.eventId.equals("")) {
                size += CodedOutputByteBufferNano
                    .computeStringSize(7, this.eventId);
            }
            if (!this.sdkName.equals("")) {
                size += CodedOutputByteBufferNano
                    .computeStringSize(8, this.sdkName);
            }
            if (!this.subBiz.equals("")) {
                size += CodedOutputByteBufferNano
                    .computeStringSize(9, this.subBiz);
            }
            if (!this.container.equals("")) {
                size += CodedOutputByteBufferNano
                    .computeStringSize(10, this.container);
            }
            if (!this.h5ExtraAttr.equals("")) {
                size += CodedOutputByteBufferNano
                    .computeStringSize(11, this.h5ExtraAttr);
            }
            if (this.realtime) {
                size += CodedOutputByteBufferNano
                    .computeBoolSize(12, this.realtime);
            }
            // Each non-null element adds computeMessageSize(13, element): 1 tag byte, the length
            // varint and the element's own size. n elements therefore cost at least 2n bytes.
            if (this.experiment != null && this.experiment.length > 0) {
                for (int i = 0; i < this.experiment.length; i++) {
                    ClientBase.Experiment element = this.experiment[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(13, element);
                    }
                }
            }
            return size;
        }

        @Override
        public ReportEvent mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        // readTag() returns 0 at the end of the input or of the enclosing length
                        // limit. For an event read through BatchReportEvent, that is the end of
                        // this event's bytes.
                        return this;
                    case 8: {
                        // Scalar tags overwrite, so a duplicated field keeps its last value.
                        this.clientTimestamp = input.readUInt64();
                        break;
                    }
                    case 18: {
                        this.sessionId = input.readString();
                        break;
                    }
                    case 26: {
                        // Created only when field 3 is first seen. An event without field 3 keeps
                        // commonPackage null and writes none back, and a second occurrence merges
                        // into the first.
                        if (this.commonPackage == null) {
                            this.commonPackage = new ClientCommon.CommonPackage();
                        }
                        input.readMessage(this.commonPackage);
                        break;
                    }
                    case 34: {
                        if (this.eventPackage == null) {
                            this.eventPackage = new com.kuaishou.protobuf.client.event.nano.ClientEvent.EventPackage();
                        }
                        input.readMessage(this.eventPackage);
                        break;
                    }
                    case 42: {
                        // mergeFrom accepts field 4 and field 5 in the same event and fills both.
                        // Nothing here picks one over the other.
                        if (this.statPackage == null) {
                            this.statPackage = new com.kuaishou.protobuf.log.stat.nano.ClientStat.StatPackage();
                        }
                        input.readMessage(this.statPackage);
                        break;
                    }
                    case 48: {
                        this.clientIncrementId = input.readUInt64();
                        break;
                    }
                    case 58: {
                        this.eventId = input.readString();
                        break;
                    }
                    case 66: {
                        this.sdkName = input.readString();
                        break;
                    }
                    case 74: {
                        this.subBiz = input.readString();
                        break;
                    }
                    case 82: {
                        this.container = input.readString();
                        break;
                    }
                    case 90: {
                        this.h5ExtraAttr = input.readString();
                        break;
                    }
                    case 96: {
                        this.realtime = input.readBool();
                        break;
                    }
                    case 106: {
                        // getRepeatedFieldArrayLength counts this record and any tag-106 records
                        // directly after it, then rewinds, so the array grows once per run instead
                        // of once per element.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 106);
                        // Appends to what is already there: a second run, or a merge into an
                        // existing event, keeps the earlier elements before the new ones.
                        int i = this.experiment == null ? 0 : this.experiment.length;
                        ClientBase.Experiment[] newArray = new ClientBase.Experiment[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.experiment, 0, newArray, 0, i);
                        }
                        // Each readTag() here consumes the tag 106 that the count promised comes
                        // next. Example: 2 existing elements and a run of 3 give length 5; indexes
                        // 2 and 3 are filled in the loop and index 4 after it.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ClientBase.Experiment();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // the last one has no tag after it
                        newArray[i] = new ClientBase.Experiment();
                        input.readMessage(newArray[i]);
                        // Assigned only after all reads succeed, so a read that throws leaves
                        // experiment as it was.
                        this.experiment = newArray;
                        break;
                    }
                    default: {
                        // Unknown tags are skipped without being stored. false, returned only for
                        // an end-group tag, stops parsing this event.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * What one upload carries: the kept events in the order they were logged (field 1).
     */
    public static final class BatchReportEvent extends
            MessageNano {

        private static volatile BatchReportEvent[] _emptyArray;
        /**
         * Events in wire order. clear() installs ReportEvent's shared empty array, and parsing
         * replaces it with a new array rather than filling it.
         */
        public ReportEvent[] event;

        public BatchReportEvent() {
            clear();
        }

        public static BatchReportEvent[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new BatchReportEvent[0];
                    }
                }
            }
            return _emptyArray;
        }

        public static BatchReportEvent parseFrom(byte[] data)
                throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new BatchReportEvent(), data);
        }

        public static BatchReportEvent parseFrom(
                CodedInputByteBufferNano input)
                throws IOException {
            return new BatchReportEvent().mergeFrom(input);
        }

        public BatchReportEvent clear() {
            event = ReportEvent.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Each non-null event is one tag-10 record with its own length prefix, so the receiver
            // can split the batch without a separate count field. Null slots are left out and do
            // not appear when the batch is read back.
            if (this.event != null && this.event.length > 0) {
                for (int i = 0; i < this.event.length; i++) {
                    ReportEvent element = this.event[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Example: an event holding only sessionId "ab" has an own size of 4 (tag 18, length
            // 2, two bytes), so the batch adds computeMessageSize(1, event) = 1 + 1 + 4 = 6.
            if (this.event != null && this.event.length > 0) {
                for (int i = 0; i < this.event.length; i++) {
                    ReportEvent element = this.event[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(1, element);
                    }
                }
            }
            return size;
        }

        @Override
        public BatchReportEvent mergeFrom(
                CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // Same run-counting as ReportEvent's experiment case, with tag 10 in place
                        // of 106.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        // Merging a second batch, or a second run of tag 10 in the same bytes,
                        // appends after the events already held.
                        int i = this.event == null ? 0 : this.event.length;
                        ReportEvent[] newArray = new ReportEvent[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.event, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new ReportEvent();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // the last one has no tag after it
                        newArray[i] = new ReportEvent();
                        // Each event is parsed under its own length limit through readMessage, so
                        // its tag-0 exit ends only that event, not the batch.
                        input.readMessage(newArray[i]);
                        this.event = newArray;
                        break;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }
    }
}
