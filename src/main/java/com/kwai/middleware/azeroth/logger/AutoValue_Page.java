/*
 * Holds an immutable record of a page logging event. It has four required values (event id, common
 * parameters, name and identity) and six optional ones: params, details, actionType, status,
 * pageType, and a Long createDuration. A Builder gathers the values; its required setters throw on
 * null, and its optional setters accept null. autoBuild checks the four required values before
 * constructing the record, and toBuilder copies a record back into a Builder so a variant can be
 * built. The Builder also lets package code read name and identity before building, failing loudly
 * if they are unset.
 */
package com.kwai.middleware.azeroth.logger;

import android.support.annotation.Nullable;

final class AutoValue_Page extends Page {
  private final String eventId;
  private final CommonParams commonParams;
  private final String name;
  private final String identity;
  private final String params;
  private final String details;
  private final String actionType;
  private final String status;
  private final String pageType;
  /**
   * Boxed rather than a primitive long, so null can mean "no duration recorded" instead of being
   * confused with 0.
   */
  private final Long createDuration;

  /**
   * Private, so instances come only from Builder.autoBuild. autoBuild has already guaranteed that
   * the four required fields are non-null.
   */
  private AutoValue_Page(
      String eventId,
      CommonParams commonParams,
      String name,
      String identity,
      @Nullable String params,
      @Nullable String details,
      @Nullable String actionType,
      @Nullable String status,
      @Nullable String pageType,
      @Nullable Long createDuration) {
    this.eventId = eventId;
    this.commonParams = commonParams;
    this.name = name;
    this.identity = identity;
    this.params = params;
    this.details = details;
    this.actionType = actionType;
    this.status = status;
    this.pageType = pageType;
    this.createDuration = createDuration;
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
  public String name() {
    return name;
  }

  @Override
  public String identity() {
    return identity;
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
  @Nullable
  public String actionType() {
    return actionType;
  }

  @Override
  @Nullable
  public String status() {
    return status;
  }

  @Override
  @Nullable
  public String pageType() {
    return pageType;
  }

  @Override
  @Nullable
  public Long createDuration() {
    return createDuration;
  }

  @Override
  public String toString() {
    return "Page{"
        + "eventId=" + eventId + ", "
        + "commonParams=" + commonParams + ", "
        + "name=" + name + ", "
        + "identity=" + identity + ", "
        + "params=" + params + ", "
        + "details=" + details + ", "
        + "actionType=" + actionType + ", "
        + "status=" + status + ", "
        + "pageType=" + pageType + ", "
        + "createDuration=" + createDuration
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The other object is compared through the Page accessors, so any Page implementation with the
    // same values is equal to this one.
    if (o instanceof Page) {
      Page that = (Page) o;
      // The four required fields are compared directly. Each optional one is compared null-safely:
      // two nulls match, and null never matches a value. createDuration goes through Long.equals,
      // so 5L equals another boxed 5L even when the two are different objects.
      return this.eventId.equals(that.eventId())
          && this.commonParams.equals(that.commonParams())
          && this.name.equals(that.name())
          && this.identity.equals(that.identity())
          && (this.params == null ? that.params() == null : this.params.equals(that.params()))
          && (this.details == null ? that.details() == null : this.details.equals(that.details()))
          && (this.actionType == null ? that.actionType() == null : this.actionType.equals(that.actionType()))
          && (this.status == null ? that.status() == null : this.status.equals(that.status()))
          && (this.pageType == null ? that.pageType() == null : this.pageType.equals(that.pageType()))
          && (this.createDuration == null
              ? that.createDuration() == null
              : this.createDuration.equals(that.createDuration()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes all ten fields in the same order as equals, using multiply-by-1000003-then-XOR, with 0
    // for any null optional field. Changing the field order here would still keep equal Pages
    // hashing alike, but it would change every hash value.
    int h = 1;
    h *= 1000003;
    h ^= eventId.hashCode();
    h *= 1000003;
    h ^= commonParams.hashCode();
    h *= 1000003;
    h ^= name.hashCode();
    h *= 1000003;
    h ^= identity.hashCode();
    h *= 1000003;
    h ^= (params == null) ? 0 : params.hashCode();
    h *= 1000003;
    h ^= (details == null) ? 0 : details.hashCode();
    h *= 1000003;
    h ^= (actionType == null) ? 0 : actionType.hashCode();
    h *= 1000003;
    h ^= (status == null) ? 0 : status.hashCode();
    h *= 1000003;
    h ^= (pageType == null) ? 0 : pageType.hashCode();
    h *= 1000003;
    h ^= (createDuration == null) ? 0 : createDuration.hashCode();
    return h;
  }

  @Override
  public Page.Builder toBuilder() {
    return new AutoValue_Page.Builder(this);
  }

  /**
   * A mutable accumulator whose fields start null. A required field still null at build time is
   * reported as missing, and an optional field left null is stored as absent.
   */
  static final class Builder extends Page.Builder {
    private String eventId;
    private CommonParams commonParams;
    private String name;
    private String identity;
    private String params;
    private String details;
    private String actionType;
    private String status;
    private String pageType;
    private Long createDuration;

    Builder() {
    }

    /**
     * Used only by toBuilder. It copies every value, including nulls in optional fields, so a
     * rebuilt Page with no changes equals its source.
     */
    private Builder(Page source) {
      this.eventId = source.eventId();
      this.commonParams = source.commonParams();
      this.name = source.name();
      this.identity = source.identity();
      this.params = source.params();
      this.details = source.details();
      this.actionType = source.actionType();
      this.status = source.status();
      this.pageType = source.pageType();
      this.createDuration = source.createDuration();
    }

    @Override
    public Page.Builder eventId(String eventId) {
      // Required: null is rejected right away, so a null required field always means "never set".
      if (eventId == null) {
        throw new NullPointerException("Null eventId");
      }
      this.eventId = eventId;
      return this;
    }

    @Override
    public Page.Builder commonParams(CommonParams commonParams) {
      if (commonParams == null) {
        throw new NullPointerException("Null commonParams");
      }
      this.commonParams = commonParams;
      return this;
    }

    @Override
    public Page.Builder name(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }

    /**
     * A package-visible getter on the Builder. It lets code read a name that has already been set,
     * and it throws IllegalStateException instead of returning null if the name has not been set
     * yet.
     */
    @Override
    String name() {
      if (this.name == null) {
        throw new IllegalStateException("Property \"name\" has not been set");
      }
      return this.name;
    }

    @Override
    public Page.Builder identity(String identity) {
      if (identity == null) {
        throw new NullPointerException("Null identity");
      }
      this.identity = identity;
      return this;
    }

    /**
     * Same contract as name(): it returns the identity set so far, or throws IllegalStateException
     * if identity has not been set.
     */
    @Override
    String identity() {
      if (this.identity == null) {
        throw new IllegalStateException("Property \"identity\" has not been set");
      }
      return this.identity;
    }

    /**
     * This and the following optional setters store null as given, which clears any earlier value.
     */
    @Override
    public Page.Builder params(@Nullable String params) {
      this.params = params;
      return this;
    }

    @Override
    public Page.Builder details(@Nullable String details) {
      this.details = details;
      return this;
    }

    @Override
    public Page.Builder actionType(@Nullable String actionType) {
      this.actionType = actionType;
      return this;
    }

    @Override
    public Page.Builder status(@Nullable String status) {
      this.status = status;
      return this;
    }

    @Override
    public Page.Builder pageType(@Nullable String pageType) {
      this.pageType = pageType;
      return this;
    }

    @Override
    public Page.Builder createDuration(@Nullable Long createDuration) {
      this.createDuration = createDuration;
      return this;
    }

    @Override
    Page autoBuild() {
      // Each unset required field adds its name with a leading space, so every gap is reported at
      // once. For example, a Builder given only eventId and commonParams fails with "Missing
      // required properties: name identity". Optional fields are never checked.
      String missing = "";
      if (this.eventId == null) {
        missing += " eventId";
      }
      if (this.commonParams == null) {
        missing += " commonParams";
      }
      if (this.name == null) {
        missing += " name";
      }
      if (this.identity == null) {
        missing += " identity";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The built Page holds its own final references, so later setter calls on this Builder do
      // not alter it.
      return new AutoValue_Page(
          this.eventId,
          this.commonParams,
          this.name,
          this.identity,
          this.params,
          this.details,
          this.actionType,
          this.status,
          this.pageType,
          this.createDuration);
    }
  }

}
