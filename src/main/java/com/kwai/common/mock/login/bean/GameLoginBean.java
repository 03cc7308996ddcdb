package com.kwai.common.mock.login.bean;

/**
 * Answer of the game login (and token refresh) requests: the game account and its tokens, with
 * the player's anti-addiction and real-name state. Only a result of exactly 1 counts as success.
 * The login is saved as JSON, without the passport info attached later.
 */
public class GameLoginBean {

  private int result;
  private String error_msg;
  private String game_id;
  private String game_token;
  private String token_sign;
  private String refresh_token;
  private boolean new_user;
  private AddictionBean addiction;
  private CertificationBean certification;
  private transient PassportInfoBean passportInfoBean;

  /**
   * The player's anti-addiction state at login.
   */
  public static class AddictionBean {
    private boolean anonymous;
    private boolean canClose;
    /**
     * Play time left, in seconds.
     */
    private int gameTimeLeft;
    /**
     * How often the state is to be synced again, in seconds.
     */
    private long interval;
    private String message;
    private int remind_status;
    private RemindWayBean remind_way;
    private int status;

    public boolean isAnonymous() {
      return anonymous;
    }

    public boolean isCanClose() {
      return canClose;
    }

    public int getGameTimeLeft() {
      return gameTimeLeft;
    }

    public long getInterval() {
      return interval;
    }

    public String getMessage() {
      return message;
    }

    public int getRemind_status() {
      return remind_status;
    }

    public RemindWayBean getRemind_way() {
      return remind_way;
    }

    public int getStatus() {
      return status;
    }
  }

  /**
   * How the player is reminded of the limits.
   */
  public static class RemindWayBean {
    private int type;

    public int getType() {
      return type;
    }
  }

  /**
   * Whether the player must register a real name first, and whether that can be skipped.
   */
  public static class CertificationBean {
    private boolean certificate;
    private boolean canClose;
    private String message;

    public boolean isCertificate() {
      return certificate;
    }

    public boolean isCanClose() {
      return canClose;
    }

    public String getMessage() {
      return message;
    }
  }

  public int getResult() {
    return result;
  }

  public String getError_msg() {
    return error_msg;
  }

  public boolean isSuccess() {
    return result == 1;
  }

  public String getGame_id() {
    return game_id;
  }

  public String getGame_token() {
    return game_token;
  }

  public void setGame_token(String game_token) {
    this.game_token = game_token;
  }

  public String getToken_sign() {
    return token_sign;
  }

  public void setToken_sign(String token_sign) {
    this.token_sign = token_sign;
  }

  public String getRefresh_token() {
    return refresh_token;
  }

  public boolean isNew_user() {
    return new_user;
  }

  public AddictionBean getAddiction() {
    return addiction;
  }

  public CertificationBean getCertification() {
    return certification;
  }

  public PassportInfoBean getPassportInfoBean() {
    return passportInfoBean;
  }

  public void setPassportInfoBean(PassportInfoBean passportInfoBean) {
    this.passportInfoBean = passportInfoBean;
  }
}
