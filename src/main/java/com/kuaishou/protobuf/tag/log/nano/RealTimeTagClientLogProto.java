/*
 * Nano protocol buffer messages for client tag logging, in which tag identity records are carried
 * either in a real-show log that lists many of them or in an action log that names one together
 * with an action type. RealTimeTagClientLog wraps at most one of those sub-logs in a oneof,
 * alongside a client timestamp. Each message follows the same cycle: the constructor calls
 * clear(), computeSerializedSize() and writeTo() emit fields in field-number order and omit
 * default values, and mergeFrom() loops over tags until end of input.
 */
package com.kuaishou.protobuf.tag.log.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface RealTimeTagClientLogProto {

  /**
   * Source-retained marker listing the int values accepted for TagActionLog.actionType;
   * TagActionLog.mergeFrom keeps exactly these four values and drops any others.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface TagActionType {

    int MORE_TAG_BUTTON_CLICK = 3;

    int PHOTO_CLICK = 2;

    int TAG_ACTION_TYPE_UNKNOWN = 0;

    int TAG_CLICK = 1;
  }

  /**
   * Real-show log: a session id plus a repeated list of tag identities.
   */
  final class TagRealShowLog extends MessageNano {

    private static volatile TagRealShowLog[] _emptyArray;
    public String sessionId;
    public TagIdentityClient[] tagIdentity;

    public TagRealShowLog() {
      clear();
    }

    /**
     * Double-checked lock on the library-wide lock so only one zero-length array is created; the
     * volatile field makes the assignment visible to other threads.
     */
    public static TagRealShowLog[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new TagRealShowLog[0];
          }
        }
      }
      return _emptyArray;
    }

    public static TagRealShowLog parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new TagRealShowLog(), data);
    }

    /**
     * Defaults are an empty sessionId and an empty, not null, tagIdentity array; cachedSize -1
     * forces the size to be recomputed.
     */
    public TagRealShowLog clear() {
      sessionId = "";
      tagIdentity = TagIdentityClient.emptyArray();
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // sessionId is tested with equals, so it must not be null here; an empty string counts as
      // unset and costs no bytes.
      if (!sessionId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, sessionId);
      }
      if (tagIdentity != null && tagIdentity.length > 0) {
        for (int i = 0; i < tagIdentity.length; i++) {
          TagIdentityClient element = tagIdentity[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, element);
          }
        }
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (!sessionId.equals("")) {
        output.writeString(1, sessionId);
      }
      if (tagIdentity != null && tagIdentity.length > 0) {
        for (int i = 0; i < tagIdentity.length; i++) {
          TagIdentityClient element = tagIdentity[i];
          if (element != null) {
            output.writeMessage(2, element);
          }
        }
      }
      super.writeTo(output);
    }

    @Override
    public TagRealShowLog mergeFrom(
        CodedInputByteBufferNano input) throws IOException {
      while (true) {
        // Unrecognized tags are skipped by parseUnknownField; a false result stops parsing and
        // returns the message as read so far.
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
          case 10: {
            sessionId = input.readString();
            break;
          }
          // Tag 18 is field 2, length-delimited. Consecutive tagIdentity records are counted first
          // and appended after any existing elements, and readTag() between elements consumes each
          // following tag; the last element's successor tag is left for the outer readTag().
          case 18: {
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
            int i = tagIdentity == null ? 0 : tagIdentity.length;
            TagIdentityClient[] newArray = new TagIdentityClient[i + arrayLength];
            if (i != 0) {
              System.arraycopy(tagIdentity, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new TagIdentityClient();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = new TagIdentityClient();
            input.readMessage(newArray[i]);
            tagIdentity = newArray;
            break;
          }
        }
      }
    }

    public static TagRealShowLog parseFrom(CodedInputByteBufferNano input)
        throws IOException {
      return new TagRealShowLog().mergeFrom(input);
    }
  }

  /**
   * Envelope that holds one of four sub-logs in a oneof, plus a client timestamp.
   */
  final class RealTimeTagClientLog extends MessageNano {

    /**
     * Field numbers of the oneof members; logCase_ holds one of them, or 0 when no member is set.
     */
    public static final int TAG_NAVI_REAL_SHOW_FIELD_NUMBER = 1;
    public static final int TAG_NAVI_ACTION_FIELD_NUMBER = 2;
    public static final int TAG_LIST_REAL_SHOW_FIELD_NUMBER = 3;
    public static final int TAG_LIST_ACTION_FIELD_NUMBER = 4;

    private static volatile RealTimeTagClientLog[] _emptyArray;
    public long clientTimestampMs;
    /**
     * logCase_ and log_ move together: logCase_ says which field number log_ holds, and every
     * getter and serializer casts log_ by that number, so the two must only be changed together.
     */
    private int logCase_ = 0;
    private java.lang.Object log_;

    public RealTimeTagClientLog() {
      clear();
    }

    public static RealTimeTagClientLog[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new RealTimeTagClientLog[0];
          }
        }
      }
      return _emptyArray;
    }

    /**
     * Hands a new instance to the library merge, which reads the whole byte array into it.
     */
    public static RealTimeTagClientLog parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new RealTimeTagClientLog(), data);
    }

    public RealTimeTagClientLog clear() {
      clientTimestampMs = 0L;
      clearLog();
      cachedSize = -1;
      return this;
    }

    /**
     * Drops the oneof member without touching clientTimestampMs.
     */
    public RealTimeTagClientLog clearLog() {
      logCase_ = 0;
      log_ = null;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // At most one of these four branches matches because logCase_ holds a single value; the cast
      // picks the type that the setter or parser stored for that number.
      if (logCase_ == TAG_NAVI_REAL_SHOW_FIELD_NUMBER) {
        size += CodedOutputByteBufferNano.computeMessageSize(
            TAG_NAVI_REAL_SHOW_FIELD_NUMBER, (TagRealShowLog) log_);
      }
      if (logCase_ == TAG_NAVI_ACTION_FIELD_NUMBER) {
        size += CodedOutputByteBufferNano.computeMessageSize(
            TAG_NAVI_ACTION_FIELD_NUMBER, (TagActionLog) log_);
      }
      if (logCase_ == TAG_LIST_REAL_SHOW_FIELD_NUMBER) {
        size += CodedOutputByteBufferNano.computeMessageSize(
            TAG_LIST_REAL_SHOW_FIELD_NUMBER, (TagRealShowLog) log_);
      }
      if (logCase_ == TAG_LIST_ACTION_FIELD_NUMBER) {
        size += CodedOutputByteBufferNano.computeMessageSize(
            TAG_LIST_ACTION_FIELD_NUMBER, (TagActionLog) log_);
      }
      // Field 7 is an unsigned 64-bit varint; zero is the default and is left out.
      if (clientTimestampMs != 0L) {
        size += CodedOutputByteBufferNano.computeUInt64Size(7, clientTimestampMs);
      }
      return size;
    }

    public int getLogCase() {
      return this.logCase_;
    }

    /**
     * Each getter returns null when the oneof holds a different member, even though log_ is then
     * non-null, so check getLogCase() or the matching has method first.
     */
    public TagActionLog getTagListAction() {
      if (logCase_ == TAG_LIST_ACTION_FIELD_NUMBER) {
        return (TagActionLog) log_;
      }
      return null;
    }

    public TagRealShowLog getTagListRealShow() {
      if (logCase_ == TAG_LIST_REAL_SHOW_FIELD_NUMBER) {
        return (TagRealShowLog) log_;
      }
      return null;
    }

    public TagActionLog getTagNaviAction() {
      if (logCase_ == TAG_NAVI_ACTION_FIELD_NUMBER) {
        return (TagActionLog) log_;
      }
      return null;
    }

    public TagRealShowLog getTagNaviRealShow() {
      if (logCase_ == TAG_NAVI_REAL_SHOW_FIELD_NUMBER) {
        return (TagRealShowLog) log_;
      }
      return null;
    }

    public boolean hasTagListAction() {
      return logCase_ == TAG_LIST_ACTION_FIELD_NUMBER;
    }

    public boolean hasTagListRealShow() {
      return logCase_ == TAG_LIST_REAL_SHOW_FIELD_NUMBER;
    }

    public boolean hasTagNaviAction() {
      return logCase_ == TAG_NAVI_ACTION_FIELD_NUMBER;
    }

    public boolean hasTagNaviRealShow() {
      return logCase_ == TAG_NAVI_REAL_SHOW_FIELD_NUMBER;
    }

    /**
     * Setters reject null with NullPointerException, so a set member is never null; setting one
     * member replaces whichever member was stored before.
     */
    public RealTimeTagClientLog setTagListAction(TagActionLog value) {
      if (value == null) {
        throw new java.lang.NullPointerException();
      }
      logCase_ = TAG_LIST_ACTION_FIELD_NUMBER;
      log_ = value;
      return this;
    }

    public RealTimeTagClientLog setTagListRealShow(TagRealShowLog value) {
      if (value == null) {
        throw new java.lang.NullPointerException();
      }
      logCase_ = TAG_LIST_REAL_SHOW_FIELD_NUMBER;
      log_ = value;
      return this;
    }

    public RealTimeTagClientLog setTagNaviAction(TagActionLog value) {
      if (value == null) {
        throw new java.lang.NullPointerException();
      }
      logCase_ = TAG_NAVI_ACTION_FIELD_NUMBER;
      log_ = value;
      return this;
    }

    public RealTimeTagClientLog setTagNaviRealShow(TagRealShowLog value) {
      if (value == null) {
        throw new java.lang.NullPointerException();
      }
      logCase_ = TAG_NAVI_REAL_SHOW_FIELD_NUMBER;
      log_ = value;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      // The oneof member is written first by field number, then field 7, and the base writeTo is
      // called last.
      if (logCase_ == TAG_NAVI_REAL_SHOW_FIELD_NUMBER) {
        output.writeMessage(TAG_NAVI_REAL_SHOW_FIELD_NUMBER, (TagRealShowLog) log_);
      }
      if (logCase_ == TAG_NAVI_ACTION_FIELD_NUMBER) {
        output.writeMessage(TAG_NAVI_ACTION_FIELD_NUMBER, (TagActionLog) log_);
      }
      if (logCase_ == TAG_LIST_REAL_SHOW_FIELD_NUMBER) {
        output.writeMessage(TAG_LIST_REAL_SHOW_FIELD_NUMBER, (TagRealShowLog) log_);
      }
      if (logCase_ == TAG_LIST_ACTION_FIELD_NUMBER) {
        output.writeMessage(TAG_LIST_ACTION_FIELD_NUMBER, (TagActionLog) log_);
      }
      if (clientTimestampMs != 0L) {
        output.writeUInt64(7, clientTimestampMs);
      }
      super.writeTo(output);
    }

    @Override
    public RealTimeTagClientLog mergeFrom(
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
          // Tag 10 is field 1, length-delimited. If the oneof already holds this member, the new
          // record is merged into the existing object; otherwise a fresh TagRealShowLog replaces
          // whatever member was there. For example, a TagNaviAction followed by a field-1 record
          // leaves only the real-show log.
          case 10: {
            if (logCase_ != TAG_NAVI_REAL_SHOW_FIELD_NUMBER) {
              log_ = new TagRealShowLog();
            }
            input.readMessage((TagRealShowLog) log_);
            logCase_ = TAG_NAVI_REAL_SHOW_FIELD_NUMBER;
            break;
          }
          // Same pattern for tags 18, 26 and 34, which are fields 2, 3 and 4.
          case 18: {
            if (logCase_ != TAG_NAVI_ACTION_FIELD_NUMBER) {
              log_ = new TagActionLog();
            }
            input.readMessage((TagActionLog) log_);
            logCase_ = TAG_NAVI_ACTION_FIELD_NUMBER;
            break;
          }
          case 26: {
            if (logCase_ != TAG_LIST_REAL_SHOW_FIELD_NUMBER) {
              log_ = new TagRealShowLog();
            }
            input.readMessage((TagRealShowLog) log_);
            logCase_ = TAG_LIST_REAL_SHOW_FIELD_NUMBER;
            break;
          }
          case 34: {
            if (logCase_ != TAG_LIST_ACTION_FIELD_NUMBER) {
              log_ = new TagActionLog();
            }
            input.readMessage((TagActionLog) log_);
            logCase_ = TAG_LIST_ACTION_FIELD_NUMBER;
            break;
          }
          // Tag 56 is (7 << 3) | 0, the varint timestamp.
          case 56: {
            clientTimestampMs = input.readUInt64();
            break;
          }
        }
      }
    }

    public static RealTimeTagClientLog parseFrom(CodedInputByteBufferNano input)
        throws IOException {
      return new RealTimeTagClientLog().mergeFrom(input);
    }
  }

  final class TagIdentityClient extends MessageNano {

    private static volatile TagIdentityClient[] _emptyArray;
    /**
     * type keeps only values from the fixed set accepted in mergeFrom; any other int read from the
     * wire leaves the previous value in place.
     */
    public int type;
    public String id;
    public String[] photoId;

    public TagIdentityClient() {
      clear();
    }

    public static TagIdentityClient[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new TagIdentityClient[0];
          }
        }
      }
      return _emptyArray;
    }

    public static TagIdentityClient parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new TagIdentityClient(), data);
    }

    /**
     * photoId starts as the library's shared empty String array rather than null.
     */
    public TagIdentityClient clear() {
      type = 0;
      id = "";
      photoId = WireFormatNano.EMPTY_STRING_ARRAY;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (type != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, type);
      }
      if (!id.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, id);
      }
      // Repeated strings are not packed: each non-null element costs its length-prefixed bytes
      // plus one tag byte, since tag 26 for field 3 fits in a single varint byte. For example, two
      // ids of 5 and 7 ASCII chars give (1+5)+(1+7)=14 data bytes plus 2 tag bytes, 16 in all.
      if (photoId != null && photoId.length > 0) {
        int dataCount = 0;
        int dataSize = 0;
        for (int i = 0; i < photoId.length; i++) {
          String element = photoId[i];
          if (element != null) {
            dataCount++;
            dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
          }
        }
        size += dataSize;
        size += 1 * dataCount;
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (type != 0) {
        output.writeInt32(1, type);
      }
      if (!id.equals("")) {
        output.writeString(2, id);
      }
      if (photoId != null && photoId.length > 0) {
        for (int i = 0; i < photoId.length; i++) {
          String element = photoId[i];
          if (element != null) {
            output.writeString(3, element);
          }
        }
      }
      super.writeTo(output);
    }

    @Override
    public TagIdentityClient mergeFrom(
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
          // Tag 8 is field 1 as a varint. Only the listed values are stored; an unlisted value is
          // read and discarded, so type keeps whatever it held before.
          case 8: {
            int value = input.readInt32();
            // Unknown enum values are ignored
            switch (value) {
              case 0:
              case 1:
              case 256:
              case 384:
              case 512:
              case 65536:
              case 128:
              case 129:
              case 130:
              case 131:
              case 132:
              case 133:
              case 134:
              case 135:
                type = value;
                break;
            }
            break;
          }
          case 18: {
            id = input.readString();
            break;
          }
          // Tag 26 is field 3. As with the message arrays, the run of consecutive strings is
          // counted and appended after existing entries; the tag between elements is consumed
          // here, while the tag after the last one is read by the outer loop.
          case 26: {
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
            int i = photoId == null ? 0 : photoId.length;
            String[] newArray = new String[i + arrayLength];
            if (i != 0) {
              System.arraycopy(photoId, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = input.readString();
              input.readTag();
            }
            // Last one without readTag.
            newArray[i] = input.readString();
            photoId = newArray;
            break;
          }
        }
      }
    }

    public static TagIdentityClient parseFrom(CodedInputByteBufferNano input)
        throws IOException {
      return new TagIdentityClient().mergeFrom(input);
    }
  }

  /**
   * Action log: a session id, an action type from TagActionType and a single nested tag identity.
   */
  final class TagActionLog extends MessageNano {

    private static volatile TagActionLog[] _emptyArray;
    public String sessionId;
    public int actionType;
    public TagIdentityClient tag;

    public TagActionLog() {
      clear();
    }

    public static TagActionLog[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new TagActionLog[0];
          }
        }
      }
      return _emptyArray;
    }

    public static TagActionLog parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new TagActionLog(), data);
    }

    public TagActionLog clear() {
      sessionId = "";
      actionType = 0;
      // tag stays null until it is set or parsed; computeSerializedSize and writeTo skip it while
      // null.
      tag = null;
      cachedSize = -1;
      return this;
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!sessionId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, sessionId);
      }
      if (actionType != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(2, actionType);
      }
      if (tag != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(3, tag);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (!sessionId.equals("")) {
        output.writeString(1, sessionId);
      }
      if (actionType != 0) {
        output.writeInt32(2, actionType);
      }
      if (tag != null) {
        output.writeMessage(3, tag);
      }
      super.writeTo(output);
    }

    @Override
    public TagActionLog mergeFrom(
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
          case 10: {
            sessionId = input.readString();
            break;
          }
          // Tag 16 is field 2 as a varint; only 0 to 3, the TagActionType constants, are kept, and
          // other values are ignored.
          case 16: {
            int value = input.readInt32();
            switch (value) {
              case 0:
              case 1:
              case 2:
              case 3:
                actionType = value;
                break;
            }
            break;
          }
          // The local variable tag holds the wire tag and shadows the field, hence this.tag. A
          // repeated field-3 record merges into the existing TagIdentityClient instead of
          // replacing it.
          case 26: {
            if (this.tag == null) {
              this.tag = new TagIdentityClient();
            }
            input.readMessage(this.tag);
            break;
          }
        }
      }
    }

    /**
     * Parses from a stream into a fresh instance, so nothing is merged with prior state.
     */
    public static TagActionLog parseFrom(CodedInputByteBufferNano input)
        throws IOException {
      return new TagActionLog().mergeFrom(input);
    }
  }
}
