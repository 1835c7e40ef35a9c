/*
 * Success flag and message shared by the response types; only getters are offered.
 */
package com.zalronex.coordinatemap.DataModel.model.Res;

public class BaseRespons {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
