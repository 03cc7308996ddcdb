/*
 * Holds an immutable record of an element-show logging event, with three required values (event
 * id, common parameters and action) and two optional strings (params and details). A Builder
 * assembles it. Its chained setters reject null for the required values at once, and autoBuild
 * then checks that each required value was set before calling the private constructor. toBuilder
 * works the other way: it copies a record's values into a fresh Builder, so a changed copy can be
 * built while the original stays as it is. In equals and hashCode, the two optional strings may be
 * null and the rest are assumed non-null.
 */
package com.kwai.middleware.azeroth.logger;

import android.support.annotation.Nullable;

final class AutoValue_ElementShowEvent extends ElementShowEvent {
  private final String eventId;
  private final CommonParams commonParams;
  private final String action;
  private final String params;
  private final String details;

  /**
   * Private, so instances come only from Builder.autoBuild. autoBuild has already ensured that
   * eventId, commonParams and action are non-null, and equals and hashCode dereference those three
   * without a check.
   */
  private AutoValue_ElementShowEvent(
      String eventId,
      CommonParams commonParams,
      String action,
      @Nullable String params,
      @Nullable String details) {
    this.eventId = eventId;
    this.commonParams = commonParams;
    this.action = action;
    this.params = params;
    this.details = details;
  }

  @Override
  public String eventId() {
    return eventId;
  }

  @Override
  public CommonParams commonParams() {
    return commonParams;
  }

  @Override
  public String action() {
    return action;
  }

  @Override
  @Nullable
  public String params() {
    return params;
  }

  @Override
  @Nullable
  public String details() {
    return details;
  }

  @Override
  public String toString() {
    return "ElementShowEvent{"
        + "eventId=" + eventId + ", "
        + "commonParams=" + commonParams + ", "
        + "action=" + action + ", "
        + "params=" + params + ", "
        + "details=" + details
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The other object is read through the ElementShowEvent accessors rather than its fields, so
    // any ElementShowEvent with the same values counts as equal, not only this class.
    if (o instanceof ElementShowEvent) {
      ElementShowEvent that = (ElementShowEvent) o;
      // Required fields are compared directly. Optional ones go through a null check first, so two
      // nulls match, and a null against a non-null value does not match.
      return this.eventId.equals(that.eventId())
          && this.commonParams.equals(that.commonParams())
          && this.action.equals(that.action())
          && (this.params == null ? that.params() == null : this.params.equals(that.params()))
          && (this.details == null ? that.details() == null : this.details.equals(that.details()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in the order of equals: multiply by 1000003, then XOR with the field's
    // hash, with a null optional adding 0. After the first step h is 1000003 ^ eventId.hashCode().
    // Equal events always produce equal hashes.
    int h = 1;
    h *= 1000003;
    h ^= eventId.hashCode();
    h *= 1000003;
    h ^= commonParams.hashCode();
    h *= 1000003;
    h ^= action.hashCode();
    h *= 1000003;
    h ^= (params == null) ? 0 : params.hashCode();
    h *= 1000003;
    h ^= (details == null) ? 0 : details.hashCode();
    return h;
  }

  @Override
  public ElementShowEvent.Builder toBuilder() {
    return new AutoValue_ElementShowEvent.Builder(this);
  }

  /**
   * A mutable holder whose fields start null. A required field that is still null means its setter
   * was never called, and autoBuild reports that.
   */
  static final class Builder extends ElementShowEvent.Builder {
    private String eventId;
    private CommonParams commonParams;
    private String action;
    private String params;
    private String details;

    Builder() {
    }

    /**
     * Used only by toBuilder. It seeds every field from an existing event, so a caller can change
     * one value and build a new event.
     */
    private Builder(ElementShowEvent source) {
      this.eventId = source.eventId();
      this.commonParams = source.commonParams();
      this.action = source.action();
      this.params = source.params();
      this.details = source.details();
    }

    @Override
    public ElementShowEvent.Builder eventId(String eventId) {
      // Null is refused here, so a required field can be null only if it was never set.
      if (eventId == null) {
        throw new NullPointerException("Null eventId");
      }
      this.eventId = eventId;
      return this;
    }

    @Override
    public ElementShowEvent.Builder commonParams(CommonParams commonParams) {
      if (commonParams == null) {
        throw new NullPointerException("Null commonParams");
      }
      this.commonParams = commonParams;
      return this;
    }

    @Override
    public ElementShowEvent.Builder action(String action) {
      if (action == null) {
        throw new NullPointerException("Null action");
      }
      this.action = action;
      return this;
    }

    /**
     * Optional: null is accepted and clears any value set earlier.
     */
    @Override
    public ElementShowEvent.Builder params(@Nullable String params) {
      this.params = params;
      return this;
    }

    @Override
    public ElementShowEvent.Builder details(@Nullable String details) {
      this.details = details;
      return this;
    }

    @Override
    ElementShowEvent autoBuild() {
      // Collects the names of all unset required fields, each with a leading space, so one
      // exception reports every gap. For example, if eventId and action were never set, the
      // message reads "Missing required properties: eventId action".
      String missing = "";
      if (this.eventId == null) {
        missing += " eventId";
      }
      if (this.commonParams == null) {
        missing += " commonParams";
      }
      if (this.action == null) {
        missing += " action";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The new event keeps its own final references. Setter calls made on this Builder after
      // build do not change the event already returned.
      return new AutoValue_ElementShowEvent(
          this.eventId,
          this.commonParams,
          this.action,
          this.params,
          this.details);
    }
  }

}
