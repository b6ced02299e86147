/*
 * Stand-in for the OAID library's callback (the library reads the phone maker's OAID service, a
 * device that does not exist here). See README, "Stand-ins".
 */
package com.github.gzuliyujiang.oaid;

public interface IRegisterCallback {
    void onComplete(String id, Exception error);
}
