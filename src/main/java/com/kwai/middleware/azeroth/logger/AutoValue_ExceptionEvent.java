/*
 * Holds an immutable record of an exception logging event, with required common parameters,
 * message and type, plus an optional event id. A Builder collects the values through chained
 * setters, which throw NullPointerException on null for required values. autoBuild then confirms
 * that all three required values are present before it creates the record. toBuilder seeds a new
 * Builder from an existing event, so a modified copy can be built. equals and hashCode treat only
 * eventId as possibly null.
 */
package com.kwai.middleware.azeroth.logger;

import android.support.annotation.Nullable;

final class AutoValue_ExceptionEvent extends ExceptionEvent {
  private final String eventId;
  private final CommonParams commonParams;
  private final String message;
  private final String type;

  /**
   * Private, so instances come only from autoBuild. Unlike the other events, eventId may be null
   * here, while commonParams, message and type are guaranteed non-null.
   */
  private AutoValue_ExceptionEvent(
      @Nullable String eventId,
      CommonParams commonParams,
      String message,
      String type) {
    this.eventId = eventId;
    this.commonParams = commonParams;
    this.message = message;
    this.type = type;
  }

  @Override
  @Nullable
  public String eventId() {
    return eventId;
  }

  @Override
  public CommonParams commonParams() {
    return commonParams;
  }

  @Override
  public String message() {
    return message;
  }

  @Override
  public String type() {
    return type;
  }

  @Override
  public String toString() {
    return "ExceptionEvent{"
        + "eventId=" + eventId + ", "
        + "commonParams=" + commonParams + ", "
        + "message=" + message + ", "
        + "type=" + type
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The other object is compared through the ExceptionEvent accessors, so any ExceptionEvent
    // carrying the same values is equal, not only this class.
    if (o instanceof ExceptionEvent) {
      ExceptionEvent that = (ExceptionEvent) o;
      // eventId is the only null-tolerant comparison, because it is the only optional field. Two
      // events without an id are equal when the other three fields match.
      return (this.eventId == null ? that.eventId() == null : this.eventId.equals(that.eventId()))
          && this.commonParams.equals(that.commonParams())
          && this.message.equals(that.message())
          && this.type.equals(that.type());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and XORs in each field's hash in turn, in the same field order as
    // equals. A null eventId contributes 0, so events equal under equals share a hash.
    int h = 1;
    h *= 1000003;
    h ^= (eventId == null) ? 0 : eventId.hashCode();
    h *= 1000003;
    h ^= commonParams.hashCode();
    h *= 1000003;
    h ^= message.hashCode();
    h *= 1000003;
    h ^= type.hashCode();
    return h;
  }

  @Override
  public ExceptionEvent.Builder toBuilder() {
    return new AutoValue_ExceptionEvent.Builder(this);
  }

  static final class Builder extends ExceptionEvent.Builder {
    private String eventId;
    private CommonParams commonParams;
    private String message;
    private String type;

    Builder() {
    }

    /**
     * Used by toBuilder to copy all four values, including a null eventId, into a new Builder.
     */
    private Builder(ExceptionEvent source) {
      this.eventId = source.eventId();
      this.commonParams = source.commonParams();
      this.message = source.message();
      this.type = source.type();
    }

    /**
     * No null check, because eventId is optional for this event; passing null clears an id set
     * earlier.
     */
    @Override
    public ExceptionEvent.Builder eventId(@Nullable String eventId) {
      this.eventId = eventId;
      return this;
    }

    @Override
    public ExceptionEvent.Builder commonParams(CommonParams commonParams) {
      if (commonParams == null) {
        throw new NullPointerException("Null commonParams");
      }
      this.commonParams = commonParams;
      return this;
    }

    @Override
    public ExceptionEvent.Builder message(String message) {
      if (message == null) {
        throw new NullPointerException("Null message");
      }
      this.message = message;
      return this;
    }

    @Override
    public ExceptionEvent.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }

    @Override
    ExceptionEvent autoBuild() {
      // eventId is not checked, so a Builder with only commonParams, message and type set builds
      // successfully. Each missing required name is appended with a leading space, so an empty
      // Builder fails with "Missing required properties: commonParams message type".
      String missing = "";
      if (this.commonParams == null) {
        missing += " commonParams";
      }
      if (this.message == null) {
        missing += " message";
      }
      if (this.type == null) {
        missing += " type";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ExceptionEvent(
          this.eventId,
          this.commonParams,
          this.message,
          this.type);
    }
  }

}
