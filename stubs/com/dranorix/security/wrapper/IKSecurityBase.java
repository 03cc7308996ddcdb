/*
 * Stand-in for the security SDK's wrapper interface (the SDK can't be had here): signing,
 * encryption and environment checks, each named by the caller (name), under a key and a mode.
 */
package com.dranorix.security.wrapper;

public interface IKSecurityBase {
    String challenge(String name, String key, int mode, String input);

    String localChallenge(String name, String key, int mode);

    String getSecurityValue(String name, String key, int mode, int flag);

    String atlasSign(String name, String key, int mode, String input);

    String atlasSignLite(String name, String key, int mode, String input);

    byte[] atlasEncrypt(String name, String key, int mode, byte[] data);

    byte[] atlasDecrypt(String name, String key, int mode, byte[] data);

    byte[] uEncrypt(String name, String key, int mode, byte[] data);

    byte[] uDecrypt(String name, String key, int mode, byte[] data);

    boolean detectEnvironment(String name, String key, int mode, int flag);
}
