/*
 * A protocol buffer nano message that holds one user's device snapshot: two timestamps, a user id
 * and a device id, app, network, location and device sub-messages, and a repeated list of Wi-Fi
 * entries. The constructor runs clear(), which resets every field to its default.
 * computeSerializedSize and writeTo test the same default-skipping conditions in the same field
 * order (1 to 9), so the reported size matches the bytes written. mergeFrom reads tagged fields
 * into the existing instance, merging into nested messages and appending Wi-Fi entries, and skips
 * unknown fields.
 */
package com.kuaishou.proto.reco.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.kuaishou.protobuf.log.nano.ClientBase;
import com.kuaishou.protobuf.log.nano.ClientCommon;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;

import java.io.IOException;

public final class UserDeviceStat extends MessageNano {
    /**
     * A shared zero-length array, created lazily with double-checked locking under the library
     * lock; volatile so other threads see the fully published array.
     */
    private static volatile UserDeviceStat[] _emptyArray;
    public ClientCommon.AppPackage app;
    public long clientTimsMs;
    public ClientBase.DevicePackage device;
    public String deviceId;
    public ClientBase.LocationPackage location;
    public ClientBase.NetworkPackage network;
    public long serverTimeMs;
    public long userId;
    /**
     * Reset by clear() to the shared empty array rather than null; null entries inside it are
     * skipped on size and write.
     */
    public ClientStat.WiFiPackage[] wifi;

    public UserDeviceStat() {
        clear();
    }

    public static UserDeviceStat[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new UserDeviceStat[0];
                }
            }
        }
        return _emptyArray;
    }

    public static UserDeviceStat parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new UserDeviceStat(), data);
    }

    public static UserDeviceStat parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new UserDeviceStat().mergeFrom(input);
    }

    public UserDeviceStat clear() {
        this.serverTimeMs = 0;
        this.clientTimsMs = 0;
        this.userId = 0;
        this.deviceId = "";
        this.app = null;
        this.network = null;
        this.location = null;
        this.wifi = ClientStat.WiFiPackage.emptyArray();
        this.device = null;
        // Setting -1 marks the cached size as not yet computed, so the next size request
        // recomputes after the reset.
        this.cachedSize = -1;
        return this;
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.serverTimeMs != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, this.serverTimeMs);
        }
        if (this.clientTimsMs != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.clientTimsMs);
        }
        if (this.userId != 0) {
            size += CodedOutputByteBufferNano.computeUInt64Size(3, this.userId);
        }
        // Requires deviceId to be non-null: a null here throws NullPointerException, both here and
        // in writeTo; clear() sets it to the empty string.
        if (!this.deviceId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(4, this.deviceId);
        }
        if (this.app != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, this.app);
        }
        if (this.network != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(6, this.network);
        }
        if (this.location != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(7, this.location);
        }
        if (this.wifi != null && this.wifi.length > 0) {
            for (ClientStat.WiFiPackage element : this.wifi) {
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(8, element);
                }
            }
        }
        // device, field 9, is counted last to mirror the order in writeTo.
        return this.device != null ? size + CodedOutputByteBufferNano.computeMessageSize(9, this.device) : size;
    }

    public UserDeviceStat mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // readTag returns 0 at the end of input, which ends the loop below.
            int tag = input.readTag();
            if (tag != 0) {
                // Each tag is the field number shifted left 3 bits, ORed with the wire type. For
                // example, 8 is field 1 as a varint (1<<3|0), and 34 is field 4 as
                // length-delimited (4<<3|2).
                if (tag == 8) {
                    this.serverTimeMs = input.readInt64();
                } else if (tag == 16) {
                    this.clientTimsMs = input.readInt64();
                } else if (tag == 24) {
                    this.userId = input.readUInt64();
                } else if (tag == 34) {
                    this.deviceId = input.readString();
                } else if (tag == 42) {
                    // An existing sub-message is reused, so a second occurrence of field 5 merges
                    // into it instead of replacing it.
                    if (this.app == null) {
                        this.app = new ClientCommon.AppPackage();
                    }
                    input.readMessage(this.app);
                } else if (tag == 50) {
                    if (this.network == null) {
                        this.network = new ClientBase.NetworkPackage();
                    }
                    input.readMessage(this.network);
                } else if (tag == 58) {
                    if (this.location == null) {
                        this.location = new ClientBase.LocationPackage();
                    }
                    input.readMessage(this.location);
                } else if (tag == 66) {
                    // Counts how many consecutive tag-66 entries follow, then rewinds to the first
                    // one. Example: 2 existing entries plus 3 in the stream give an array of
                    // length 5.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 66);
                    int i = this.wifi == null ? 0 : this.wifi.length;
                    ClientStat.WiFiPackage[] newArray = new ClientStat.WiFiPackage[(i + arrayLength)];
                    if (i != 0) {
                        System.arraycopy(this.wifi, 0, newArray, 0, i);
                    }
                    // Fills every new slot but the last, reading the next tag after each entry. In
                    // the example, slots 2 and 3 are filled here and slot 4 below.
                    while (i < newArray.length - 1) {
                        newArray[i] = new ClientStat.WiFiPackage();
                        input.readMessage(newArray[i]);
                        input.readTag();
                        i++;
                    }
                    // The last entry is read without consuming a following tag, so the outer
                    // loop's readTag picks up whatever field comes next.
                    newArray[i] = new ClientStat.WiFiPackage();
                    input.readMessage(newArray[i]);
                    this.wifi = newArray;
                } else if (tag == 74) {
                    if (this.device == null) {
                        this.device = new ClientBase.DevicePackage();
                    }
                    input.readMessage(this.device);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            } else {
                return this;
            }
        }
    }

    /**
     * Writes fields in ascending number order, under the same non-default conditions that
     * computeSerializedSize counts.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.serverTimeMs != 0) {
            output.writeInt64(1, this.serverTimeMs);
        }
        if (this.clientTimsMs != 0) {
            output.writeInt64(2, this.clientTimsMs);
        }
        if (this.userId != 0) {
            output.writeUInt64(3, this.userId);
        }
        if (!this.deviceId.equals("")) {
            output.writeString(4, this.deviceId);
        }
        if (this.app != null) {
            output.writeMessage(5, this.app);
        }
        if (this.network != null) {
            output.writeMessage(6, this.network);
        }
        if (this.location != null) {
            output.writeMessage(7, this.location);
        }
        if (this.wifi != null && this.wifi.length > 0) {
            for (ClientStat.WiFiPackage element : this.wifi) {
                if (element != null) {
                    output.writeMessage(8, element);
                }
            }
        }
        if (this.device != null) {
            output.writeMessage(9, this.device);
        }
        // The base class write runs after all known fields.
        super.writeTo(output);
    }
}
