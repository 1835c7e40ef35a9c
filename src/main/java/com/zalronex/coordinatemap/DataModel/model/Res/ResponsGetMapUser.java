/*
 * Response whose result is a UserInfo list beside the inherited flag and message; the getter and
 * setter hand over the list itself, uncopied.
 */
package com.zalronex.coordinatemap.DataModel.model.Res;

import com.zalronex.coordinatemap.DataModel.model.Bean.UserInfo;

import java.util.List;

public class ResponsGetMapUser extends BaseRespons {
    private List<UserInfo> result;

    public List<UserInfo> getResult() {
        return result;
    }

    public void setResult(List<UserInfo> result) {
        this.result = result;
    }
}
