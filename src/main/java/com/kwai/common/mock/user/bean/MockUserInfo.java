/*
 * Holds one user's profile as received by the user-info request and saved through PreferenceUtil.
 * It covers ids, name, avatars, city, gender and age, plus flags for certification, anonymity and
 * adulthood. Each field has a plain getter and setter with no checks, and result is the status
 * code that isSuccess reads.
 */
package com.kwai.common.mock.user.bean;

public class MockUserInfo {

  private int age;
  private int uid;
  private String user_gender;
  private String user_head;
  private String user_city;
  private String ks_openid;
  private String user_name;
  private String user_bighead;
  private String game_id;
  /**
   * Status code of the response. MockUserModel treats 1 as success and passes any other value to
   * its callback as text.
   */
  private int result;

  private boolean certificated;//是否认证
  /**
   * No getter or setter derives this flag; it is stored and returned as given.
   */
  private boolean anonymous;
  private boolean adult;//是否成年

  public int getAge() {
    return age;
  }

  public String getGame_id() {
    return game_id;
  }

  public String getKs_openid() {
    return ks_openid;
  }

  public int getResult() {
    return result;
  }

  public int getUid() {
    return uid;
  }

  public String getUser_bighead() {
    return user_bighead;
  }

  public String getUser_city() {
    return user_city;
  }

  public String getUser_gender() {
    return user_gender;
  }

  public String getUser_head() {
    return user_head;
  }

  public String getUser_name() {
    return user_name;
  }

  public boolean isAdult() {
    return adult;
  }

  public boolean isAnonymous() {
    return anonymous;
  }

  public boolean isCertificated() {
    return certificated;
  }

  /**
   * Only 1 counts as success. A fresh object, with result at its default 0, gives false, and so
   * does any other code such as 2.
   */
  public boolean isSuccess() {
    return result == 1;
  }

  public void setAdult(boolean adult) {
    this.adult = adult;
  }

  public void setAge(int age) {
    this.age = age;
  }

  public void setAnonymous(boolean anonymous) {
    this.anonymous = anonymous;
  }

  public void setCertificated(boolean certificated) {
    this.certificated = certificated;
  }

  public void setGame_id(String game_id) {
    this.game_id = game_id;
  }

  public void setKs_openid(String ks_openid) {
    this.ks_openid = ks_openid;
  }

  public void setResult(int result) {
    this.result = result;
  }

  public void setUid(int uid) {
    this.uid = uid;
  }

  public void setUser_bighead(String user_bighead) {
    this.user_bighead = user_bighead;
  }

  public void setUser_city(String user_city) {
    this.user_city = user_city;
  }

  public void setUser_gender(String user_gender) {
    this.user_gender = user_gender;
  }

  public void setUser_head(String user_head) {
    this.user_head = user_head;
  }

  public void setUser_name(String user_name) {
    this.user_name = user_name;
  }
}
