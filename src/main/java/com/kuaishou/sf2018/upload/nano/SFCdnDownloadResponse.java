/*
 * Holds a list of download details and serializes it as repeated embedded messages under field 1.
 * clear() points the list at the shared empty array from SFCdnDownloadDetail, so an empty list
 * costs no allocation. computeSerializedSize() and writeTo() walk the array in order and skip null
 * slots. mergeFrom() appends parsed details to whatever the array already holds instead of
 * replacing it.
 */
package com.kuaishou.sf2018.upload.nano;

/**
 * <pre>
 * 下载响应
 * </pre>
 */
public final class SFCdnDownloadResponse extends com.google.protobuf.nano.MessageNano {

  private static volatile SFCdnDownloadResponse[] _emptyArray;
  public static SFCdnDownloadResponse[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SFCdnDownloadResponse[0];
        }
      }
    }
    return _emptyArray;
  }

  public com.kuaishou.sf2018.upload.nano.SFCdnDownloadDetail[] downloadDetail;

  public SFCdnDownloadResponse() {
    clear();
  }

  public com.kuaishou.sf2018.upload.nano.SFCdnDownloadResponse clear() {
    downloadDetail = com.kuaishou.sf2018.upload.nano.SFCdnDownloadDetail.emptyArray();
    cachedSize = -1;
    return this;
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // Null elements are skipped here and in writeTo, so both agree on the byte count; the array
    // itself is null only if a caller assigned null.
    if (this.downloadDetail != null && this.downloadDetail.length > 0) {
      for (int i = 0; i < this.downloadDetail.length; i++) {
        com.kuaishou.sf2018.upload.nano.SFCdnDownloadDetail element = this.downloadDetail[i];
        if (element != null) {
          size += com.google.protobuf.nano.CodedOutputByteBufferNano
            .computeMessageSize(1, element);
        }
      }
    }
    return size;
  }

  @Override
  public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (this.downloadDetail != null && this.downloadDetail.length > 0) {
      for (int i = 0; i < this.downloadDetail.length; i++) {
        com.kuaishou.sf2018.upload.nano.SFCdnDownloadDetail element = this.downloadDetail[i];
        if (element != null) {
          output.writeMessage(1, element);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  public com.kuaishou.sf2018.upload.nano.SFCdnDownloadResponse mergeFrom(
          com.google.protobuf.nano.CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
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
          // Counts how many consecutive field-1 entries start at the current position and then
          // restores the position, so the array grows once per run of entries instead of once per
          // element.
          int arrayLength = com.google.protobuf.nano.WireFormatNano
              .getRepeatedFieldArrayLength(input, 10);
          // Existing elements are kept: with 2 already present and a run of 3 on the wire,
          // newArray has 5 slots, indexes 0 and 1 are copied, and indexes 2, 3 and 4 are parsed.
          int i = this.downloadDetail == null ? 0 : this.downloadDetail.length;
          com.kuaishou.sf2018.upload.nano.SFCdnDownloadDetail[] newArray =
              new com.kuaishou.sf2018.upload.nano.SFCdnDownloadDetail[i + arrayLength];
          if (i != 0) {
            java.lang.System.arraycopy(this.downloadDetail, 0, newArray, 0, i);
          }
          // In a run, each element except the last is followed by another tag 10, so readTag
          // consumes that tag here. The tag after the last element is left for the outer loop's
          // readTag. In the example, indexes 2 and 3 read a tag afterward and index 4 does not.
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new com.kuaishou.sf2018.upload.nano.SFCdnDownloadDetail();
            input.readMessage(newArray[i]);
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new com.kuaishou.sf2018.upload.nano.SFCdnDownloadDetail();
          input.readMessage(newArray[i]);
          this.downloadDetail = newArray;
          break;
        }
      }
    }
  }

  public static com.kuaishou.sf2018.upload.nano.SFCdnDownloadResponse parseFrom(byte[] data)
      throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
    return com.google.protobuf.nano.MessageNano.mergeFrom(new com.kuaishou.sf2018.upload.nano.SFCdnDownloadResponse(), data);
  }

  public static com.kuaishou.sf2018.upload.nano.SFCdnDownloadResponse parseFrom(
          com.google.protobuf.nano.CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new com.kuaishou.sf2018.upload.nano.SFCdnDownloadResponse().mergeFrom(input);
  }
}
