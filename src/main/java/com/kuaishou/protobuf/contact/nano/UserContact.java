/*
 * Defines a protocol buffer nano message with two strings, a contact name (field 1) and a phone
 * hash (field 2), used as the repeated element of UserAddressBook. Each string is written only
 * when non-empty, and computeSerializedSize counts the same two. mergeFrom reads tags 10 and 18
 * until input ends and skips any other tag.
 */
package com.kuaishou.protobuf.contact.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class UserContact extends
    MessageNano {

  private static volatile UserContact[] _emptyArray;
  public java.lang.String contactName;
  public java.lang.String phoneHash;

  public static UserContact[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new UserContact[0];
        }
      }
    }
    return _emptyArray;
  }

  public UserContact() {
    clear();
  }

  /**
   * Both strings start empty, not null; writeTo and computeSerializedSize call equals on them and
   * would throw if a caller set either one to null.
   */
  public UserContact clear() {
    contactName = "";
    phoneHash = "";
    cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (!contactName.equals("")) {
      output.writeString(1, contactName);
    }
    if (!phoneHash.equals("")) {
      output.writeString(2, phoneHash);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (!contactName.equals("")) {
      size += CodedOutputByteBufferNano
          .computeStringSize(1, contactName);
    }
    if (!phoneHash.equals("")) {
      size += CodedOutputByteBufferNano
          .computeStringSize(2, phoneHash);
    }
    return size;
  }

  /**
   * Inside a UserAddressBook the input is limited to this entry's length, so readTag returns 0 at
   * the end of the entry and the loop stops there.
   */
  @Override
  public UserContact mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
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
          contactName = input.readString();
          break;
        }
        case 18: {
          phoneHash = input.readString();
          break;
        }
      }
    }
  }

  public static UserContact parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new UserContact(), data);
  }

  public static UserContact parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new UserContact().mergeFrom(input);
  }
}
