/*
 * Chooses which ad instance should serve a slot and ad type, using cache state, exposure exception
 * flags and the loading state kept by ADLoadStrategy. Exposure callbacks set and clear flags in
 * two string-keyed maps, one per channel and type and one per channel, type and slot. getIAD keeps
 * the given instance when it has a cache and its channel is unflagged. Otherwise it falls back to
 * other instances from ADApiV2.getAllOtherIAD in list order, weighing a cached or idle state
 * against whether the channel is flagged. Because it calls ADLoadStrategy's queries, selection
 * belongs on the main thread.
 */
package com.kwai.allin.ad.loadstrategy;

import android.text.TextUtils;

import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.newapi.ADApiV2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IADSelectStrategy {
    private static volatile IADSelectStrategy sInstance;

    private IADSelectStrategy() {
    }

    public static IADSelectStrategy getInstance() {
        if (sInstance == null) {
            synchronized (IADSelectStrategy.class) {
                if (sInstance == null) {
                    sInstance = new IADSelectStrategy();
                }
            }
        }
        return sInstance;
    }

    /**
     * Channel-level key; for example, channel "a" and type 3 give "a_3".
     */
    private String getKey(String iadChannel, int type) {
        return (iadChannel + "_" + type);
    }

    /**
     * Slot-level key; for example, "a_3_s1" for slot "s1".
     */
    private String getSlotIdKey(String iadChannel, int type, String slotId) {
        return (iadChannel + "_" + type + "_" + slotId);
    }

    /**
     * Marks the slot as having an exposure exception and also flags the whole channel for this
     * type. Empty channel or slot ids are ignored.
     */
    public void onADExposureException(String idChannel, int type, String slotId) {
        if (!TextUtils.isEmpty(idChannel) && !TextUtils.isEmpty(slotId)) {
            mIADExposureWithSlotIdExceptions.put(getSlotIdKey(idChannel, type, slotId), 1);
            onADExposureException(type, idChannel);
        }
    }

    /**
     * Clears both the slot mark and the channel-wide flag, so a single success on any slot lifts
     * the exception for every slot of that channel and type.
     */
    public void onADExposureSuccess(String idChannel, int type, String slotId) {
        if (!TextUtils.isEmpty(idChannel) && !TextUtils.isEmpty(slotId)) {
            mIADExposureWithSlotIdExceptions.remove(getSlotIdKey(idChannel, type, slotId));
            onADExposureSuccess(type, idChannel);
        }
    }

    /**
     * An empty channel or slot id yields false without a lookup.
     */
    public boolean hasSlotIdExposureException(String idChannel, int type, String slotId) {
        return TextUtils.isEmpty(idChannel) || TextUtils.isEmpty(slotId) ? false
                : mIADExposureWithSlotIdExceptions.containsKey(getSlotIdKey(idChannel, type, slotId));
    }

    /**
     * Elsewhere in this class only the key's presence is read, so what matters is that the key
     * exists after this call. A null channel is ignored.
     */
    public void onADExposureException(int type, String channel) {
        if (channel != null) {
            String key = getKey(channel, type);
            Integer exceptionCount = mIADExposureExceptions.get(key) == null ? 0 : mIADExposureExceptions.get(key);
            mIADExposureExceptions.put(key, exceptionCount++);
        }
    }

    /**
     * Removing the key is what lets getIAD and the helpers treat the channel as exception-free
     * again.
     */
    public void onADExposureSuccess(int type, String channel) {
        if (channel != null) {
            String key = getKey(channel, type);
            mIADExposureExceptions.remove(key);
        }
    }

    /**
     * A null instance goes to getOtherOptimalAD. An instance whose own cache is missing or whose
     * channel is flagged first gives way to another cached, unflagged instance.
     */
    public IAD getIAD(IAD iad, String slotId, int type) {
        IAD result = iad;
        if (iad == null) {
            result = getOtherOptimalAD(null, type);
        } else if (!iad.hasCacheSuccess(slotId, type)
                || mIADExposureExceptions.containsKey(getKey(iad.getSDKChannel(), type))) {

            IAD adWithoutException = getHasCacheRewardADWithUnException(iad, type);
            if (adWithoutException != null) {
                result = adWithoutException;
            } else if (mIADExposureExceptions.containsKey(getKey(iad.getSDKChannel(), type))) {
                if (!iad.hasCacheSuccess(slotId, type)) {
                    IAD adWithException = getHasCacheRewardWithException(iad, type);
                    if (adWithException != null) {
                        result = adWithException;
                    } else {
                        IAD loadingWithoutException = getUnloadingADWithUnException(iad, type);
                        if (loadingWithoutException != null) {
                            result = loadingWithoutException;
                        } else if (ADLoadStrategy.getInstance().isLoadingIAD(iad, slotId, type)) {
                            IAD loadingException = getUnloadingADWithException(iad, type);
                            if (loadingException != null) {
                                result = loadingException;
                            }
                        }
                    }
                }
            } else {
                // The given channel is unflagged but has no cache. Prefer another cached flagged
                // instance. Failing that, switch only while the given instance is already loading
                // this slot, trying an idle unflagged instance before an idle flagged one.
                IAD adWithException = getHasCacheRewardWithException(iad, type);
                if (adWithException != null) {
                    result = adWithException;
                } else if (ADLoadStrategy.getInstance().isLoadingIAD(iad, slotId, type)) {
                    IAD unException = getUnloadingADWithUnException(iad, type);
                    if (unException != null) {
                        result = unException;
                    } else {
                        IAD loadingException = getUnloadingADWithException(iad, type);
                        if (loadingException != null) {
                            result = loadingException;
                        }
                    }
                }
            }
        }
        // When no rule picks another instance, the given one is returned unchanged.
        return result;
    }

    /**
     * This helper and the next three scan the other instances in list order and return the first
     * match or null. They differ only in whether the channel must be flagged and whether a cache
     * or an idle (not loading) state is required.
     */
    private IAD getHasCacheRewardADWithUnException(IAD loadIAD, int adType) {
        List<IAD> iadList = ADApiV2.getInstance().getAllOtherIAD(adType, loadIAD);
        IAD out = null;
        for (IAD temp : iadList) {
            String key = getKey(temp.getSDKChannel(), adType);
            if (!mIADExposureExceptions.containsKey(key) && temp.hasCacheSuccess("", adType)) {
                out = temp;
                break;
            }
        }
        return out;
    }

    private IAD getHasCacheRewardWithException(IAD loadIAD, int adType) {
        List<IAD> iadList = ADApiV2.getInstance().getAllOtherIAD(adType, loadIAD);
        IAD out = null;
        for (IAD temp : iadList) {
            String key = getKey(temp.getSDKChannel(), adType);
            if (mIADExposureExceptions.containsKey(key) && temp.hasCacheSuccess("", adType)) {
                out = temp;
                break;
            }
        }
        return out;
    }

    //无异常，且不在加载中
    private IAD getUnloadingADWithUnException(IAD loadIAD, int adType) {
        List<IAD> iadList = ADApiV2.getInstance().getAllOtherIAD(adType, loadIAD);
        IAD out = null;
        for (IAD temp : iadList) {
            String key = getKey(temp.getSDKChannel(), adType);
            if (!mIADExposureExceptions.containsKey(key) && !ADLoadStrategy.getInstance().isLoadingIAD(temp, adType)) {
                out = temp;
                break;
            }
        }
        return out;
    }

    private IAD getUnloadingADWithException(IAD loadIAD, int adType) {
        List<IAD> iadList = ADApiV2.getInstance().getAllOtherIAD(adType, loadIAD);
        IAD out = null;
        for (IAD temp : iadList) {
            String key = getKey(temp.getSDKChannel(), adType);
            if (mIADExposureExceptions.containsKey(key) && !ADLoadStrategy.getInstance().isLoadingIAD(temp, adType)) {
                out = temp;
                break;
            }
        }
        return out;
    }

    /**
     * Scans only unflagged instances, remembering the first one and stopping at the first that has
     * a cache. The fallback order is that cached one, then an idle unflagged one, then the first
     * unflagged one even if loading, then an idle flagged one, then the first in the list, and
     * finally loadIAD itself, which is null when called from getIAD.
     */
    private IAD getOtherOptimalAD(IAD loadIAD, int adType) {
        List<IAD> iadList = ADApiV2.getInstance().getAllOtherIAD(adType, loadIAD);
        IAD firstContainerCacheIAD = null, firstContainerUnException = null;
        for (IAD temp : iadList) {
            String key = getKey(temp.getSDKChannel(), adType);
            if (mIADExposureExceptions.containsKey(key)) {
                continue;
            }
            if (firstContainerUnException == null) {
                firstContainerUnException = temp;
            }
            if (temp.hasCacheSuccess("", adType)) {
                firstContainerCacheIAD = temp;
                break;
            }
        }

        IAD out = null;
        boolean found = false;
        if (firstContainerCacheIAD != null) {
            out = firstContainerCacheIAD;
            found = true;
        } else {
            IAD unloadingAD = getUnloadingADWithUnException(loadIAD, adType);

            if (unloadingAD != null) {
                out = unloadingAD;
                found = true;
            } else if (firstContainerUnException != null) {
                out = firstContainerUnException;
                found = true;
            } else {
                IAD loadingAD = getUnloadingADWithException(loadIAD, adType);

                if (loadingAD != null) {
                    out = loadingAD;
                    found = true;
                } else if (iadList.size() > 0) {
                    out = iadList.get(0);
                    found = true;
                }
            }
        }

        if (!found) {
            out = loadIAD;
        }
        return out;
    }

    /**
     * Channel-level flags keyed "channel_type"; getIAD and its helpers test only whether a key
     * exists.
     */
    private Map<String, Integer> mIADExposureExceptions = new HashMap<>(2);
    /**
     * Slot-level flags keyed "channel_type_slotId", read only by hasSlotIdExposureException.
     */
    private Map<String, Integer> mIADExposureWithSlotIdExceptions = new HashMap<>(2);
}
