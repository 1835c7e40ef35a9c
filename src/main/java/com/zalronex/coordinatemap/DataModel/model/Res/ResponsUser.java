/*
 * Login response wrapper; LoginActivity reads the token and user info from its ResponsLogin
 * result.
 */
package com.zalronex.coordinatemap.DataModel.model.Res;

public class ResponsUser extends BaseRespons {

    private ResponsLogin result;

    public ResponsLogin getResult() {
        return result;
    }
    public void setResult(ResponsLogin result) {
        this.result = result;
    }
}
