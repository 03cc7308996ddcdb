/*
 * Nano protobuf message classes for search client log events: a wrapper message holds exactly one
 * of three payloads, and those payloads nest item and keyword messages. Each class serializes
 * through writeTo and computeSerializedSize, which skip fields still at their default value and
 * must add the same fields in the same order, since a nested message's length prefix comes from
 * its computed size. Each class parses through mergeFrom, a loop that reads wire tags until the
 * input ends and dispatches on the tag value. Enumerated fields are plain ints whose allowed
 * values are listed in source-only annotations, and mergeFrom drops any value not listed there.
 * Calling clear resets every field to its default and marks the cached size as unknown by setting
 * it to -1.
 */
package com.kuaishou.protobuf.search.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Serves only as a namespace: nested classes declared in an interface are implicitly public and
 * static, so callers write SearchClientLogProto.SearchItem and so on.
 */
public interface SearchClientLogProto {

  /**
   * With SOURCE retention the annotation is gone after compilation, so these constants are
   * ordinary int values; SearchKeywordRealShowLog.mergeFrom stores fromPage only when the decoded
   * value is one of the six listed here.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface SearchFromPage {
    int UNKNOWN_PAGE = 0;
    int USER_INPUT = 1;
    int SUGGESTION = 2;
    int CORRECTION = 3;
    int HISTORY = 4;
    int TRENDING = 5;
  }

  @Retention(RetentionPolicy.SOURCE)
  @interface SearchSugItemType {
    int UNKNOWN_SUG_ITEM = 0;
    int QUERY = 1;
    int BIGV = 2;
    int USER_FOLLOW = 3;
    int CONTACT = 4;
    int QQ_FRIEND = 5;
  }

  /**
   * SearchItem.mergeFrom accepts only these eight values for its type field; any other decoded int
   * is read and discarded.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface SearchItemType {
    int UNKNOWN_SEARCH_ITEM = 0;
    int USER = 1;
    int TEXT_TAG = 2;
    int MMU_TAG = 3;
    int MUSIC = 4;
    int PHOTO = 5;
    int LIVE_STREAM = 6;
    int MUSIC_ARTIST = 7;
  }

  /**
   * SearchActionLog.mergeFrom copies a decoded actionType only if it equals one of these ten
   * constants, so a value such as 11 leaves the field unchanged.
   */
  @Retention(RetentionPolicy.SOURCE)
  @interface SearchActionType {
    int UNKNOWN_SEARCH_ACTION = 0;
    int CLICK = 1;
    int FOLLOW = 2;
    int LIKE = 3;
    int CLICK_USER_MORE = 4;
    int CLICK_USER_TAB = 5;
    int CLICK_TAG_MORE = 6;
    int CLICK_TAG_TAB = 7;
    int CLICK_COMBO_TAB = 8;
    int CLICK_FEED_TAB = 9;
  }

  /**
   * Holds at most one of three payload messages, like a protobuf oneof: logCase_ records which
   * one, and its value matches the payload's field number.
   */
  final class SearchClientLog extends MessageNano {
    /**
     * A single shared zero-length array, created lazily on first use; sharing it is harmless
     * because an empty array has no slots to change.
     */
    private static volatile SearchClientLog[] _emptyArray;
    public static final int REAL_SHOW_LOG_FIELD_NUMBER = 1;
    public static final int ACTION_LOG_FIELD_NUMBER = 2;
    public static final int KEYWORD_REAL_SHOW_LOG_FIELD_NUMBER = 3;
    /**
     * 0 means no payload is set, while 1, 2 and 3 mean log_ holds a SearchRealShowLog,
     * SearchActionLog or SearchKeywordRealShowLog respectively; every getter, writeTo and
     * computeSerializedSize casts log_ based on this value.
     */
    private int logCase_;
    /**
     * Null whenever logCase_ is 0; otherwise its runtime type must match logCase_ or the casts
     * elsewhere throw ClassCastException.
     */
    private Object log_;

    /**
     * Double-checked locking: the volatile read avoids taking the lock after the first call, and
     * the second null check inside the lock stops two threads that both saw null from each
     * creating an array.
     */
    public static SearchClientLog[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new SearchClientLog[0];
          }
        }
      }
      return _emptyArray;
    }

    public SearchClientLog() {
      clear();
    }

    public int getLogCase() {
      return logCase_;
    }

    /**
     * Drops whichever payload is set and returns this so calls can be chained.
     */
    public SearchClientLog clearLog() {
      this.logCase_ = 0;
      this.log_ = null;
      return this;
    }

    public SearchRealShowLog getRealShowLog() {
      // Returns null instead of throwing when a different payload, or none, is set, so a null
      // result alone does not tell callers which case holds.
      return logCase_ == 1 ? (SearchRealShowLog) log_ : null;
    }

    public boolean hasRealShowLog() {
      return logCase_ == 1;
    }

    /**
     * Setting any payload replaces the previous one whatever its kind; a null argument is rejected
     * because logCase_ would then claim a payload that isn't there.
     */
    public SearchClientLog setRealShowLog(SearchRealShowLog realShowLog) {
      if (realShowLog == null) {
        throw new NullPointerException();
      }
      logCase_ = 1;
      log_ = realShowLog;
      return this;
    }

    public SearchActionLog getActionLog() {
      return logCase_ == 2 ? (SearchActionLog) log_ : null;
    }

    public boolean hasActionLog() {
      return logCase_ == 2;
    }

    public SearchClientLog setActionLog(SearchActionLog actionLog) {
      if (actionLog == null) {
        throw new NullPointerException();
      }
      logCase_ = 2;
      log_ = actionLog;
      return this;
    }

    public SearchKeywordRealShowLog getKeywordRealShowLog() {
      return logCase_ == 3 ? (SearchKeywordRealShowLog) log_ : null;
    }

    public boolean hasKeywordRealShowLog() {
      return logCase_ == 3;
    }

    public SearchClientLog setKeywordRealShowLog(SearchKeywordRealShowLog keywordRealShowLog) {
      if (keywordRealShowLog == null) {
        throw new NullPointerException();
      }
      logCase_ = 3;
      log_ = keywordRealShowLog;
      return this;
    }

    /**
     * Called by the constructor, so a new instance starts with no payload and an unknown cached
     * size.
     */
    public SearchClientLog clear() {
      logCase_ = 0;
      log_ = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (logCase_ == 1) {
        output.writeMessage(1, (SearchRealShowLog) log_);
      }
      if (logCase_ == 2) {
        output.writeMessage(2, (SearchActionLog) log_);
      }
      if (logCase_ == 3) {
        output.writeMessage(3, (SearchKeywordRealShowLog) log_);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (logCase_ == 1) {
        size += CodedOutputByteBufferNano.computeMessageSize(1, (SearchRealShowLog) log_);
      }
      if (logCase_ == 2) {
        size += CodedOutputByteBufferNano.computeMessageSize(2, (SearchActionLog) log_);
      }
      if (logCase_ == 3) {
        size += CodedOutputByteBufferNano.computeMessageSize(3, (SearchKeywordRealShowLog) log_);
      }
      return size;
    }

    @Override
    public SearchClientLog mergeFrom(CodedInputByteBufferNano input) throws IOException {
      // Exits only by returning: a tag of 0 means the input is exhausted, and parseUnknownField
      // returning false means an end-group tag was reached.
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0: {
            return this;
          }
          default: {
            // Skips any field this class does not recognize, including known field numbers that
            // arrive with an unexpected wire type.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1 with wire type 2 (length-delimited). If a real-show payload is
          // already present it is reused, so repeated occurrences merge into one message; if
          // another case was set, a new object replaces it and the old payload is lost.
          case 10: {
            if (logCase_ != 1) {
              log_ = new SearchRealShowLog();
            }
            input.readMessage((SearchRealShowLog) log_);
            logCase_ = 1;
            break;
          }
          // Tag 18 is field 2, length-delimited; same reuse-or-replace rule as above, keyed on
          // case 2.
          case 18: {
            if (logCase_ != 2) {
              log_ = new SearchActionLog();
            }
            input.readMessage((SearchActionLog) log_);
            logCase_ = 2;
            break;
          }
          case 26: {
            if (logCase_ != 3) {
              log_ = new SearchKeywordRealShowLog();
            }
            input.readMessage((SearchKeywordRealShowLog) log_);
            logCase_ = 3;
            break;
          }
        }
      }
    }

    /**
     * Parses into a fresh instance, so the result holds only what the stream contains.
     */
    public static SearchClientLog parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new SearchClientLog().mergeFrom(input);
    }

    /**
     * Parses a complete byte array; malformed data surfaces as InvalidProtocolBufferNanoException
     * rather than a plain IOException.
     */
    public static SearchClientLog parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new SearchClientLog(), data);
    }
  }

  /**
   * A keyword impression log: a session id, the page kind the search came from, and a repeated
   * list of keyword entries.
   */
  final class SearchKeywordRealShowLog extends MessageNano {
    private static volatile SearchKeywordRealShowLog[] _emptyArray;
    public String sessionId = "";
    public int fromPage = 0;
    /**
     * Starts as the shared empty array, so there is no allocation until keywords are added;
     * writeTo and computeSerializedSize also tolerate null here.
     */
    public SearchKeywordItem[] keywordItem = SearchKeywordItem.emptyArray();

    public static SearchKeywordRealShowLog[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new SearchKeywordRealShowLog[0];
          }
        }
      }
      return _emptyArray;
    }

    public SearchKeywordRealShowLog() {
      clear();
    }

    public SearchKeywordRealShowLog clear() {
      sessionId = "";
      fromPage = 0;
      keywordItem = SearchKeywordItem.emptyArray();
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Empty strings are the proto3 default and are left off the wire; a parser that reads
      // nothing for field 1 ends up with "" again.
      if (!sessionId.equals("")) {
        output.writeString(1, sessionId);
      }
      if (fromPage != 0) {
        output.writeInt32(2, fromPage);
      }
      // Null slots in the array are skipped, so a receiver parses only the non-null elements and
      // the array may come back shorter.
      if (keywordItem != null && keywordItem.length > 0) {
        for (int i = 0; i < keywordItem.length; i++) {
          SearchKeywordItem element = keywordItem[i];
          if (element != null) {
            output.writeMessage(3, element);
          }
        }
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!sessionId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, sessionId);
      }
      if (fromPage != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(2, fromPage);
      }
      if (keywordItem != null && keywordItem.length > 0) {
        for (int i = 0; i < keywordItem.length; i++) {
          SearchKeywordItem element = keywordItem[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, element);
          }
        }
      }
      return size;
    }

    @Override
    public SearchKeywordRealShowLog mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0: {
            return this;
          }
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            sessionId = input.readString();
            break;
          }
          // Tag 16 is field 2 with wire type 0 (varint). An out-of-range value is consumed but not
          // kept, so fromPage keeps its earlier value rather than taking the unknown number.
          case 16: {
            int value = input.readInt32();
            switch (value) {
              case SearchFromPage.UNKNOWN_PAGE:
              case SearchFromPage.USER_INPUT:
              case SearchFromPage.SUGGESTION:
              case SearchFromPage.CORRECTION:
              case SearchFromPage.HISTORY:
              case SearchFromPage.TRENDING: {
                fromPage = value;
                break;
              }
            }
            break;
          }
          case 26: {
            // The helper counts how many consecutive field-3 tags follow, starting with the
            // current one, then rewinds the input. Example: with 2 entries already held and 3 on
            // the wire, newArray has length 5, indices 0 and 1 are copied, and 2 through 4 are
            // parsed.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
            int i = keywordItem == null ? 0 : keywordItem.length;
            SearchKeywordItem[] newArray = new SearchKeywordItem[i + arrayLength];
            if (i != 0) {
              System.arraycopy(keywordItem, 0, newArray, 0, i);
            }
            // Each element except the last is followed by another field-3 tag, which readTag
            // consumes here so the next readMessage starts at the element body.
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new SearchKeywordItem();
              input.readMessage(newArray[i]);
              input.readTag();
            }
            // The last element is read outside the loop so that the tag after it is left for the
            // outer loop, which must dispatch it as a possibly different field.
            newArray[i] = new SearchKeywordItem();
            input.readMessage(newArray[i]);
            keywordItem = newArray;
            break;
          }
        }
      }
    }

    public static SearchKeywordRealShowLog parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new SearchKeywordRealShowLog().mergeFrom(input);
    }

    public static SearchKeywordRealShowLog parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new SearchKeywordRealShowLog(), data);
    }
  }

  /**
   * An impression log: a session id and a repeated list of shown items.
   */
  final class SearchRealShowLog extends MessageNano {
    private static volatile SearchRealShowLog[] _emptyArray;
    public String sessionId = "";
    public SearchItem[] item = SearchItem.emptyArray();

    public static SearchRealShowLog[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new SearchRealShowLog[0];
          }
        }
      }
      return _emptyArray;
    }

    public SearchRealShowLog() {
      clear();
    }

    public SearchRealShowLog clear() {
      sessionId = "";
      item = SearchItem.emptyArray();
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // Fields are written in field-number order, matching the order computeSerializedSize adds
      // their sizes.
      if (!sessionId.equals("")) {
        output.writeString(1, sessionId);
      }
      if (item != null && item.length > 0) {
        for (int i = 0; i < item.length; i++) {
          SearchItem element = item[i];
          if (element != null) {
            output.writeMessage(2, element);
          }
        }
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!sessionId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, sessionId);
      }
      if (item != null && item.length > 0) {
        for (int i = 0; i < item.length; i++) {
          SearchItem element = item[i];
          if (element != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, element);
          }
        }
      }
      return size;
    }

    @Override
    public SearchRealShowLog mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0: {
            return this;
          }
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            sessionId = input.readString();
            break;
          }
          case 18: {
            // Same grow-and-append pattern as the keyword list: entries already present are kept
            // and the new ones are appended after them, so calling mergeFrom twice concatenates
            // the lists.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
            int i = item == null ? 0 : item.length;
            SearchItem[] newArray = new SearchItem[i + arrayLength];
            if (i != 0) {
              System.arraycopy(item, 0, newArray, 0, i);
            }
            for (; i < newArray.length - 1; i++) {
              newArray[i] = new SearchItem();
              input.readMessage(newArray[i]);
              // Consumes the repeated tag (18) that the count step already confirmed comes next.
              input.readTag();
            }
            newArray[i] = new SearchItem();
            input.readMessage(newArray[i]);
            item = newArray;
            break;
          }
        }
      }
    }

    public static SearchRealShowLog parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new SearchRealShowLog().mergeFrom(input);
    }

    public static SearchRealShowLog parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new SearchRealShowLog(), data);
    }
  }

  /**
   * One user action within a search session: the kind of action and the single item it targeted.
   */
  final class SearchActionLog extends MessageNano {
    private static volatile SearchActionLog[] _emptyArray;
    public String sessionId = "";
    public int actionType = 0;
    /**
     * Null means no item, and nothing is written for field 3; unlike the string and int fields it
     * has no non-null default.
     */
    public SearchItem item = null;

    public static SearchActionLog[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new SearchActionLog[0];
          }
        }
      }
      return _emptyArray;
    }

    public SearchActionLog() {
      clear();
    }

    public SearchActionLog clear() {
      sessionId = "";
      actionType = 0;
      item = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      if (!sessionId.equals("")) {
        output.writeString(1, sessionId);
      }
      if (actionType != 0) {
        output.writeInt32(2, actionType);
      }
      // Only presence is checked, so a non-null but empty SearchItem is still written as a
      // zero-length field 3.
      if (item != null) {
        output.writeMessage(3, this.item);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!sessionId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, sessionId);
      }
      if (actionType != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(2, actionType);
      }
      if (item != null) {
        size += CodedOutputByteBufferNano.computeMessageSize(3, this.item);
      }
      return size;
    }

    @Override
    public SearchActionLog mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0: {
            return this;
          }
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          case 10: {
            sessionId = input.readString();
            break;
          }
          case 16: {
            int value = input.readInt32();
            switch (value) {
              case SearchActionType.UNKNOWN_SEARCH_ACTION:
              case SearchActionType.CLICK:
              case SearchActionType.FOLLOW:
              case SearchActionType.LIKE:
              case SearchActionType.CLICK_USER_MORE:
              case SearchActionType.CLICK_USER_TAB:
              case SearchActionType.CLICK_TAG_MORE:
              case SearchActionType.CLICK_TAG_TAB:
              case SearchActionType.CLICK_COMBO_TAB:
              case SearchActionType.CLICK_FEED_TAB: {
                actionType = value;
                break;
              }
            }
            break;
          }
          case 26: {
            // An item already present is merged into rather than replaced, so two field-3
            // occurrences combine their fields, with later scalar values winning.
            if (this.item == null) {
              this.item = new SearchItem();
            }
            input.readMessage(this.item);
            break;
          }
        }
      }
    }

    public static SearchActionLog parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new SearchActionLog().mergeFrom(input);
    }

    public static SearchActionLog parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new SearchActionLog(), data);
    }
  }

  /**
   * Identifies one search result by its kind and its string id.
   */
  final class SearchItem extends MessageNano {
    private static volatile SearchItem[] _emptyArray;
    public int type = 0;
    public String stringId = "";

    public static SearchItem[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new SearchItem[0];
          }
        }
      }
      return _emptyArray;
    }

    public SearchItem() {
      clear();
    }

    public SearchItem clear() {
      type = 0;
      stringId = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // The int type field is written before stringId because it is field 1, keeping the output
      // ordered by field number.
      if (type != 0) {
        output.writeInt32(1, type);
      }
      if (!stringId.equals("")) {
        output.writeString(2, stringId);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (type != 0) {
        size += CodedOutputByteBufferNano.computeInt32Size(1, type);
      }
      if (!stringId.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(2, stringId);
      }
      return size;
    }

    @Override
    public SearchItem mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0: {
            return this;
          }
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 8 is field 1 with wire type 0 (varint); only the eight SearchItemType values are
          // stored.
          case 8: {
            int value = input.readInt32();
            switch (value) {
              case SearchItemType.UNKNOWN_SEARCH_ITEM:
              case SearchItemType.USER:
              case SearchItemType.TEXT_TAG:
              case SearchItemType.MMU_TAG:
              case SearchItemType.MUSIC:
              case SearchItemType.PHOTO:
              case SearchItemType.LIVE_STREAM:
              case SearchItemType.MUSIC_ARTIST: {
                type = value;
                break;
              }
            }
            break;
          }
          // Tag 18 is field 2, length-delimited; a repeated occurrence overwrites the earlier id
          // rather than merging.
          case 18: {
            stringId = input.readString();
            break;
          }
        }
      }
    }

    public static SearchItem parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new SearchItem().mergeFrom(input);
    }

    public static SearchItem parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new SearchItem(), data);
    }
  }

  /**
   * A single keyword entry used inside SearchKeywordRealShowLog's repeated list.
   */
  final class SearchKeywordItem extends MessageNano {
    private static volatile SearchKeywordItem[] _emptyArray;
    public String keyword = "";

    public static SearchKeywordItem[] emptyArray() {
      if (_emptyArray == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (_emptyArray == null) {
            _emptyArray = new SearchKeywordItem[0];
          }
        }
      }
      return _emptyArray;
    }

    public SearchKeywordItem() {
      clear();
    }

    public SearchKeywordItem clear() {
      keyword = "";
      cachedSize = -1;
      return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
      // An empty keyword produces no bytes at all, so such an entry still occupies a
      // length-prefixed slot of size zero in its parent.
      if (!keyword.equals("")) {
        output.writeString(1, keyword);
      }
      super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
      int size = super.computeSerializedSize();
      if (!keyword.equals("")) {
        size += CodedOutputByteBufferNano.computeStringSize(1, keyword);
      }
      return size;
    }

    @Override
    public SearchKeywordItem mergeFrom(CodedInputByteBufferNano input) throws IOException {
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0: {
            return this;
          }
          default: {
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // Tag 10 is field 1, length-delimited; the last occurrence in the input wins.
          case 10: {
            keyword = input.readString();
            break;
          }
        }
      }
    }

    public static SearchKeywordItem parseFrom(CodedInputByteBufferNano input) throws IOException {
      return new SearchKeywordItem().mergeFrom(input);
    }

    public static SearchKeywordItem parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
      return MessageNano.mergeFrom(new SearchKeywordItem(), data);
    }
  }
}
