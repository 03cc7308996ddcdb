package com.kuaishou.protobuf.client.event.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Message types for client events. Each class maps its public fields to numbered protobuf fields.
 */
public interface ClientEvent {
  final class ClientEventRequest extends
      MessageNano {

    /**
     * Shared zero-length array, created once on the first emptyArray call. It is volatile so the
     * double-checked lock below publishes it fully.
     */
    private static volatile ClientEventRequest[] _emptyArray;
    public java.lang.String deviceId;
    public long userId;
    public int clientEventType;
    public long time;
    public long serverTime;
    public boolean isBack;
    public boolean awake;
    public java.lang.String startSource;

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

    public ClientEventRequest() {
      clear();
    }

    /**
     * Resets every field to its protobuf default and drops the cached size, so a reused instance
     * serializes as empty. Strings become "" rather than null because writeTo calls equals on
     * them.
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

    public void writeTo(CodedOutputByteBufferNano output)
        throws java.io.IOException {
      // Fields still at their default are left off the wire. A reader gets the same default back,
      // so zero, empty and false cannot be told apart from unset.
      if (userId != 0L) {
        output.writeUInt64(1, userId);
      }
      if (!deviceId.equals("")) {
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
      if (isBack != false) {
        output.writeBool(6, isBack);
      }
      if (!startSource.equals("")) {
        output.writeString(7, startSource);
      }
      if (awake != false) {
        output.writeBool(8, awake);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      // These conditions must mirror writeTo exactly, or the declared size will not match the
      // bytes written.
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

    @Override
    public ClientEventRequest mergeFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
      while (true) {
        // A tag is the field number shifted left by three plus the wire type. For example, 8 is
        // field 1 varint and 58 is field 7 length-delimited. Zero means end of input.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            // Unknown fields are skipped. False means an end-group tag, which ends this message.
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
          case 24: {
            // Only the ClientEventType values 0 to 5 are kept. Any other number is read and
            // dropped, leaving the previous value in place.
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

    public static ClientEventRequest parseFrom(byte[] data)
        throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new ClientEventRequest(), data);
    }

    public static ClientEventRequest parseFrom(
            CodedInputByteBufferNano input)
        throws java.io.IOException {
      return new ClientEventRequest().mergeFrom(input);
    }
  }
  @Retention(RetentionPolicy.SOURCE)
  @interface ClientEventType {
    int UNKNOWN = 0;
    int DEBLOCK = 1;
    int BRIGHT_SCREEN = 2;
    int PRESS_HOME = 3;
    int START_SERVICE = 4;
    int PERIOD_EVENT = 5;
  }
}
