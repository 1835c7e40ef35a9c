/*
 * Response whose payload is one string result beside the inherited success flag and message.
 */
package com.zalronex.coordinatemap.DataModel.model.Res;

public class ResOrder extends BaseRespons {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
