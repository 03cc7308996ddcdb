/*
 * Holds one download result, a resource URL string and an int status code, and converts it to and
 * from protobuf wire bytes. clear() sets the defaults, and computeSerializedSize() and writeTo()
 * skip any field still at its default. mergeFrom() reads tags until the input ends and overwrites
 * the fields it recognizes. The shared empty array lets the containing response start with no
 * details without allocating.
 */
package com.kuaishou.sf2018.upload.nano;

/**
 * <pre>
 * kwai下载响应
 * </pre>
 */
public final class SFCdnDownloadDetail extends com.google.protobuf.nano.MessageNano {

  /**
   * volatile so that a thread that sees a non-null value also sees the fully constructed array
   * created under the lock.
   */
  private static volatile SFCdnDownloadDetail[] _emptyArray;
  public static SFCdnDownloadDetail[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an array.
        if (_emptyArray == null) {
          _emptyArray = new SFCdnDownloadDetail[0];
        }
      }
    }
    return _emptyArray;
  }

  /**
   * <pre>
   * 资源下载地址
   * </pre>
   *
   * <code>optional string resourceUrl = 1;</code>
   */
  public String resourceUrl;
  /**
   * <pre>
   * 状态
   * </pre>
   */
  public int code;

  public SFCdnDownloadDetail() {
    clear();
  }

  public com.kuaishou.sf2018.upload.nano.SFCdnDownloadDetail clear() {
    resourceUrl = "";
    code = 0;
    // -1 marks the cached serialized size as stale, so the next size query recomputes it after the
    // reset.
    cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // Default values are not written: an empty URL and a zero code add nothing to the size and
    // produce no bytes, so a default instance serializes to zero bytes.
    if (!this.resourceUrl.equals("")) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
        .computeStringSize(1, this.resourceUrl);
    }
    if (this.code != 0) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
        .computeInt32Size(2, this.code);
    }
    return size;
  }

  @Override
  public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (!this.resourceUrl.equals("")) {
      output.writeString(1, this.resourceUrl);
    }
    if (this.code != 0) {
      output.writeInt32(2, this.code);
    }
    super.writeTo(output);
  }

  @Override
  public com.kuaishou.sf2018.upload.nano.SFCdnDownloadDetail mergeFrom(
          com.google.protobuf.nano.CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      // A tag is the field number shifted left by three plus the wire type: 10 is field 1
      // length-delimited (the string), 16 is field 2 varint (the code), and 0 means the input is
      // exhausted. A field number seen twice keeps the later value.
      switch (tag) {
        case 0:
          return this;
        default: {
          // Unrecognized fields are skipped and dropped; a false result ends parsing early and
          // returns what was read so far.
          if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 10: {
          this.resourceUrl = input.readString();
          break;
        }
        case 16: {
          this.code = input.readInt32();
          break;
        }
      }
    }
  }

  public static com.kuaishou.sf2018.upload.nano.SFCdnDownloadDetail parseFrom(byte[] data)
      throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
    return com.google.protobuf.nano.MessageNano.mergeFrom(new com.kuaishou.sf2018.upload.nano.SFCdnDownloadDetail(), data);
  }

  public static com.kuaishou.sf2018.upload.nano.SFCdnDownloadDetail parseFrom(
          com.google.protobuf.nano.CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new com.kuaishou.sf2018.upload.nano.SFCdnDownloadDetail().mergeFrom(input);
  }
}
