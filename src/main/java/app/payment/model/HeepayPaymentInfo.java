/*
 * Gson-mapped holder for three payment fields, with plain getters and setters.
 */
package app.payment.model;

import com.google.gson.annotations.SerializedName;

public class HeepayPaymentInfo {

    /**
     * The JSON key is tokenID with a capital ID, unlike the field name.
     */
    @SerializedName("tokenID")
    private String tokenId;
    @SerializedName("agentId")
    private String agentId;
    @SerializedName("billNo")
    private String billNo;

    public String getTokenId() {
        return tokenId;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
