package com.qihoo.smarthome.sweeper.entity;

import com.google.gson.JsonElement;

/**
 * A command reply or report: infoType is the command code ("20001"...), data its JSON. Large
 * payloads come as pushDataUrl instead, to be downloaded.
 */
public class SweeperProtocol {
    private String infoType;
    private JsonElement data;
    private int online;
    private String pushDataUrl;

    public String getInfoType() { return infoType; }
    public JsonElement getData() { return data; }
    public int getOnline() { return online; }
    public String getPushDataUrl() { return pushDataUrl; }

    @Override
    public String toString() {
        return "SweeperProtocol{infoType='" + infoType + "', data=" + data + ", online=" + online
                + ", pushDataUrl='" + pushDataUrl + "'}";
    }
}
