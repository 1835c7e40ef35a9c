/*
 * Response wrapper that adds a single MapBean result to the success flag and message inherited
 * from BaseRespons.
 */
package com.zalronex.coordinatemap.DataModel.model.Res;

import com.zalronex.coordinatemap.DataModel.model.Bean.MapBean;

public class ResAddField extends BaseRespons {
    private MapBean result;

    public MapBean getResult() {
        return result;
    }

    public void setResult(MapBean result) {
        this.result = result;
    }
}
