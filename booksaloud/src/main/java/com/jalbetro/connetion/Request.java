/*
 * Starts a new one-shot image download for each call, reporting through the callback.
 */
package com.jalbetro.connetion;

public class Request {

    public static void getBinaryResource(String url, RequestCallback requestCallback){
        new BinaryRequestTask(url, requestCallback).execute();
    }
}
