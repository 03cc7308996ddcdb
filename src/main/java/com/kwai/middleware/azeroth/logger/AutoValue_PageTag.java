/*
 * Holds an immutable tag that pairs a page name and page identity with the Android Activity they
 * belong to; all three values are required. A Builder gathers them through setters that reject
 * null, and autoBuild refuses to create a tag until every value is present. The Builder can also
 * hand back the name and identity already set, throwing if they are absent. toBuilder copies an
 * existing tag into a new Builder, and equals and hashCode compare all three fields without null
 * checks.
 */
package com.kwai.middleware.azeroth.logger;

import android.app.Activity;

final class AutoValue_PageTag extends PageTag {
  private final String pageName;
  private final String pageIdentity;
  private final Activity activity;

  /**
   * Private, so tags come only from Builder.autoBuild. autoBuild ensures that none of the three
   * fields is null, which is why equals and hashCode dereference them directly.
   */
  private AutoValue_PageTag(
      String pageName,
      String pageIdentity,
      Activity activity) {
    this.pageName = pageName;
    this.pageIdentity = pageIdentity;
    this.activity = activity;
  }

  @Override
  public String pageName() {
    return pageName;
  }

  @Override
  public String pageIdentity() {
    return pageIdentity;
  }

  @Override
  public Activity activity() {
    return activity;
  }

  @Override
  public String toString() {
    return "PageTag{"
        + "pageName=" + pageName + ", "
        + "pageIdentity=" + pageIdentity + ", "
        + "activity=" + activity
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The other object is compared through the PageTag accessors, so any PageTag with matching
    // values is equal. The activity comparison uses the Activity object's own equals.
    if (o instanceof PageTag) {
      PageTag that = (PageTag) o;
      return this.pageName.equals(that.pageName())
          && this.pageIdentity.equals(that.pageIdentity())
          && this.activity.equals(that.activity());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Combines the three field hashes in the same order as equals, using
    // multiply-by-1000003-then-XOR. Starting from 1, the first step gives 1000003 ^
    // pageName.hashCode().
    int h = 1;
    h *= 1000003;
    h ^= pageName.hashCode();
    h *= 1000003;
    h ^= pageIdentity.hashCode();
    h *= 1000003;
    h ^= activity.hashCode();
    return h;
  }

  @Override
  public PageTag.Builder toBuilder() {
    return new AutoValue_PageTag.Builder(this);
  }

  static final class Builder extends PageTag.Builder {
    private String pageName;
    private String pageIdentity;
    private Activity activity;

    Builder() {
    }

    /**
     * Used only by toBuilder; it copies all three values so a tag can be rebuilt with one value
     * replaced.
     */
    private Builder(PageTag source) {
      this.pageName = source.pageName();
      this.pageIdentity = source.pageIdentity();
      this.activity = source.activity();
    }

    @Override
    public PageTag.Builder pageName(String pageName) {
      if (pageName == null) {
        throw new NullPointerException("Null pageName");
      }
      this.pageName = pageName;
      return this;
    }

    /**
     * Lets package code read the page name already placed in the Builder. It throws
     * IllegalStateException instead of returning null when the name has not been set.
     */
    @Override
    String pageName() {
      if (this.pageName == null) {
        throw new IllegalStateException("Property \"pageName\" has not been set");
      }
      return this.pageName;
    }

    @Override
    public PageTag.Builder pageIdentity(String pageIdentity) {
      if (pageIdentity == null) {
        throw new NullPointerException("Null pageIdentity");
      }
      this.pageIdentity = pageIdentity;
      return this;
    }

    /**
     * Same contract as pageName(): it returns the identity already set, or throws
     * IllegalStateException if there is none.
     */
    @Override
    String pageIdentity() {
      if (this.pageIdentity == null) {
        throw new IllegalStateException("Property \"pageIdentity\" has not been set");
      }
      return this.pageIdentity;
    }

    @Override
    public PageTag.Builder activity(Activity activity) {
      if (activity == null) {
        throw new NullPointerException("Null activity");
      }
      this.activity = activity;
      return this;
    }

    @Override
    PageTag autoBuild() {
      // Every missing value adds its name with a leading space, so a Builder given only pageName
      // fails with "Missing required properties: pageIdentity activity".
      String missing = "";
      if (this.pageName == null) {
        missing += " pageName";
      }
      if (this.pageIdentity == null) {
        missing += " pageIdentity";
      }
      if (this.activity == null) {
        missing += " activity";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_PageTag(
          this.pageName,
          this.pageIdentity,
          this.activity);
    }
  }

}
