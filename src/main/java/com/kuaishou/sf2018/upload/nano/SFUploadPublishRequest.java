/*
 * Carries the data sent when publishing an upload: a context string, the video width and height, a
 * failure count, and four nested SFCdnResponseInfo records for the cover, video, config and face
 * uploads. Scalars default to zero or empty and nested records to null, and only non-default
 * fields are sized and written, in field-number order. Nested records are embedded as
 * length-delimited messages, so writeTo() emits each record's length before its bytes. Parsing
 * overwrites scalar fields and merges into nested records.
 */
package com.kuaishou.sf2018.upload.nano;

/**
 * <pre>
 * 上传请求实体
 * </pre>
 */
public final class SFUploadPublishRequest extends com.google.protobuf.nano.MessageNano {

  /**
   * Uses the same lazily created, lock-guarded zero-length array as the other message classes, as
   * an empty value for repeated fields.
   */
  private static volatile SFUploadPublishRequest[] _emptyArray;
  public static SFUploadPublishRequest[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SFUploadPublishRequest[0];
        }
      }
    }
    return _emptyArray;
  }

  /**
   * <pre>
   * 上下文
   * </pre>
   *
   * <code>string context = 1;</code>
   */
  public String context;
  /**
   * <pre>
   * 视频宽度
   * </pre>
   *
   * <code>uint32 videoWidth = 2;</code>
   */
  public int videoWidth;
  /**
   * <pre>
   * 视频高度
   * </pre>
   *
   * <code>uint32 videoHeight = 3;</code>
   */
  public int videoHeight;
  /**
   * <pre>
   * 失败次数
   * </pre>
   *
   * <code>uint32 failureTimes = 4;</code>
   */
  public int failureTimes;
  /**
   * <pre>
   * 封面信息
   * </pre>
   *
   * <code>.kuaishou.sf2018.upload.SFCdnResponseInfo coverResponseInfo = 5;</code>
   */
  public SFCdnResponseInfo coverResponseInfo;
  /**
   * <pre>
   * 视频信息
   * </pre>
   *
   * <code>.kuaishou.sf2018.upload.SFCdnResponseInfo videoResponseInfo = 6;</code>
   */
  public SFCdnResponseInfo videoResponseInfo;
  /**
   * <pre>
   * 配置信息
   * </pre>
   *
   * <code>.kuaishou.sf2018.upload.SFCdnResponseInfo configResponseInfo = 7;</code>
   */
  public SFCdnResponseInfo configResponseInfo;
  /**
   * <pre>
   * 人脸信息
   * </pre>
   *
   * <code>.kuaishou.sf2018.upload.SFCdnResponseInfo faceResponseInfo = 8;</code>
   */
  public SFCdnResponseInfo faceResponseInfo;

  public SFUploadPublishRequest() {
    clear();
  }

  public com.kuaishou.sf2018.upload.nano.SFUploadPublishRequest clear() {
    context = "";
    videoWidth = 0;
    videoHeight = 0;
    failureTimes = 0;
    coverResponseInfo = null;
    videoResponseInfo = null;
    configResponseInfo = null;
    faceResponseInfo = null;
    // Resetting cachedSize forces the next size query to recompute instead of returning a size
    // from before the reset.
    cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // Strings are compared with equals, so any empty string, parsed or assigned, counts as absent;
    // context must be non-null here and in writeTo because equals is called on it.
    if (!this.context.equals("")) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
        .computeStringSize(1, this.context);
    }
    if (this.videoWidth != 0) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
        .computeUInt32Size(2, this.videoWidth);
    }
    if (this.videoHeight != 0) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
        .computeUInt32Size(3, this.videoHeight);
    }
    if (this.failureTimes != 0) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
        .computeUInt32Size(4, this.failureTimes);
    }
    // A nested record is sized as its tag plus its length prefix plus its own serialized size. An
    // instance that is present but empty still costs two bytes (the tag and a zero length), while
    // a null one costs nothing.
    if (this.coverResponseInfo != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
        .computeMessageSize(5, this.coverResponseInfo);
    }
    if (this.videoResponseInfo != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
        .computeMessageSize(6, this.videoResponseInfo);
    }
    if (this.configResponseInfo != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
        .computeMessageSize(7, this.configResponseInfo);
    }
    if (this.faceResponseInfo != null) {
      size += com.google.protobuf.nano.CodedOutputByteBufferNano
        .computeMessageSize(8, this.faceResponseInfo);
    }
    return size;
  }

  @Override
  public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (!this.context.equals("")) {
      output.writeString(1, this.context);
    }
    if (this.videoWidth != 0) {
      output.writeUInt32(2, this.videoWidth);
    }
    if (this.videoHeight != 0) {
      output.writeUInt32(3, this.videoHeight);
    }
    if (this.failureTimes != 0) {
      output.writeUInt32(4, this.failureTimes);
    }
    // The length prefix is taken from the nested record's cached size, so a nested record must not
    // change between the outer size computation and this write.
    if (this.coverResponseInfo != null) {
      output.writeMessage(5, this.coverResponseInfo);
    }
    if (this.videoResponseInfo != null) {
      output.writeMessage(6, this.videoResponseInfo);
    }
    if (this.configResponseInfo != null) {
      output.writeMessage(7, this.configResponseInfo);
    }
    if (this.faceResponseInfo != null) {
      output.writeMessage(8, this.faceResponseInfo);
    }
    super.writeTo(output);
  }

  @Override
  public com.kuaishou.sf2018.upload.nano.SFUploadPublishRequest mergeFrom(
          com.google.protobuf.nano.CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      // Tags 16, 24 and 32 are varint fields 2 to 4; tags 10, 42, 50, 58 and 66 are
      // length-delimited fields 1 and 5 to 8.
      switch (tag) {
        case 0:
          return this;
        default: {
          if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 10: {
          this.context = input.readString();
          break;
        }
        case 16: {
          this.videoWidth = input.readUInt32();
          break;
        }
        case 24: {
          this.videoHeight = input.readUInt32();
          break;
        }
        case 32: {
          this.failureTimes = input.readUInt32();
          break;
        }
        case 42: {
          // An existing record is reused. If field 5 appears twice, or this object already held a
          // cover record, the new data merges into it: scalars present in the input are
          // overwritten and header entries are added.
          if (this.coverResponseInfo == null) {
            this.coverResponseInfo = new com.kuaishou.sf2018.upload.nano.SFCdnResponseInfo();
          }
          input.readMessage(this.coverResponseInfo);
          break;
        }
        case 50: {
          if (this.videoResponseInfo == null) {
            this.videoResponseInfo = new com.kuaishou.sf2018.upload.nano.SFCdnResponseInfo();
          }
          input.readMessage(this.videoResponseInfo);
          break;
        }
        case 58: {
          if (this.configResponseInfo == null) {
            this.configResponseInfo = new com.kuaishou.sf2018.upload.nano.SFCdnResponseInfo();
          }
          input.readMessage(this.configResponseInfo);
          break;
        }
        case 66: {
          if (this.faceResponseInfo == null) {
            this.faceResponseInfo = new com.kuaishou.sf2018.upload.nano.SFCdnResponseInfo();
          }
          input.readMessage(this.faceResponseInfo);
          break;
        }
      }
    }
  }

  /**
   * Parses a whole byte array into a new instance; malformed input surfaces as
   * InvalidProtocolBufferNanoException.
   */
  public static com.kuaishou.sf2018.upload.nano.SFUploadPublishRequest parseFrom(byte[] data)
      throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
    return com.google.protobuf.nano.MessageNano.mergeFrom(new com.kuaishou.sf2018.upload.nano.SFUploadPublishRequest(), data);
  }

  public static com.kuaishou.sf2018.upload.nano.SFUploadPublishRequest parseFrom(
          com.google.protobuf.nano.CodedInputByteBufferNano input)
      throws java.io.IOException {
    // Reads from the stream until a zero tag or an end-group tag stops mergeFrom. Within a larger
    // stream, the caller must limit the input to this message's bytes.
    return new com.kuaishou.sf2018.upload.nano.SFUploadPublishRequest().mergeFrom(input);
  }
}
