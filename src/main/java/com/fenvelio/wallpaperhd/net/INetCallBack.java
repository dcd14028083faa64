package com.fenvelio.wallpaperhd.net;

public interface INetCallBack {
    /** response is the body as a String, or null when the request failed. */
    void onComplete(Object response, String calledUrl);
}
