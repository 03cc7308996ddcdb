/*
 * Models the user-status reply: a result code plus an actions tree holding addiction settings,
 * log-upload flags, a reminder type and an interval. Every nested bean field starts as a new
 * instance and message starts as "". A getter therefore returns an object rather than null unless
 * a setter was given null. Each class has only plain getters and setters, apart from isSuccess.
 */
package com.kwai.common.mock.user.bean;

public class UserStatusBean {

  /**
   * Starts non-null, so getActions().getAddiction() can be chained on a fresh bean.
   */
  private ActionsBean actions = new ActionsBean();
  private int result;

  public ActionsBean getActions() {
    return actions;
  }

  public int getResult() {
    return result;
  }

  /**
   * Only result 1 is success. The default 0 and any other code give false.
   */
  public boolean isSuccess() {
    return result == 1;
  }

  public void setActions(ActionsBean actions) {
    this.actions = actions;
  }

  public void setResult(int result) {
    this.result = result;
  }

  /**
   * Carries the actions group. Its anonymous and canClose are separate from the same-named fields
   * in AddictionBean, so setting one pair does not change the other.
   */
  public static class ActionsBean {

    private AddictionBean addiction = new AddictionBean();
    private boolean anonymous;
    private boolean canClose;
    private int interval;
    /**
     * Both nested beans start as new instances, like addiction above, so their getters return an
     * object on a fresh ActionsBean.
     */
    private UploadLogBean upload_log = new UploadLogBean();
    private RemindWayBeanX remind_way = new RemindWayBeanX();


    public AddictionBean getAddiction() {
      return addiction;
    }

    public int getInterval() {
      return interval;
    }

    public UserStatusBean.ActionsBean.RemindWayBeanX getRemind_way() {
      return remind_way;
    }

    public UserStatusBean.ActionsBean.UploadLogBean getUpload_log() {
      return upload_log;
    }

    public boolean isAnonymous() {
      return anonymous;
    }

    public boolean isCanClose() {
      return canClose;
    }

    public void setAddiction(AddictionBean addiction) {
      this.addiction = addiction;
    }

    public void setAnonymous(boolean anonymous) {
      this.anonymous = anonymous;
    }

    public void setCanClose(boolean canClose) {
      this.canClose = canClose;
    }

    public void setInterval(int interval) {
      this.interval = interval;
    }

    public void setRemind_way(RemindWayBeanX remind_way) {
      this.remind_way = remind_way;
    }

    public void setUpload_log(UploadLogBean upload_log) {
      this.upload_log = upload_log;
    }

    /**
     * Two independent flags with no rule between them. Both default to false.
     */
    public static class UploadLogBean {

      private boolean need_upload;
      private boolean force_upload;

      public boolean isForce_upload() {
        return force_upload;
      }

      public boolean isNeed_upload() {
        return need_upload;
      }

      public void setForce_upload(boolean force_upload) {
        this.force_upload = force_upload;
      }

      public void setNeed_upload(boolean need_upload) {
        this.need_upload = need_upload;

      }
    }



    /**
     * Same shape as AddictionBean.RemindWayBean but a separate class. This one belongs to
     * ActionsBean, the other to AddictionBean.
     */
    public static class RemindWayBeanX {

      private int type;



      public int getType() {
        return type;
      }



      public void setType(int type) {
        this.type = type;
      }
    }

    /**
     * Addiction settings. status and remind_status are plain ints with no range checked here.
     */
    public static class AddictionBean {

      private int status;
      /**
       * Defaults to the empty string, so getMessage returns "" rather than null until a setter
       * passes null.
       */
      private String message = "";
      private boolean canClose;
      private int remind_status;
      /**
       * Starts as a new RemindWayBean, so getRemind_way().getType() reads 0 on a fresh bean.
       */
      private RemindWayBean remind_way = new RemindWayBean();

      public String getMessage() {
        return message;
      }

      public int getRemind_status() {
        return remind_status;
      }

      public UserStatusBean.ActionsBean.AddictionBean.RemindWayBean getRemind_way() {
        return remind_way;
      }

      public int getStatus() {
        return status;
      }

      public boolean isAnonymous() {
        return anonymous;
      }

      public boolean isCanClose() {
        return canClose;
      }

      public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
      }

      public void setCanClose(boolean canClose) {
        this.canClose = canClose;
      }

      /**
       * Declared after the accessors that use it, which Java allows for fields. It defaults to
       * false.
       */
      private boolean anonymous;

      public void setMessage(String message) {
        this.message = message;
      }

      public void setRemind_status(int remind_status) {
        this.remind_status = remind_status;
      }

      public void setRemind_way(RemindWayBean remind_way) {
        this.remind_way = remind_way;
      }

      public void setStatus(int status) {
        this.status = status;
      }




      public static class RemindWayBean {

        private int type;



        public int getType() {
          return type;
        }



        public void setType(int type) {
          this.type = type;
        }
      }
    }
  }
}
