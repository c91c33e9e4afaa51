/*
 * A LitePal-stored row that pairs a unique, indexed key with a string payload. Both fields start
 * as empty strings, and Gson reads and writes them under their own field names. Each setter
 * returns the same object, so calls can be chained.
 */
package com.example.qiwan.sdk.main.db;

import com.example.litepal.annotation.Column;
import com.example.litepal.crud.LitePalSupport;
import com.google.gson.annotations.SerializedName;

public class OnLineMsgBeanWrapper extends LitePalSupport {
    @SerializedName("indexId")
    @Column(unique = true, index = true)
    private String indexId = "";
    @SerializedName("mData")
    private String mData = "";

    public String getData() {
        return mData;
    }

    public String getIndexId() {
        return indexId;
    }

    public OnLineMsgBeanWrapper setData(String mData) {
        this.mData = mData;
        return this;
    }

    public OnLineMsgBeanWrapper setIndexId(String indexId) {
        this.indexId = indexId;
        return this;
    }
}
