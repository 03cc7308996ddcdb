/*
 * Runs the cash-out flow through an ICashTask class loaded by name at run time. The constructor
 * creates it and calls init with the params and config. Both public methods go to the private cash
 * method, which differs only in the list flag.
 */
package com.kwai.opensdk.kwaigame.client.pay;

import android.app.Activity;

import com.kwai.opensdk.kwaigame.client.pay.cash.ICashTask;

/**
 * 动态加载CashTaskImpl处理取现流程
 */
public class CashTask {
  private static final String CASH = "com.kwai.opensdk.pay.CashTaskImpl";

  private ICashTask task;

  public CashTask(CashParams cashParams, PayConfig payConfig) {
    // Load failures are only printed and leave task null.
    try {
      Class<?> cashTask = Class.forName(CASH);
      task = (ICashTask) cashTask.newInstance();
      task.init(cashParams, payConfig);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    }
  }

  public void cash(Activity activity) {
    cash(activity, false);
  }

  public void showCashList(Activity activity) {
    cash(activity, true);
  }

  private void cash(Activity activity, boolean isShowList) {
    // With no loaded task, both cash and showCashList quietly do nothing.
    if (task == null) {
      return;
    }
    task.cash(activity, isShowList);
  }
}
