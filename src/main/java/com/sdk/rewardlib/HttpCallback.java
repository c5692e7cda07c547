/*
 * Receives a request's outcome: the response body, or error text.
 */
package com.sdk.rewardlib;

public interface HttpCallback {

    void onSuccess(String result);

    void onFailure(String error);
}
