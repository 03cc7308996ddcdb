/*
 * Carries an event report as a protobuf nano message: an event type code, a user id and timestamp
 * sent as unsigned 64-bit varints, and six strings for device, versions, message, file key and
 * application, in fields 1 to 9. The constructor runs clear(), so every field starts at its
 * default. computeSerializedSize and writeTo walk the fields in the same order with the same
 * skip-if-default tests. mergeFrom loops over tags and stores only the type codes named in the
 * nested Type annotation.
 */
package com.kuaishou.protobuf.pc.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class PCExceptionEvent extends MessageNano
{
  /**
   * Shared zero-length array returned by emptyArray(); volatile so the lazily created instance is
   * seen fully built by every thread.
   */
  private static volatile PCExceptionEvent[] _emptyArray;
  public String application;
  public String deviceId;
  public String exceptionMessage;
  public String fileKey;
  public String systemVersion;
  public long timestamp;
  public int type;
  public long userId;
  public String version;

  public PCExceptionEvent()
  {
    clear();
  }

  public static PCExceptionEvent[] emptyArray()
  {
    if (_emptyArray == null)
      synchronized (InternalNano.LAZY_INIT_LOCK)
      {
        if (_emptyArray == null)
          _emptyArray = new PCExceptionEvent[0];
      }
    return _emptyArray;
  }

  public static PCExceptionEvent parseFrom(byte[] data)
    throws InvalidProtocolBufferNanoException
  {
    return MessageNano.mergeFrom(new PCExceptionEvent(), data);
  }

  public PCExceptionEvent clear()
  {
    this.type = 0;
    this.userId = 0L;
    this.deviceId = "";
    this.version = "";
    this.systemVersion = "";
    this.exceptionMessage = "";
    this.fileKey = "";
    this.timestamp = 0L;
    this.application = "";
    // -1 marks the cached serialized size as unknown, forcing a recount before the next write.
    this.cachedSize = -1;
    return this;
  }

  protected int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    if (this.type != 0)
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
    // userId and timestamp are uint64 on the wire: a negative long still encodes, taking the full
    // ten varint bytes.
    if (this.userId != 0L)
      size += CodedOutputByteBufferNano.computeUInt64Size(2, this.userId);
    if (!this.deviceId.equals(""))
      size += CodedOutputByteBufferNano.computeStringSize(3, this.deviceId);
    if (!this.version.equals(""))
      size += CodedOutputByteBufferNano.computeStringSize(4, this.version);
    if (!this.systemVersion.equals(""))
      size += CodedOutputByteBufferNano.computeStringSize(5, this.systemVersion);
    if (!this.exceptionMessage.equals(""))
      size += CodedOutputByteBufferNano.computeStringSize(6, this.exceptionMessage);
    if (!this.fileKey.equals(""))
      size += CodedOutputByteBufferNano.computeStringSize(7, this.fileKey);
    if (this.timestamp != 0L)
      size += CodedOutputByteBufferNano.computeUInt64Size(8, this.timestamp);
    if (!this.application.equals(""))
      size += CodedOutputByteBufferNano.computeStringSize(9, this.application);
    return size;
  }

  public void writeTo(CodedOutputByteBufferNano output)
    throws IOException
  {
    // Must mirror computeSerializedSize field for field; a field added to one method and not the
    // other makes the written bytes disagree with the reserved size.
    if (this.type != 0)
      output.writeInt32(1, this.type);
    if (this.userId != 0L)
      output.writeUInt64(2, this.userId);
    if (!this.deviceId.equals(""))
      output.writeString(3, this.deviceId);
    if (!this.version.equals(""))
      output.writeString(4, this.version);
    if (!this.systemVersion.equals(""))
      output.writeString(5, this.systemVersion);
    if (!this.exceptionMessage.equals(""))
      output.writeString(6, this.exceptionMessage);
    if (!this.fileKey.equals(""))
      output.writeString(7, this.fileKey);
    if (this.timestamp != 0L)
      output.writeUInt64(8, this.timestamp);
    if (!this.application.equals(""))
      output.writeString(9, this.application);
    super.writeTo(output);
  }

  public static PCExceptionEvent parseFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    return new PCExceptionEvent().mergeFrom(input);
  }

  public PCExceptionEvent mergeFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    while (true)
    {
      // Tags are field << 3 | wire type: 8 is field 1 varint, 16 and 64 are fields 2 and 8 varint,
      // and 26 through 58 plus 74 are string fields 3 to 7 and 9.
      int tag = input.readTag();
      switch (tag)
      {
      default:
        // Unknown fields are skipped, not stored; an end-group tag ends parsing.
        if (!WireFormatNano.parseUnknownField(input, tag))
          return this;
        break;
      case 0:
        return this;
      case 8:
        int eventType = input.readInt32();
        // Only codes 0 to 3, the values in Type, are stored; an unrecognised code is discarded and
        // type stays as it was.
        switch (eventType)
        {
        case 0:
        case 1:
        case 2:
        case 3:
          this.type = eventType;
        }
        break;
      case 16:
        this.userId = input.readUInt64();
        break;
      case 26:
        this.deviceId = input.readString();
        break;
      case 34:
        this.version = input.readString();
        break;
      case 42:
        this.systemVersion = input.readString();
        break;
      case 50:
        this.exceptionMessage = input.readString();
        break;
      case 58:
        this.fileKey = input.readString();
        break;
      case 64:
        this.timestamp = input.readUInt64();
        break;
      case 74:
        this.application = input.readString();
        break;
      }
    }
  }

  /**
   * Source-retention annotation whose constants name the codes mergeFrom accepts for type; the
   * compiler drops uses of the annotation, but the constants remain usable.
   */
  @Retention(RetentionPolicy.SOURCE)
  public static @interface Type
  {
    public static final int CRASH = 1;
    public static final int EXCEPTION = 2;
    public static final int LAUNCH = 3;
    public static final int UNKNOWN = 0;
  }
}
