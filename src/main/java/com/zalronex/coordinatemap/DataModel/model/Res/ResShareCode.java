/*
 * Response carrying one string result on top of the success flag and message it inherits.
 */
package com.zalronex.coordinatemap.DataModel.model.Res;

// result: the share code of a map.
public class ResShareCode extends BaseRespons {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
