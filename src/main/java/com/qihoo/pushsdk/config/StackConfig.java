/*
 * Holds a process-wide product name and push stack time-outs in milliseconds, with built-in
 * defaults. getInstance returns the local singleton. A copy sent through a Parcel is rebuilt by
 * CREATOR as a separate object, not as the singleton. Only productName has a setter, so outside a
 * Parcel the time-outs keep their defaults.
 */
package com.qihoo.pushsdk.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The stack's product name and time-outs (ms). Parcelable, so it can travel between processes.
 */
public class StackConfig implements Parcelable {

    private static StackConfig sInstance;

    private String productName;
    /**
     * Defaults: 10 s for connecting, the bind ack and the unbind ack, 20 s for the pong, 5 s for
     * dispatcherFailedNextPending.
     */
    private long connectingTimeOut = 10000;
    private long bindAckTimeOut = 10000;
    // A ping unanswered for this long tears the link down and reconnects.
    private long pongTimeOut = 20000;
    private long unBindAckTimeOut = 10000;
    private long dispatcherFailedNextPending = 5000;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized StackConfig getInstance() {
        if (sInstance == null) {
            sInstance = new StackConfig();
        }
        return sInstance;
    }

    private StackConfig() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
     * field means changing both methods, or values land in the wrong fields.
     */
    private StackConfig(Parcel in) {
        productName = in.readString();
        connectingTimeOut = in.readLong();
        bindAckTimeOut = in.readLong();
        pongTimeOut = in.readLong();
        unBindAckTimeOut = in.readLong();
        dispatcherFailedNextPending = in.readLong();
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getConnectingTimeOut() {
        return connectingTimeOut;
    }

    public long getBindAckTimeOut() {
        return bindAckTimeOut;
    }

    public long getPongTimeOut() {
        return pongTimeOut;
    }

    public long getUnBindAckTimeOut() {
        return unBindAckTimeOut;
    }

    public long getDispatcherFailedNextPending() {
        return dispatcherFailedNextPending;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        dest.writeLong(connectingTimeOut);
        dest.writeLong(bindAckTimeOut);
        dest.writeLong(pongTimeOut);
        dest.writeLong(unBindAckTimeOut);
        dest.writeLong(dispatcherFailedNextPending);
    }

    public static final Creator<StackConfig> CREATOR = new Creator<StackConfig>() {
        @Override
        public StackConfig createFromParcel(Parcel in) {
            // Each unparceled copy is independent; changing it does not touch the singleton in
            // this process.
            return new StackConfig(in);
        }

        @Override
        public StackConfig[] newArray(int size) {
            return new StackConfig[size];
        }
    };

    @Override
    public String toString() {
        return "StackConfig{productName=" + productName + ", connectingTimeOut=" + connectingTimeOut
                + ", bindAckTimeOut=" + bindAckTimeOut + ", pongTimeOut=" + pongTimeOut
                + ", unBindAckTimeOut=" + unBindAckTimeOut
                + ", dispatcherFailedNextPending=" + dispatcherFailedNextPending + "}";
    }
}
