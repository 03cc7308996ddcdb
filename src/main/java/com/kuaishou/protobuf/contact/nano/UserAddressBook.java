/*
 * Defines a protocol buffer nano message that pairs a user id with a list of UserContact entries.
 * writeTo emits each non-null contact as a separate field 1 entry and then the user id.
 * computeSerializedSize counts the same entries, and mergeFrom appends each run of consecutive
 * contacts it reads to the existing array.
 */
package com.kuaishou.protobuf.contact.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class UserAddressBook extends
    MessageNano {

  private static volatile UserAddressBook[] _emptyArray;
  /**
   * Set by clear to the shared empty array rather than null; null elements are skipped when
   * writing and sizing.
   */
  public UserContact[] userContact;
  public long userId;

  public static UserAddressBook[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new UserAddressBook[0];
        }
      }
    }
    return _emptyArray;
  }

  public UserAddressBook() {
    clear();
  }

  public UserAddressBook clear() {
    userContact = UserContact.emptyArray();
    userId = 0L;
    cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (userContact != null && userContact.length > 0) {
      for (int i = 0; i < userContact.length; i++) {
        UserContact element = userContact[i];
        if (element != null) {
          output.writeMessage(1, element);
        }
      }
    }
    if (userId != 0L) {
      output.writeUInt64(2, userId);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (userContact != null && userContact.length > 0) {
      for (int i = 0; i < userContact.length; i++) {
        UserContact element = userContact[i];
        if (element != null) {
          size += CodedOutputByteBufferNano
              .computeMessageSize(1, element);
        }
      }
    }
    if (userId != 0L) {
      size += CodedOutputByteBufferNano
          .computeUInt64Size(2, userId);
    }
    return size;
  }

  @Override
  public UserAddressBook mergeFrom(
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
        // Counts how many field 1 entries follow in a row, grows the array once by that count and
        // appends. For example, 2 existing contacts and 3 entries in a row give a 5-element array,
        // with the new entries at indexes 2, 3 and 4.
        case 10: {
          int arrayLength = WireFormatNano
              .getRepeatedFieldArrayLength(input, 10);
          int i = userContact == null ? 0 : userContact.length;
          UserContact[] newArray =
              new UserContact[i + arrayLength];
          if (i != 0) {
            java.lang.System.arraycopy(userContact, 0, newArray, 0, i);
          }
          // Between entries the loop consumes the next tag, which the count already showed to be
          // 10; the last entry is read without it, so the outer readTag sees whatever follows the
          // run.
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new UserContact();
            input.readMessage(newArray[i]);
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new UserContact();
          input.readMessage(newArray[i]);
          userContact = newArray;
          break;
        }
        // Field 2 as a varint: tag (2 << 3) | 0 = 16.
        case 16: {
          userId = input.readUInt64();
          break;
        }
      }
    }
  }

  public static UserAddressBook parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new UserAddressBook(), data);
  }

  public static UserAddressBook parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new UserAddressBook().mergeFrom(input);
  }
}
