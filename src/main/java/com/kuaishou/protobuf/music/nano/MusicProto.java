/*
 * Defines the MusicType int constants and the MusicIdentity message, which pairs a type with a
 * numeric id. MusicIdentity follows the same rules as the other identity message: a field is
 * written only when non-zero, the id is encoded as uint64, and unlisted type values are dropped on
 * decode.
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

public interface MusicProto {

    /**
     * These are compile-time int constants, so both identity parsers can use them as case labels.
     * A new value must be added to those switches, or decoding will discard it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface MusicType {
        int UNKNOWN_TYPE     = 0;
        int KUWO             = 1;
        int KARA             = 2;
        int LIP              = 3; /// 口型数据
        int BGM_LOCAL        = 4;
        int BAIDU            = 5;
        int DEVICE_LOCAL     = 6;
        int ORIGINAL         = 7;
        int COVER            = 8;
        int PHOTO_SOUND_TRACK= 9;
        int OVERSEA_UGS      = 10; /// 海外UGS音乐
    }

    /**
     * Carries only a type and an id; cleared fields are omitted on the wire.
     */
    public final static class MusicIdentity extends
            MessageNano {

        private static volatile MusicIdentity[] _emptyArray;

        public static MusicIdentity[] emptyArray() {
            // Lazily initializes the empty array
            if (_emptyArray == null) {
                synchronized (
                        InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new MusicIdentity[0];
                    }
                }
            }
            return _emptyArray;
        }

        public int type;
        public long id;

        public MusicIdentity() {
            clear();
        }

        public MusicIdentity clear() {
            type = 0;
            id = 0L;
            cachedSize = -1;
            return this;
        }

        /**
         * Field 1 is written before field 2. A message with both fields at 0 encodes to no bytes
         * beyond what the base class writes.
         */
        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.type != 0) {
                output.writeInt32(1, this.type);
            }
            if (this.id != 0L) {
                output.writeUInt64(2, this.id);
            }
            super.writeTo(output);
        }

        /**
         * Must stay in step with writeTo, because enclosing messages use this value as the length
         * prefix.
         */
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
            return size;
        }

        @Override
        public MusicIdentity mergeFrom(CodedInputByteBufferNano input)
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

                    // Tag 8 is field 1 as a varint (1<<3|0). Values outside 0 to 10 are read and
                    // ignored.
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
                    case 16: {
                        id = input.readUInt64();
                        break;
                    }
                }
            }
        }

        /**
         * Decodes a whole byte array into a fresh instance; malformed data raises
         * InvalidProtocolBufferNanoException.
         */
        public static MusicIdentity parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new MusicIdentity(), data);
        }

        public static MusicIdentity parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return new MusicIdentity().mergeFrom(input);
        }

    }
}
