// Stand-in for WeChat's open SDK (not the real library): a request to the WeChat app.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    /** Echoed back in the response. */
    public String transaction;

    /** The command: 1 auth, 5 pay. */
    public abstract int getType();
}
