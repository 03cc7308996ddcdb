/*
 * Defines protocol buffer nano messages for client activity: a device-level ClientEventRequest,
 * plus page and element descriptions (UrlPackage, ElementPackage) nested inside ShowEvent and
 * TaskEvent, which EventPackage in turn wraps. Each message follows one cycle. The constructor
 * calls clear to set defaults, and writeTo emits only fields that differ from those defaults.
 * computeSerializedSize must count exactly the same fields so that the length written before a
 * nested message matches its bytes. mergeFrom reads tag after tag until input ends, skipping
 * unknown fields. The int constant annotations name the codes the int fields carry; only
 * ClientEventRequest's parser ignores codes outside its list.
 */
package com.kuaishou.protobuf.client.event.nano;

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
 * Serves as a namespace; the classes and annotations declared inside an interface are implicitly
 * public and static, so each one is used without an enclosing instance.
 */
public interface ClientEvent {
  /**
   * One client event for one user and device: the event kind, client and server times sent as
   * unsigned 64-bit values, two flags and a start source string. None of the other messages here
   * holds a field of this type.
   */
  final class ClientEventRequest extends
      MessageNano {

    /**
     * Shared zero-length array handed out by emptyArray; volatile so a thread that reads it as
     * non-null also sees the finished array.
     */
    private static volatile ClientEventRequest[] _emptyArray;
    public java.lang.String deviceId;
    public long userId;
    /**
     * Holds one of the ClientEventType codes; mergeFrom keeps only 0 to 5, so a code added to the
     * annotation also needs a case in the parser.
     */
    public int clientEventType;
    /**
     * Sent as uint64, so a negative value still round-trips through readUInt64 but costs ten value
     * bytes on the wire.
     */
    public long time;
    public long serverTime;
    public boolean isBack;
    public boolean awake;
    public java.lang.String startSource;

    /**
     * Returns one cached empty array to all callers, so code can use it in place of null without
     * allocating; the second null check inside the lock stops two threads that both saw null from
     * each building an array.
     */
    public static ClientEventRequest[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
            InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new ClientEventRequest[0];
          }
        }
      }
      return _emptyArray;
    }

    /**
     * Defaults come from clear, so a new message and a cleared one are identical; string fields
     * must stay non-null, because writeTo calls equals on them.
     */
    public ClientEventRequest() {
      clear();
    }

    /**
     * Resets in place and returns this for chaining; setting cachedSize to -1 marks the stored
     * size as stale, so the next size query recomputes it.
     */
    public ClientEventRequest clear() {
      userId = 0L;
      deviceId = "";
      clientEventType = 0;
      time = 0L;
      serverTime = 0L;
      isBack = false;
      startSource = "";
      awake = false;
      cachedSize = -1;
      return this;
    }

    /**
     * Emits fields in ascending field number and skips each one that equals its clear value, so an
     * all-default message serializes to zero bytes and a reader cannot tell 0 or false from
     * absent.
     */
    public void writeTo(CodedOutputByteBufferNano output)
        throws java.io.IOException {
      if (userId != 0L) {
        // The tag on the wire is (1 << 3) | 0 = 8, the case mergeFrom matches for userId.
        output.writeUInt64(1, userId);
      }
      if (!deviceId.equals("")) {
        // Field 2 with wire type 2 (length-delimited) gives tag 18; the string goes out as its
        // UTF-8 byte length followed by the bytes.
        output.writeString(2, deviceId);
      }
      if (clientEventType != 0) {
        output.writeInt32(3, clientEventType);
      }
      if (time != 0L) {
        output.writeUInt64(4, time);
      }
      if (serverTime != 0L) {
        output.writeUInt64(5, serverTime);
      }
      // A true flag costs two bytes, tag 48 and value 1; false is never written.
      if (isBack != false) {
        output.writeBool(6, isBack);
      }
      if (!startSource.equals("")) {
        output.writeString(7, startSource);
      }
      if (awake != false) {
        output.writeBool(8, awake);
      }
      // The base call comes after the declared fields, and computeSerializedSize starts from the
      // matching base size, so the two stay in step.
      super.writeTo(output);
    }

    /**
     * Must test exactly the conditions writeTo tests; if one side skips a field the other counts,
     * the length a parent writes before this message no longer matches its bytes, and the parent's
     * parse goes wrong. Example: userId 5 and nothing else gives 1 tag byte plus 1 varint byte, 2
     * bytes in total.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (userId != 0L) {
        size += CodedOutputByteBufferNano
            .computeUInt64Size(1, userId);
      }
      if (!deviceId.equals("")) {
        size += CodedOutputByteBufferNano
            .computeStringSize(2, deviceId);
      }
      if (clientEventType != 0) {
        size += CodedOutputByteBufferNano
            .computeInt32Size(3, clientEventType);
      }
      if (time != 0L) {
        size += CodedOutputByteBufferNano
            .computeUInt64Size(4, time);
      }
      if (serverTime != 0L) {
        size += CodedOutputByteBufferNano
            .computeUInt64Size(5, serverTime);
      }
      if (isBack != false) {
        size += CodedOutputByteBufferNano
            .computeBoolSize(6, isBack);
      }
      if (!startSource.equals("")) {
        size += CodedOutputByteBufferNano
            .computeStringSize(7, startSource);
      }
      if (awake != false) {
        size += CodedOutputByteBufferNano
            .computeBoolSize(8, awake);
      }
      return size;
    }

    /**
     * Loops until readTag returns 0 at end of input. Fields already set stay unless the input
     * carries them again, so merging into a used message overlays it rather than replacing it, and
     * a field that appears twice keeps the last value.
     */
    @Override
    public ClientEventRequest mergeFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          // Unknown tags are skipped and dropped, not kept; parseUnknownField returns false only
          // for an end-group tag, which ends this message. Listing default first changes nothing,
          // because a Java switch matches labels regardless of their order.
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 8: {
            userId = input.readUInt64();
            break;
          }
          case 18: {
            deviceId = input.readString();
            break;
          }
          // Field 3, varint. A value outside 0 to 5 is read and discarded, leaving clientEventType
          // at its previous value; for example, 7 on the wire leaves 0 in a fresh message.
          case 24: {
            int value = input.readInt32();
            switch (value) {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
              case 5:
                clientEventType = value;
                break;
            }
            break;
          }
          case 32: {
            time = input.readUInt64();
            break;
          }
          case 40: {
            serverTime = input.readUInt64();
            break;
          }
          case 48: {
            isBack = input.readBool();
            break;
          }
          case 58: {
            startSource = input.readString();
            break;
          }
          case 64: {
            awake = input.readBool();
            break;
          }
        }
      }
    }

    /**
     * Parses the whole array into a fresh message; malformed bytes surface as
     * InvalidProtocolBufferNanoException.
     */
    public static ClientEventRequest parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new ClientEventRequest(), data);
    }

    /**
     * Reads from the current position until the input ends or an end-group tag appears, so the
     * caller must place the input at this message's first tag.
     */
    public static ClientEventRequest parseFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new ClientEventRequest().mergeFrom(input);
    }
  }
  /**
   * Source-retention int constants, so nothing of the annotation is kept at run time; the values
   * are the codes stored in clientEventType and are the same 0 to 5 that its parser accepts.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface ClientEventType {
    int UNKNOWN = 0;
    int DEBLOCK = 1;
    int BRIGHT_SCREEN = 2;
    int PRESS_HOME = 3;
    int START_SERVICE = 4;
    int PERIOD_EVENT = 5;
  }

  /**
   * Where an event happened: the page name (field 1), its params (field 2), the identity of
   * this showing of the page (field 3) and the page type (field 4, one of PageType).
   */
  public static final class UrlPackage extends
      MessageNano {

    private static volatile UrlPackage[] _emptyArray;
    public String page;
    public String params;
    public String identity;
    /**
     * Unlike clientEventType, this field stores any int read from the wire, including codes that
     * are not in PageType.
     */
    public int pageType;

    public UrlPackage() {
      clear();
    }

    /**
     * Same double-checked lazy cache as the other messages, with one array per class.
     */
    public static UrlPackage[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
          InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new UrlPackage[0];
          }
        }
      }
      return _emptyArray;
    }

    public static UrlPackage parseFrom(byte[] data)
        throws
        InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new UrlPackage(), data);
    }

    public static UrlPackage parseFrom(
        CodedInputByteBufferNano input)
        throws IOException {
      return new UrlPackage().mergeFrom(input);
    }

    /**
     * Sets all three strings to empty rather than null, which writeTo and computeSerializedSize
     * rely on when they call equals.
     */
    public UrlPackage clear() {
      page = "";
      params = "";
      identity = "";
      pageType = 0;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      // Each string is written only when non-empty, so an empty page name cannot be told apart
      // from an unset one after parsing.
      if (!this.page.equals("")) {
        output.writeString(1, this.page);
      }
      if (!this.params.equals("")) {
        output.writeString(2, this.params);
      }
      if (!this.identity.equals("")) {
        output.writeString(3, this.identity);
      }
      if (this.pageType != 0) {
        // Field 4 as a varint: tag (4 << 3) | 0 = 32.
        output.writeInt32(4, this.pageType);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.page.equals("")) {
        size += CodedOutputByteBufferNano
          .computeStringSize(1, this.page);
      }
      if (!this.params.equals("")) {
        size += CodedOutputByteBufferNano
          .computeStringSize(2, this.params);
      }
      if (!this.identity.equals("")) {
        size += CodedOutputByteBufferNano
          .computeStringSize(3, this.identity);
      }
      if (this.pageType != 0) {
        size += CodedOutputByteBufferNano
          .computeInt32Size(4, this.pageType);
      }
      return size;
    }

    /**
     * Tags 10, 18 and 26 are fields 1 to 3 with wire type 2, and 32 is field 4 as a varint; a
     * field sent with a different wire type than expected lands in default and is skipped.
     */
    @Override
    public UrlPackage mergeFrom(
        CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10: {
            this.page = input.readString();
            break;
          }
          case 18: {
            this.params = input.readString();
            break;
          }
          case 26: {
            this.identity = input.readString();
            break;
          }
          case 32: {
            this.pageType = input.readInt32();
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

    /**
     * Callers look these up by name, so the names are part of the interface.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PageType {
      int UNKNOWN_PAGE_TYPE = 0;
      int NATIVE = 1;
      int H5 = 2;
      int MINA = 3;
    }
  }

  /**
   * An element on a page: the action name (field 1) and its params (field 2).
   */
  public static final class ElementPackage extends
      MessageNano {

    private static volatile ElementPackage[] _emptyArray;
    public String action;
    public String params;

    public ElementPackage() {
      clear();
    }

    public static ElementPackage[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
          InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new ElementPackage[0];
          }
        }
      }
      return _emptyArray;
    }

    public static ElementPackage parseFrom(byte[] data)
        throws
        InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new ElementPackage(), data);
    }

    public static ElementPackage parseFrom(
        CodedInputByteBufferNano input)
        throws IOException {
      return new ElementPackage().mergeFrom(input);
    }

    public ElementPackage clear() {
      action = "";
      params = "";
      cachedSize = -1;
      return this;
    }

    /**
     * Writes action and then params; with both empty the message body is zero bytes, yet as a
     * nested field it still costs its tag and a zero length.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (!this.action.equals("")) {
        output.writeString(1, this.action);
      }
      if (!this.params.equals("")) {
        output.writeString(2, this.params);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!this.action.equals("")) {
        size += CodedOutputByteBufferNano
          .computeStringSize(1, this.action);
      }
      if (!this.params.equals("")) {
        size += CodedOutputByteBufferNano
          .computeStringSize(2, this.params);
      }
      return size;
    }

    /**
     * Tags 10 and 18 are fields 1 and 2, both length-delimited; inside a parent, readTag returns 0
     * at the end of this message's length, which ends the loop.
     */
    @Override
    public ElementPackage mergeFrom(
        CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10: {
            this.action = input.readString();
            break;
          }
          case 18: {
            this.params = input.readString();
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

  /**
   * A page view or an element shown on a page. type (field 1) tells which, PAGE or ELEMENT;
   * details travel in contentPackage (field 7) and the page creation time in timeCost (field 8).
   */
  public static final class ShowEvent extends
      MessageNano {

    private static volatile ShowEvent[] _emptyArray;
    /**
     * type, action and status are stored exactly as read from the wire, with no check against
     * Type, ActionType or Status.
     */
    public int type;
    public int action;
    public int status;
    /**
     * Null means absent; a non-null nested message is written even when all of its own fields are
     * at their defaults.
     */
    public UrlPackage urlPackage;
    public UrlPackage referUrlPackage;
    public ElementPackage elementPackage;
    public String contentPackage;
    public long timeCost;
    public ElementPackage referElementPackage;

    public ShowEvent() {
      clear();
    }

    public static ShowEvent[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
          InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new ShowEvent[0];
          }
        }
      }
      return _emptyArray;
    }

    public static ShowEvent parseFrom(byte[] data)
        throws
        InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new ShowEvent(), data);
    }

    public static ShowEvent parseFrom(
        CodedInputByteBufferNano input)
        throws IOException {
      return new ShowEvent().mergeFrom(input);
    }

    /**
     * Drops nested messages by setting them to null rather than clearing them, so objects a caller
     * assigned earlier are left as they were.
     */
    public ShowEvent clear() {
      type = 0;
      action = 0;
      status = 0;
      urlPackage = null;
      referUrlPackage = null;
      elementPackage = null;
      contentPackage = "";
      timeCost = 0L;
      referElementPackage = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (this.type != 0) {
        output.writeInt32(1, this.type);
      }
      if (this.action != 0) {
        output.writeInt32(2, this.action);
      }
      if (this.status != 0) {
        output.writeInt32(3, this.status);
      }
      if (this.urlPackage != null) {
        output.writeMessage(4, this.urlPackage);
      }
      if (this.referUrlPackage != null) {
        output.writeMessage(5, this.referUrlPackage);
      }
      // Even an empty ElementPackage is written: tag 50 plus a zero length, 2 bytes.
      if (this.elementPackage != null) {
        output.writeMessage(6, this.elementPackage);
      }
      if (!this.contentPackage.equals("")) {
        output.writeString(7, this.contentPackage);
      }
      if (this.timeCost != 0L) {
        output.writeUInt64(8, this.timeCost);
      }
      if (this.referElementPackage != null) {
        output.writeMessage(9, this.referElementPackage);
      }
      super.writeTo(output);
    }

    /**
     * For nested messages, computeMessageSize adds the tag, the length varint and the child's own
     * size, so each child's size is computed as part of this one.
     */
    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.type != 0) {
        size += CodedOutputByteBufferNano
          .computeInt32Size(1, this.type);
      }
      if (this.action != 0) {
        size += CodedOutputByteBufferNano
          .computeInt32Size(2, this.action);
      }
      if (this.status != 0) {
        size += CodedOutputByteBufferNano
          .computeInt32Size(3, this.status);
      }
      if (this.urlPackage != null) {
        size += CodedOutputByteBufferNano
          .computeMessageSize(4, this.urlPackage);
      }
      if (this.referUrlPackage != null) {
        size += CodedOutputByteBufferNano
          .computeMessageSize(5, this.referUrlPackage);
      }
      if (this.elementPackage != null) {
        size += CodedOutputByteBufferNano
          .computeMessageSize(6, this.elementPackage);
      }
      if (!this.contentPackage.equals("")) {
        size += CodedOutputByteBufferNano
          .computeStringSize(7, this.contentPackage);
      }
      if (this.timeCost != 0L) {
        size += CodedOutputByteBufferNano
          .computeUInt64Size(8, this.timeCost);
      }
      if (this.referElementPackage != null) {
        size += CodedOutputByteBufferNano
          .computeMessageSize(9, this.referElementPackage);
      }
      return size;
    }

    @Override
    public ShowEvent mergeFrom(
        CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 8: {
            this.type = input.readInt32();
            break;
          }
          case 16: {
            this.action = input.readInt32();
            break;
          }
          case 24: {
            this.status = input.readInt32();
            break;
          }
          // Reuses an existing urlPackage instead of replacing it, so a second occurrence of field
          // 4 merges into the first one field by field.
          case 34: {
            if (this.urlPackage == null) {
              this.urlPackage = new UrlPackage();
            }
            input.readMessage(this.urlPackage);
            break;
          }
          case 42: {
            if (this.referUrlPackage == null) {
              this.referUrlPackage = new UrlPackage();
            }
            input.readMessage(this.referUrlPackage);
            break;
          }
          case 50: {
            if (this.elementPackage == null) {
              this.elementPackage = new ElementPackage();
            }
            input.readMessage(this.elementPackage);
            break;
          }
          case 58: {
            this.contentPackage = input.readString();
            break;
          }
          case 64: {
            this.timeCost = input.readUInt64();
            break;
          }
          // Field 9 (tag 74) fills referElementPackage the same way field 6 fills elementPackage.
          case 74: {
            if (this.referElementPackage == null) {
              this.referElementPackage = new ElementPackage();
            }
            input.readMessage(this.referElementPackage);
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

    /**
     * What was shown.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
      int UNKNOWN_TYPE = 0;
      int PAGE = 1;
      int ELEMENT = 2;
    }

    /**
     * How the page showing went.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
      int UNKNOWN_STATUS = 0;
      int SUCCESS = 1;
      int FAIL = 2;
      int PENDING = 3;
    }

    /**
     * How the page was reached: ENTER for a new page, BACK for a return to it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {
      int UNKNOWN_ACTION = 0;
      int ENTER = 1;
      int BACK = 2;
      int RESUME = 3;
      int LEAVE = 4;
    }
  }

  /**
   * A user operation or a background task on a page, with its state (field 2) and the session
   * of the task (field 5).
   */
  public static final class TaskEvent extends
      MessageNano {

    private static volatile TaskEvent[] _emptyArray;
    public int type;
    public int status;
    public int operationType;
    public int operationDirection;
    public String sessionId;
    /**
     * Unlike ShowEvent.action, this is a string (field 6), not an int code.
     */
    public String action;
    public UrlPackage urlPackage;
    public ElementPackage elementPackage;
    public String contentPackage;

    public TaskEvent() {
      clear();
    }

    public static TaskEvent[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
          InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new TaskEvent[0];
          }
        }
      }
      return _emptyArray;
    }

    public static TaskEvent parseFrom(byte[] data)
        throws
        InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new TaskEvent(), data);
    }

    public static TaskEvent parseFrom(
        CodedInputByteBufferNano input)
        throws IOException {
      return new TaskEvent().mergeFrom(input);
    }

    /**
     * Nested messages become null and strings become empty; the four int codes return to 0, which
     * every one of their annotations names as its unknown value.
     */
    public TaskEvent clear() {
      type = 0;
      status = 0;
      operationType = 0;
      operationDirection = 0;
      sessionId = "";
      action = "";
      urlPackage = null;
      elementPackage = null;
      contentPackage = "";
      cachedSize = -1;
      return this;
    }

    /**
     * Field numbers differ from ShowEvent even for fields with the same name: urlPackage is 7 here
     * and 4 there, and contentPackage is 9 here and 7 there, so bytes of one type do not parse as
     * the other.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (this.type != 0) {
        output.writeInt32(1, this.type);
      }
      if (this.status != 0) {
        output.writeInt32(2, this.status);
      }
      if (this.operationType != 0) {
        output.writeInt32(3, this.operationType);
      }
      if (this.operationDirection != 0) {
        output.writeInt32(4, this.operationDirection);
      }
      if (!this.sessionId.equals("")) {
        output.writeString(5, this.sessionId);
      }
      if (!this.action.equals("")) {
        output.writeString(6, this.action);
      }
      if (this.urlPackage != null) {
        output.writeMessage(7, this.urlPackage);
      }
      if (this.elementPackage != null) {
        output.writeMessage(8, this.elementPackage);
      }
      if (!this.contentPackage.equals("")) {
        output.writeString(9, this.contentPackage);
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
      if (this.status != 0) {
        size += CodedOutputByteBufferNano
          .computeInt32Size(2, this.status);
      }
      if (this.operationType != 0) {
        size += CodedOutputByteBufferNano
          .computeInt32Size(3, this.operationType);
      }
      if (this.operationDirection != 0) {
        size += CodedOutputByteBufferNano
          .computeInt32Size(4, this.operationDirection);
      }
      if (!this.sessionId.equals("")) {
        size += CodedOutputByteBufferNano
          .computeStringSize(5, this.sessionId);
      }
      if (!this.action.equals("")) {
        size += CodedOutputByteBufferNano
          .computeStringSize(6, this.action);
      }
      if (this.urlPackage != null) {
        size += CodedOutputByteBufferNano
          .computeMessageSize(7, this.urlPackage);
      }
      if (this.elementPackage != null) {
        size += CodedOutputByteBufferNano
          .computeMessageSize(8, this.elementPackage);
      }
      if (!this.contentPackage.equals("")) {
        size += CodedOutputByteBufferNano
          .computeStringSize(9, this.contentPackage);
      }
      return size;
    }

    @Override
    public TaskEvent mergeFrom(
        CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 8: {
            this.type = input.readInt32();
            break;
          }
          case 16: {
            this.status = input.readInt32();
            break;
          }
          // operationType and operationDirection, like type and status, take any int from the
          // wire; nothing checks them against the annotation constants below.
          case 24: {
            this.operationType = input.readInt32();
            break;
          }
          case 32: {
            this.operationDirection = input.readInt32();
            break;
          }
          case 42: {
            this.sessionId = input.readString();
            break;
          }
          case 50: {
            this.action = input.readString();
            break;
          }
          case 58: {
            if (this.urlPackage == null) {
              this.urlPackage = new UrlPackage();
            }
            input.readMessage(this.urlPackage);
            break;
          }
          // Field 8, wire type 2: (8 << 3) | 2 = 66.
          case 66: {
            if (this.elementPackage == null) {
              this.elementPackage = new ElementPackage();
            }
            input.readMessage(this.elementPackage);
            break;
          }
          case 74: {
            this.contentPackage = input.readString();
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

    /**
     * Kind of task.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
      int UNKNOWN_TYPE = 0;
      int USER_OPERATION = 1;
      int BACKGROUND_TASK = 2;
    }

    /**
     * State of the task.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
      int UNKNOWN_STATUS = 0;
      int START = 1;
      int PENDING = 2;
      int PROCESSING = 3;
      int SUCCESS = 4;
      int FAIL = 5;
      int CANCEL = 6;
      int FINISH = 7;
    }

    /**
     * How the user operated.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OperationType {
      int UNKNOWN_OPERATION = 0;
      int CLICK = 1;
      int DOUBLE_CLICK = 2;
      int LONG_PRESS = 3;
      int DRAG = 4;
      int AUTO = 5;
    }

    /**
     * Direction of a drag or swipe.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OperationDirection {
      int UNKNOWN_DIRECTION = 0;
      int LEFT = 1;
      int RIGHT = 2;
      int UP = 3;
      int DOWN = 4;
    }
  }

  /**
   * One user-facing event: a show (field 1) or a task (field 2); only one is set.
   */
  public static final class EventPackage extends
      MessageNano {

    private static volatile EventPackage[] _emptyArray;
    public ShowEvent showEvent;
    public TaskEvent taskEvent;

    public EventPackage() {
      clear();
    }

    public static EventPackage[] emptyArray() {
      // Lazily initializes the empty array
      if (_emptyArray == null) {
        synchronized (
          InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new EventPackage[0];
          }
        }
      }
      return _emptyArray;
    }

    public static EventPackage parseFrom(byte[] data)
        throws
        InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new EventPackage(), data);
    }

    public static EventPackage parseFrom(
        CodedInputByteBufferNano input)
        throws IOException {
      return new EventPackage().mergeFrom(input);
    }

    /**
     * Setting both children to null makes a fresh or cleared EventPackage serialize to zero bytes.
     */
    public EventPackage clear() {
      showEvent = null;
      taskEvent = null;
      cachedSize = -1;
      return this;
    }

    /**
     * Each non-null child adds its tag, its length and its bytes, in field order.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (this.showEvent != null) {
        output.writeMessage(1, this.showEvent);
      }
      if (this.taskEvent != null) {
        output.writeMessage(2, this.taskEvent);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (this.showEvent != null) {
        size += CodedOutputByteBufferNano
          .computeMessageSize(1, this.showEvent);
      }
      if (this.taskEvent != null) {
        size += CodedOutputByteBufferNano
          .computeMessageSize(2, this.taskEvent);
      }
      return size;
    }

    /**
     * Tag 10 is field 1 and tag 18 is field 2, both length-delimited; readMessage reads the length
     * first and parses the child within it, then the loop continues with this message's next tag.
     */
    @Override
    public EventPackage mergeFrom(
        CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          case 10: {
            if (this.showEvent == null) {
              this.showEvent = new ShowEvent();
            }
            input.readMessage(this.showEvent);
            break;
          }
          case 18: {
            if (this.taskEvent == null) {
              this.taskEvent = new TaskEvent();
            }
            input.readMessage(this.taskEvent);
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
