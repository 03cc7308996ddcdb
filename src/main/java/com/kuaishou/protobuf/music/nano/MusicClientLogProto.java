/*
 * Defines nano protobuf messages for music client logging, with hand-written encode and decode
 * logic. MusicClientLog holds at most one of four sub-logs plus a business type. Two of the
 * sub-logs are MusicRealShowLog values (a session and a repeated list of identities) and two are
 * MusicActionLog values (a session, an action type and one identity). MusicIdentityClient carries
 * the music type, a numeric id and a string id. In every message, writeTo and
 * computeSerializedSize test the same fields with the same skip-if-default checks in the same
 * order. Each mergeFrom dispatches on raw wire tags, skips unknown fields and drops enum values it
 * does not list.
 */
package com.kuaishou.protobuf.music.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Serves only as a namespace for the nested message classes and the int-constant annotation types
 * below.
 */
public interface MusicClientLogProto {

    /**
     * Holds at most one of four sub-logs, chosen through logCase_, next to a plain businessType
     * field.
     */
    public final static class MusicClientLog extends
            MessageNano {

        // field numbers
        public final static int SEARCH_REAL_SHOW_FIELD_NUMBER = 1;
        /**
         * These numbers are both the values stored in logCase_ and the wire field numbers. With
         * wire type 2 (length-delimited) they give the parse tags 10, 18, 26 and 34; for example
         * 2<<3|2 = 18.
         */
        public final static int SEARCH_ACTION_FIELD_NUMBER = 2;
        public final static int RECO_REAL_SHOW_FIELD_NUMBER = 3;
        public final static int RECO_ACTION_FIELD_NUMBER = 4;

        /**
         * A single zero-length array shared by all callers, so empty repeated fields need no new
         * allocation. volatile is required for the double-checked locking below to publish the
         * array correctly.
         */
        private static volatile MusicClientLog[] _emptyArray;

        public static MusicClientLog[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                // The outer null check keeps the lock off the common path. The second check inside
                // the lock stops two racing threads from each creating an array.
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new MusicClientLog[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * 0 means no sub-log is set; otherwise log_ holds an object of the type that matches
         * logCase_. Every setter, clearLog and mergeFrom update the two together so the casts
         * below stay valid.
         */
        private int logCase_ = 0;
        private java.lang.Object log_;
        /**
         * Holds a BusinessType value. Because 0 is never serialized, CLOUD and "unset" look the
         * same on the wire.
         */
        public int businessType;

        public int getLogCase() {
            return this.logCase_;
        }

        public MusicClientLog() {
            clear();
        }

        /**
         * After this call every hasX returns false and every getX returns null.
         */
        public MusicClientLog clearLog() {
            logCase_ = 0;
            log_ = null;
            return this;
        }

        public boolean hasSearchRealShow() {
            return logCase_ == SEARCH_REAL_SHOW_FIELD_NUMBER;
        }

        /**
         * Returns null, not an empty instance, when no sub-log or a different sub-log is set.
         */
        public MusicRealShowLog getSearchRealShow() {
            if (logCase_ == SEARCH_REAL_SHOW_FIELD_NUMBER) {
                return (MusicRealShowLog) log_;
            }
            return null;
        }

        /**
         * Rejecting null keeps log_ non-null whenever logCase_ is nonzero. Setting this variant
         * discards whichever variant was set before.
         */
        public MusicClientLog setSearchRealShow(MusicRealShowLog value) {
            if (value == null) {
                throw new NullPointerException();
            }
            logCase_ = SEARCH_REAL_SHOW_FIELD_NUMBER;
            log_ = value;
            return this;
        }

        public boolean hasSearchAction() {
            return logCase_ == SEARCH_ACTION_FIELD_NUMBER;
        }

        public MusicActionLog getSearchAction() {
            if (logCase_ == SEARCH_ACTION_FIELD_NUMBER) {
                return (MusicActionLog) log_;
            }
            return null;
        }

        public MusicClientLog setSearchAction(MusicActionLog value) {
            if (value == null) {
                throw new NullPointerException();
            }
            logCase_ = SEARCH_ACTION_FIELD_NUMBER;
            log_ = value;
            return this;
        }

        public boolean hasRecoRealShow() {
            return logCase_ == RECO_REAL_SHOW_FIELD_NUMBER;
        }

        public MusicRealShowLog getRecoRealShow() {
            if (logCase_ == RECO_REAL_SHOW_FIELD_NUMBER) {
                return (MusicRealShowLog) log_;
            }
            return null;
        }

        /**
         * SearchRealShow and RecoRealShow share the MusicRealShowLog type, so only logCase_ tells
         * them apart; the cast in each getter depends on that check.
         */
        public MusicClientLog setRecoRealShow(MusicRealShowLog value) {
            if (value == null) {
                throw new NullPointerException();
            }
            logCase_ = RECO_REAL_SHOW_FIELD_NUMBER;
            log_ = value;
            return this;
        }

        public boolean hasRecoAction() {
            return logCase_ == RECO_ACTION_FIELD_NUMBER;
        }

        public MusicActionLog getRecoAction() {
            if (logCase_ == RECO_ACTION_FIELD_NUMBER) {
                return (MusicActionLog)log_;
            }
            return null;
        }

        public MusicClientLog setRecoAction(MusicActionLog value) {
            if (value == null) {
                throw new NullPointerException();
            }
            logCase_ = RECO_ACTION_FIELD_NUMBER;
            log_ = value;
            return this;
        }

        /**
         * The constructor calls this method, so a new instance and a cleared one start in the same
         * state.
         */
        public MusicClientLog clear() {
            businessType = 0;
            clearLog();
            // Marks the cached serialized size as not computed, so it is recomputed after the
            // fields change.
            cachedSize = -1;
            return this;
        }

        /**
         * At most one of the four sub-log branches can match, because logCase_ holds a single
         * value. Fields are written in field-number order, with businessType last as field 5.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (logCase_ == SEARCH_REAL_SHOW_FIELD_NUMBER) {
                output.writeMessage(SEARCH_REAL_SHOW_FIELD_NUMBER, (MusicRealShowLog) log_);
            }
            if (logCase_ == SEARCH_ACTION_FIELD_NUMBER) {
                output.writeMessage(SEARCH_ACTION_FIELD_NUMBER, (MusicActionLog) log_);
            }
            if (logCase_ == RECO_REAL_SHOW_FIELD_NUMBER) {
                output.writeMessage(RECO_REAL_SHOW_FIELD_NUMBER, (MusicRealShowLog) log_);
            }
            if (logCase_ == RECO_ACTION_FIELD_NUMBER) {
                output.writeMessage(RECO_ACTION_FIELD_NUMBER, (MusicActionLog) log_);
            }
            if (this.businessType != 0) {
                // Field number 5 is written as a literal here, and mergeFrom reads it as tag 40
                // (5<<3|0, varint).
                output.writeInt32(5, this.businessType);
            }
            super.writeTo(output);
        }

        /**
         * Must match writeTo branch for branch. An enclosing message writes this size as the
         * length prefix, so any mismatch would misframe the bytes that follow.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (logCase_ == SEARCH_REAL_SHOW_FIELD_NUMBER) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(SEARCH_REAL_SHOW_FIELD_NUMBER, (MusicRealShowLog) log_);
            }
            if (logCase_ == SEARCH_ACTION_FIELD_NUMBER) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(SEARCH_ACTION_FIELD_NUMBER, (MusicActionLog) log_);
            }
            if (logCase_ == RECO_REAL_SHOW_FIELD_NUMBER) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(RECO_REAL_SHOW_FIELD_NUMBER, (MusicRealShowLog) log_);
            }
            if (logCase_ == RECO_ACTION_FIELD_NUMBER) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(RECO_ACTION_FIELD_NUMBER, (MusicActionLog) log_);
            }
            if (this.businessType != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(5, this.businessType);
            }
            return size;
        }

        /**
         * Reads tags until readTag returns 0 at end of input, or until parseUnknownField returns
         * false on an end-group tag. Fields are merged into the current state rather than
         * replacing the whole message.
         */
        @Override
        public MusicClientLog mergeFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            break;
                        } else {
                            return this;
                        }
                    }

                    case 10: {
                        // When the same variant is already set, the incoming record merges into
                        // the existing sub-message, so two tag-10 records combine their fields. A
                        // different variant is replaced: tag 10 followed by tag 18 leaves only the
                        // search action set.
                        if (logCase_ != SEARCH_REAL_SHOW_FIELD_NUMBER) {
                            log_ = new MusicRealShowLog();
                        }
                        input.readMessage((MessageNano) log_);
                        logCase_ = SEARCH_REAL_SHOW_FIELD_NUMBER;
                        break;
                    }
                    case 18: {
                        if (logCase_ != SEARCH_ACTION_FIELD_NUMBER) {
                            log_ = new MusicActionLog();
                        }
                        input.readMessage((MessageNano) log_);
                        logCase_ = SEARCH_ACTION_FIELD_NUMBER;
                        break;
                    }
                    case 26: {
                        if (logCase_ != RECO_REAL_SHOW_FIELD_NUMBER) {
                            log_ = new MusicRealShowLog();
                        }
                        input.readMessage((MessageNano) log_);
                        logCase_ = RECO_REAL_SHOW_FIELD_NUMBER;
                        break;
                    }
                    case 34: {
                        if (logCase_ != RECO_ACTION_FIELD_NUMBER) {
                            log_ = new MusicActionLog();
                        }
                        input.readMessage((MessageNano) log_);
                        logCase_ = RECO_ACTION_FIELD_NUMBER;
                        break;
                    }
                    // Only 0, 1 and 2 are accepted. Any other value, for example 7, is consumed
                    // from the input but leaves businessType unchanged.
                    case 40: {
                        int value = input.readInt32();
                        switch (value) {
                            case BusinessType.CLOUD:
                            case BusinessType.KARAOKE:
                            case BusinessType.PLAY_SCRIPT: {
                                this.businessType = value;
                            }
                        }
                        break;
                    }
                }
            }
        }

        /**
         * Decodes a whole byte array into a fresh instance; malformed data surfaces as
         * InvalidProtocolBufferNanoException.
         */
        public static MusicClientLog parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new MusicClientLog(), data);
        }

        /**
         * Reads from the stream's current position until the end of its input or an end-group tag.
         */
        public static MusicClientLog parseFrom(CodedInputByteBufferNano input)
                throws IOException {
            return new MusicClientLog().mergeFrom(input);
        }

    }

    /**
     * Holds a session string and a repeated list of identities; it is used for both the search and
     * reco real-show variants.
     */
    public final static class MusicRealShowLog extends
            MessageNano {

        private static volatile MusicRealShowLog[] _emptyArray;

        public static MusicRealShowLog[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new MusicRealShowLog[0];
                    }
                }
            }
            return _emptyArray;
        }

        public String sessionId;
        /**
         * clear sets this to the shared empty array rather than null, so a freshly built instance
         * reports length 0.
         */
        public MusicIdentityClient[] musicId;

        public MusicRealShowLog() {
            clear();
        }

        public MusicRealShowLog clear() {
            sessionId = "";
            musicId = MusicIdentityClient.emptyArray();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // A sessionId left at its cleared value is omitted, so a decoded copy gets the same
            // value back from clear.
            if (!this.sessionId.equals("")) {
                output.writeString(1, this.sessionId);
            }
            // Each non-null element becomes its own field-2 record. Null entries are skipped, so
            // the decoded array can be shorter than the encoded one.
            if (this.musicId != null && this.musicId.length > 0) {
                for (int i = 0; i < this.musicId.length; i++) {
                    MusicIdentityClient element = this.musicId[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.sessionId.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.sessionId);
            }
            if (this.musicId != null && this.musicId.length > 0) {
                for (int i = 0; i < this.musicId.length; i++) {
                    MusicIdentityClient element = this.musicId[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano
                                .computeMessageSize(2, element);
                    }
                }
            }
            return size;
        }

        @Override
        public MusicRealShowLog mergeFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            break;
                        } else {
                            return this;
                        }
                    }

                    case 10: {
                        sessionId = input.readString();
                        break;
                    }
                    // getRepeatedFieldArrayLength counts this record plus the tag-18 records that
                    // directly follow it, then restores the read position. For example, with 2
                    // existing elements and 3 consecutive records, newArray has length 5, indices
                    // 0 and 1 are copied, and 2 to 4 are read.
                    case 18: {
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 18);
                        int i = musicId == null ? 0 : musicId.length;
                        MusicIdentityClient[] newArray = new MusicIdentityClient[i
                                + arrayLength];
                        if (i != 0) {
                            java.lang.System.arraycopy(musicId, 0, newArray, 0, i);
                        }
                        // Each element except the last reads its message and then consumes the
                        // following tag-18 tag that was already counted.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new MusicIdentityClient();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last element is read without consuming the next tag, so the outer
                        // loop's readTag sees whatever field comes next.
                        newArray[i] = new MusicIdentityClient();
                        input.readMessage(newArray[i]);
                        musicId = newArray;
                        break;
                    }
                }
            }
        }

        public static MusicRealShowLog parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new MusicRealShowLog(), data);
        }

        public static MusicRealShowLog parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return new MusicRealShowLog().mergeFrom(input);
        }
    }

    /**
     * Holds one action record: a session, an action type and an optional single identity.
     */
    public final static class MusicActionLog extends
            MessageNano {

        private static volatile MusicActionLog[] _emptyArray;

        public static MusicActionLog[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new MusicActionLog[0];
                    }
                }
            }
            return _emptyArray;
        }

        public String sessionId;
        public int actionType;
        /**
         * null means the identity is absent, and writeTo skips it. mergeFrom creates the object on
         * demand.
         */
        public MusicIdentityClient musicId;

        public MusicActionLog() {
            clear();
        }

        /**
         * musicId returns to null instead of an empty instance, so hasX-style checks rely on the
         * null test.
         */
        public MusicActionLog clear() {
            sessionId = "";
            actionType = 0;
            musicId = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (!this.sessionId.equals("")) {
                output.writeString(1, this.sessionId);
            }
            // An actionType of 0 (MUSIC_ACTION_TYPE_UNKNOWN) is never written and reads back as
            // the cleared default.
            if (this.actionType != 0) {
                output.writeInt32(2, this.actionType);
            }
            if (this.musicId != null) {
                output.writeMessage(3, this.musicId);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.sessionId.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(1, this.sessionId);
            }
            if (this.actionType != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(2, this.actionType);
            }
            if (this.musicId != null) {
                size += CodedOutputByteBufferNano
                        .computeMessageSize(3, this.musicId);
            }
            return size;
        }

        @Override
        public MusicActionLog mergeFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            break;
                        } else {
                            return this;
                        }
                    }

                    case 10: {
                        sessionId = input.readString();
                        break;
                    }
                    // Tag 16 is field 2 as a varint (2<<3|0). Only 0 to 4 are stored; other values
                    // are read and dropped.
                    case 16: {
                        int value = input.readInt32();
                        switch (value) {
                            case MusicActionType.COLLECT:
                            case MusicActionType.CLICK_TAG:
                            case MusicActionType.CONFIRM:
                            case MusicActionType.CLICK:
                            case MusicActionType.MUSIC_ACTION_TYPE_UNKNOWN: {
                                actionType = value;
                                break;
                            }
                        }
                        break;
                    }
                    // Repeated field-3 records merge into the same identity instance instead of
                    // replacing it.
                    case 26: {
                        if (musicId == null) {
                            musicId = new MusicIdentityClient();
                        }
                        input.readMessage(musicId);
                        break;
                    }
                }
            }
        }

        public static MusicActionLog parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new MusicActionLog(), data);
        }

        public static MusicActionLog parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return new MusicActionLog().mergeFrom(input);
        }
    }

    /**
     * Identifies one piece of music by a MusicType value, a numeric id and a string id.
     */
    public final static class MusicIdentityClient extends
            MessageNano {

        private static volatile MusicIdentityClient[] _emptyArray;

        public static MusicIdentityClient[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new MusicIdentityClient[0];
                    }
                }
            }
            return _emptyArray;
        }

        public int type;
        /**
         * Written and read as uint64, so a negative long is treated as its unsigned 64-bit value
         * on the wire.
         */
        public long id;
        public String eId;

        public MusicIdentityClient() {
            clear();
        }

        public MusicIdentityClient clear() {
            type = 0;
            id = 0L;
            eId = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // Each field is written only when it differs from the value clear assigns.
            if (this.type != 0) {
                output.writeInt32(1, this.type);
            }
            if (this.id != 0L) {
                output.writeUInt64(2, this.id);
            }
            if (!this.eId.equals("")) {
                output.writeString(3, this.eId);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.type != 0) {
                size += CodedOutputByteBufferNano
                        .computeInt32Size(1, this.type);
            }
            if (this.id != 0L) {
                size += CodedOutputByteBufferNano
                        .computeUInt64Size(2, this.id);
            }
            if (!this.eId.equals("")) {
                size += CodedOutputByteBufferNano
                        .computeStringSize(3, this.eId);
            }
            return size;
        }

        @Override
        public MusicIdentityClient mergeFrom(CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            break;
                        } else {
                            return this;
                        }
                    }

                    // Tag 8 is field 1 as a varint. Only MusicType values 0 to 10 are stored; for
                    // example 11 is consumed and type keeps its previous value.
                    case 8: {
                        int value = input.readInt32();
                        switch (value) {
                            case MusicProto.MusicType.UNKNOWN_TYPE:
                            case MusicProto.MusicType.KUWO:
                            case MusicProto.MusicType.KARA:
                            case MusicProto.MusicType.LIP:
                            case MusicProto.MusicType.BGM_LOCAL:
                            case MusicProto.MusicType.BAIDU:
                            case MusicProto.MusicType.DEVICE_LOCAL:
                            case MusicProto.MusicType.ORIGINAL:
                            case MusicProto.MusicType.COVER:
                            case MusicProto.MusicType.PHOTO_SOUND_TRACK:
                            case MusicProto.MusicType.OVERSEA_UGS: {
                                type = value;
                            }
                            break;
                        }
                        break;
                    }
                    // Tag 16 is field 2 as a varint, read back as the same unsigned value that
                    // writeTo produced.
                    case 16: {
                        id = input.readUInt64();
                        break;
                    }
                    case 26: {
                        eId = input.readString();
                        break;
                    }
                }
            }
        }

        public static MusicIdentityClient parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new MusicIdentityClient(), data);
        }

        public static MusicIdentityClient parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return new MusicIdentityClient().mergeFrom(input);
        }

    }

    /**
     * SOURCE retention means the annotation is discarded at compile time. Its members are
     * compile-time int constants, which lets the switch in MusicClientLog.mergeFrom use them as
     * case labels.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface BusinessType {
        int CLOUD      = 0; // 默认类型
        int KARAOKE    = 1;
        int PLAY_SCRIPT= 2; // 剧本App
    }

    /**
     * mergeFrom in MusicActionLog lists every constant here as a case label, so any value added
     * here must also be added there or it will be dropped on decode.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface MusicActionType {
        int MUSIC_ACTION_TYPE_UNKNOWN = 0;
        int CLICK = 1;
        int CONFIRM = 2;
        int CLICK_TAG = 3; //点击任何TAG
        int COLLECT = 4; // 收藏
    }

}
