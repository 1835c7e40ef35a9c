/*
 * Response wrapper whose result is one MapGeometryBean, carried alongside the success flag and
 * message that BaseRespons supplies.
 */
package com.zalronex.coordinatemap.DataModel.model.Res;

import com.zalronex.coordinatemap.DataModel.model.Bean.MapGeometryBean;

public class ResAddMapGeometry extends BaseRespons {
    private MapGeometryBean result;

    public MapGeometryBean getResult() {
        return result;
    }

    public void setResult(MapGeometryBean result) {
        this.result = result;
    }
}
