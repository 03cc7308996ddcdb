/*
 * Holds one recommended-user record as a protobuf nano message: three string identifiers, an int
 * position, a repeated list of RepresentPhoto sub-messages, an int location code and a string tag,
 * numbered 1 to 7 on the wire. The constructor runs clear(), so a fresh instance starts with no
 * null strings and an empty photo array. computeSerializedSize produces the byte count that the
 * base class caches in cachedSize, and writeTo must emit exactly the fields counted there.
 * mergeFrom reads tags in a loop until input ends, overwriting scalar fields and appending photos
 * into the current instance.
 */
package com.kuaishou.protobuf.oversea.pymk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RecoUserParams extends MessageNano
{
  /**
   * Shared zero-length array handed out by emptyArray(); volatile so the double-checked lazy
   * initialisation publishes it correctly to other threads.
   */
  private static volatile RecoUserParams[] _emptyArray;
  public String expTag;
  public int followLocation;
  public int index;
  public RepresentPhoto[] photo;
  public String profileUserId;
  public String recoOpenLocation;
  public String recoUserId;

  public RecoUserParams()
  {
    clear();
  }

  public static RecoUserParams[] emptyArray()
  {
    if (_emptyArray == null)
      synchronized (InternalNano.LAZY_INIT_LOCK)
      {
        // The second check under the lock stops two threads that both saw null from each creating
        // an array.
        if (_emptyArray == null)
          _emptyArray = new RecoUserParams[0];
      }
    return _emptyArray;
  }

  public static RecoUserParams parseFrom(byte[] data)
    throws InvalidProtocolBufferNanoException
  {
    return MessageNano.mergeFrom(new RecoUserParams(), data);
  }

  public RecoUserParams clear()
  {
    this.recoUserId = "";
    this.profileUserId = "";
    this.recoOpenLocation = "";
    this.index = 0;
    this.photo = RepresentPhoto.emptyArray();
    this.followLocation = 0;
    this.expTag = "";
    // -1 marks the serialized size as not yet computed, so the next size request recomputes it
    // instead of reusing a stale value.
    this.cachedSize = -1;
    return this;
  }

  protected int computeSerializedSize()
  {
    int size = super.computeSerializedSize();
    // Fields holding their default (empty string or 0) are left out, so they cost no bytes and
    // read back as defaults.
    if (!this.recoUserId.equals(""))
      size += CodedOutputByteBufferNano.computeStringSize(1, this.recoUserId);
    if (!this.profileUserId.equals(""))
      size += CodedOutputByteBufferNano.computeStringSize(2, this.profileUserId);
    if (!this.recoOpenLocation.equals(""))
      size += CodedOutputByteBufferNano.computeStringSize(3, this.recoOpenLocation);
    if (this.index != 0)
      size += CodedOutputByteBufferNano.computeInt32Size(4, this.index);
    // Each non-null photo counts as its own field-5 entry; null slots are skipped here and in
    // writeTo alike, keeping the computed size equal to the bytes written.
    if ((this.photo != null) && (this.photo.length > 0))
      for (int i = 0; ; i++)
      {
        if (i >= this.photo.length)
          break;
        RepresentPhoto representPhoto = this.photo[i];
        if (representPhoto != null)
          size += CodedOutputByteBufferNano.computeMessageSize(5, representPhoto);
      }
    if (this.followLocation != 0)
      size += CodedOutputByteBufferNano.computeInt32Size(6, this.followLocation);
    if (!this.expTag.equals(""))
      size += CodedOutputByteBufferNano.computeStringSize(7, this.expTag);
    return size;
  }

  public void writeTo(CodedOutputByteBufferNano output)
    throws IOException
  {
    // Field order and skip conditions must match computeSerializedSize exactly, since the output
    // buffer is sized from that result.
    if (!this.recoUserId.equals(""))
      output.writeString(1, this.recoUserId);
    if (!this.profileUserId.equals(""))
      output.writeString(2, this.profileUserId);
    if (!this.recoOpenLocation.equals(""))
      output.writeString(3, this.recoOpenLocation);
    if (this.index != 0)
      output.writeInt32(4, this.index);
    if ((this.photo != null) && (this.photo.length > 0))
      for (int i = 0; ; i++)
      {
        if (i >= this.photo.length)
          break;
        RepresentPhoto representPhoto = this.photo[i];
        if (representPhoto != null)
          output.writeMessage(5, representPhoto);
      }
    if (this.followLocation != 0)
      output.writeInt32(6, this.followLocation);
    if (!this.expTag.equals(""))
      output.writeString(7, this.expTag);
    super.writeTo(output);
  }

  public static RecoUserParams parseFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    return new RecoUserParams().mergeFrom(input);
  }

  public RecoUserParams mergeFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    while (true)
    {
      // Each tag is the field number shifted left three bits plus the wire type: 10 is field 1
      // length-delimited, 32 is field 4 varint, 48 is field 6 varint.
      int tag = input.readTag();
      switch (tag)
      {
      default:
        // Unrecognised fields are skipped and not kept; parsing stops if the skip routine reports
        // an end-group tag.
        if (!WireFormatNano.parseUnknownField(input, tag))
          return this;
        break;
      // readTag returns 0 at the end of the input.
      case 0:
        return this;
      case 10:
        this.recoUserId = input.readString();
        break;
      case 18:
        this.profileUserId = input.readString();
        break;
      case 26:
        this.recoOpenLocation = input.readString();
        break;
      case 32:
        this.index = input.readInt32();
        break;
      case 42:
        // Counts the consecutive field-5 entries ahead without consuming them, so the array grows
        // once. New photos are appended after any already held: with 2 existing and 3 incoming the
        // array has 5 slots, slots 2 and 3 are read in the loop and slot 4 after it.
        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
        int i = this.photo == null ? 0 : this.photo.length;
        RepresentPhoto[] photos = new RepresentPhoto[arrayLength + i];
        if (i != 0)
          System.arraycopy(this.photo, 0, photos, 0, i);
        // every element but the last is followed by the tag of the next one
        for (; i < photos.length - 1; i++)
        {
          photos[i] = new RepresentPhoto();
          input.readMessage(photos[i]);
          input.readTag();
        }
        // The last element is read without fetching the following tag, leaving that to the outer
        // loop's readTag.
        photos[i] = new RepresentPhoto();
        input.readMessage(photos[i]);
        this.photo = photos;
        break;
      case 48:
        int location = input.readInt32();
        // Only values 0 to 4 are accepted; any other number is dropped and followLocation keeps
        // its earlier value.
        switch (location)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
          this.followLocation = location;
        }
        break;
      case 58:
        this.expTag = input.readString();
        break;
      }
    }
  }
}
