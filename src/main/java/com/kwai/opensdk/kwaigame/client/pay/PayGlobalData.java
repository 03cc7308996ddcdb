/*
 * Keeps the process-wide lists of client pay and cash listeners. Registration and removal are
 * synchronized, so the duplicate check and the add happen as one step. The copy-on-write lists let
 * callers loop over the getters' results while listeners change.
 */
package com.kwai.opensdk.kwaigame.client.pay;

import com.kwai.common.cash.ICashListener;
import com.kwai.opensdk.allin.pay.IPayListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayGlobalData {
	private static CopyOnWriteArrayList<IPayListener> clientPayListenerList = new CopyOnWriteArrayList<IPayListener>();
	private static CopyOnWriteArrayList<ICashListener> clientCashListenerList = new CopyOnWriteArrayList<>();

	/**
	 * Null or already registered listeners are ignored, so each listener is notified once.
	 */
	public static synchronized void registerPayListener(IPayListener payListener) {
		if (payListener != null && !clientPayListenerList.contains(payListener)) {
			clientPayListenerList.add(payListener);
		}
	}

	public static synchronized void registerCashListener(ICashListener cashListener) {
		if (cashListener != null && !clientCashListenerList.contains(cashListener)) {
			clientCashListenerList.add(cashListener);
		}
	}

	public static synchronized void unRegisterPayListener(IPayListener payListener) {
		if (payListener != null) {
			clientPayListenerList.remove(payListener);
		}
	}

	public static synchronized void unRegisterCashListener(ICashListener payListener) {
		if (payListener != null) {
			clientCashListenerList.remove(payListener);
		}
	}

	/**
	 * Returns the live list, not a copy, so later changes show up in it.
	 */
	public static List<IPayListener> getClientPayListenerList() {
		return clientPayListenerList;
	}

	public static List<ICashListener> getClientCashListenerList() {
		return clientCashListenerList;
	}
}
