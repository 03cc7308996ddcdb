/*
 * Encodes a photo reference as a protobuf nano message with a string id in field 1 and an int
 * position in field 2; RecoUserParams embeds it as its repeated field 5. clear() resets both
 * fields, and computeSerializedSize and writeTo skip defaults under identical conditions so the
 * size matches the output. mergeFrom reads tags until readTag returns 0, which for an embedded
 * message happens at the end of its length prefix.
 */
package com.kuaishou.protobuf.oversea.pymk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RepresentPhoto extends MessageNano
{
  /**
   * Shared zero-length array, also used by RecoUserParams.clear() as the default photo list, so an
   * empty list needs no allocation per instance.
   */
  private static volatile RepresentPhoto[] _emptyArray;
  public int index;
  public String photoId;

  public RepresentPhoto()
  {
    clear();
  }

  public static RepresentPhoto[] emptyArray()
  {
    if (_emptyArray == null)
      synchronized (InternalNano.LAZY_INIT_LOCK)
      {
        if (_emptyArray == null)
          _emptyArray = new RepresentPhoto[0];
      }
    return _emptyArray;
  }

  public static RepresentPhoto parseFrom(byte[] data)
    throws InvalidProtocolBufferNanoException
  {
    return MessageNano.mergeFrom(new RepresentPhoto(), data);
  }

  public RepresentPhoto clear()
  {
    this.photoId = "";
    this.index = 0;
    // -1 forces the size to be recomputed before the next write, since clear() may have changed
    // it.
    this.cachedSize = -1;
    return this;
  }

  protected int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    // An empty id or zero index is not written, so it reads back as the default.
    if (!this.photoId.equals(""))
      size += CodedOutputByteBufferNano.computeStringSize(1, this.photoId);
    if (this.index != 0)
      size += CodedOutputByteBufferNano.computeInt32Size(2, this.index);
    return size;
  }

  public void writeTo(CodedOutputByteBufferNano output)
    throws IOException
  {
    if (!this.photoId.equals(""))
      output.writeString(1, this.photoId);
    if (this.index != 0)
      output.writeInt32(2, this.index);
    super.writeTo(output);
  }

  public static RepresentPhoto parseFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    return new RepresentPhoto().mergeFrom(input);
  }

  public RepresentPhoto mergeFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    while (true)
    {
      // 10 is field 1 with wire type 2 (string) and 16 is field 2 with wire type 0 (varint); any
      // other tag is skipped.
      int tag = input.readTag();
      switch (tag)
      {
      default:
        if (!WireFormatNano.parseUnknownField(input, tag))
          return this;
        break;
      case 0:
        return this;
      case 10:
        this.photoId = input.readString();
        break;
      case 16:
        this.index = input.readInt32();
        break;
      }
    }
  }
}
