/*
 * Describes the outcome of one upload: the server response code and text, the time it took, the
 * response headers as a string-to-string map, and a client-side error code and message. Each field
 * is written only when it differs from its default (zero, empty string or null map), in
 * field-number order. computeSerializedSize() applies the same conditions, so the length prefix
 * used when this message is embedded matches the bytes written. mergeFrom() builds the header map
 * lazily as entries arrive.
 */
package com.kuaishou.sf2018.upload.nano;

/**
 * <pre>
 * cdn上传信息
 * </pre>
 */
public final class SFCdnResponseInfo extends com.google.protobuf.nano.MessageNano {

  private static volatile SFCdnResponseInfo[] _emptyArray;
  public static SFCdnResponseInfo[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SFCdnResponseInfo[0];
        }
      }
    }
    return _emptyArray;
  }

  /**
   * <pre>
   * 响应码
   * </pre>
   *
   * <code>uint32 responseCode = 1;</code>
   */
  public int responseCode;
  /**
   * <pre>
   * 响应信息
   * </pre>
   *
   * <code>string responseContent = 2;</code>
   */
  public String responseContent;
  /**
   * <pre>
   * 此次上传耗时
   * </pre>
   *
   * <code>uint32 cost = 3;</code>
   */
  public int cost;
  /**
   * <pre>
   * cdn响应头信息
   * </pre>
   *
   * <code>map&lt;string, string&gt; responseHeader = 4;</code>
   */
  public java.util.Map<String, String> responseHeader;
  /**
   * <pre>
   * cdn客户端错误码
   * </pre>
   *
   * <code>uint32 clientErrCode = 5;</code>
   */
  public int clientErrCode;
  /**
   * <pre>
   * 客户端出错信息
   * </pre>
   *
   * <code>string clientErrMsg = 6;</code>
   */
  public String clientErrMsg;

  public SFCdnResponseInfo() {
    clear();
  }

  public com.kuaishou.sf2018.upload.nano.SFCdnResponseInfo clear() {
    responseCode = 0;
    responseContent = "";
    cost = 0;
    // The default is null, not an empty map, and means no headers; both the size path and the
    // write path test for null before touching it.
    responseHeader = null;
    clientErrCode = 0;
    clientErrMsg = "";
    cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // The uint32 fields are held in a Java int, so values above 2147483647 read back as negative
    // numbers; zero counts as absent and is skipped.
    if (this.responseCode != 0) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
        .computeUInt32Size(1, this.responseCode);
    }
    if (!this.responseContent.equals("")) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
        .computeStringSize(2, this.responseContent);
    }
    if (this.cost != 0) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
        .computeUInt32Size(3, this.cost);
    }
    // Each map entry is encoded as its own field-4 embedded message holding a key and a value, so
    // an empty non-null map contributes nothing.
    if (this.responseHeader != null) {
      // key and value are both strings (field type 9)
      size += com.google.protobuf.nano.InternalNano.computeMapFieldSize(
          this.responseHeader, 4, 9, 9);
    }
    if (this.clientErrCode != 0) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
        .computeUInt32Size(5, this.clientErrCode);
    }
    if (!this.clientErrMsg.equals("")) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
        .computeStringSize(6, this.clientErrMsg);
    }
    return size;
  }

  @Override
  public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (this.responseCode != 0) {
      output.writeUInt32(1, this.responseCode);
    }
    if (!this.responseContent.equals("")) {
      output.writeString(2, this.responseContent);
    }
    if (this.cost != 0) {
      output.writeUInt32(3, this.cost);
    }
    if (this.responseHeader != null) {
      com.google.protobuf.nano.InternalNano.serializeMapField(
          output, this.responseHeader, 4, 9, 9);
    }
    if (this.clientErrCode != 0) {
      output.writeUInt32(5, this.clientErrCode);
    }
    if (!this.clientErrMsg.equals("")) {
      output.writeString(6, this.clientErrMsg);
    }
    super.writeTo(output);
  }

  @Override
  public com.kuaishou.sf2018.upload.nano.SFCdnResponseInfo mergeFrom(
          com.google.protobuf.nano.CodedInputByteBufferNano input)
      throws java.io.IOException {
    // The factory supplies the map implementation used when the first header entry creates
    // responseHeader.
    com.google.protobuf.nano.MapFactories.MapFactory mapFactory =
        com.google.protobuf.nano.MapFactories.getMapFactory();
    while (true) {
      int tag = input.readTag();
      // Tags 8, 24 and 40 are varints for fields 1, 3 and 5; tags 18, 34 and 50 are
      // length-delimited fields 2, 4 and 6. A scalar field seen twice keeps the last value.
      switch (tag) {
        case 0:
          return this;
        default: {
          if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 8: {
          this.responseCode = input.readUInt32();
          break;
        }
        case 18: {
          this.responseContent = input.readString();
          break;
        }
        case 24: {
          this.cost = input.readUInt32();
          break;
        }
        case 34: {
          // Reads one entry (key tag 10, value tag 18, both strings) and puts it into the map,
          // creating the map through mapFactory if it is still null; a repeated key replaces the
          // earlier value.
          this.responseHeader = com.google.protobuf.nano.InternalNano.mergeMapEntry(
              input, this.responseHeader, mapFactory, 9, 9, null, 10, 18);
          break;
        }
        case 40: {
          this.clientErrCode = input.readUInt32();
          break;
        }
        case 50: {
          this.clientErrMsg = input.readString();
          break;
        }
      }
    }
  }

  public static com.kuaishou.sf2018.upload.nano.SFCdnResponseInfo parseFrom(byte[] data)
      throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
    return com.google.protobuf.nano.MessageNano.mergeFrom(new com.kuaishou.sf2018.upload.nano.SFCdnResponseInfo(), data);
  }

  public static com.kuaishou.sf2018.upload.nano.SFCdnResponseInfo parseFrom(
          com.google.protobuf.nano.CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new com.kuaishou.sf2018.upload.nano.SFCdnResponseInfo().mergeFrom(input);
  }
}
