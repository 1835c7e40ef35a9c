/*
 * Copies the three entries "resultStatus", "result" and "memo" from a string map into fields read
 * through getters; a null map leaves all three null.
 */
package util;

import java.util.Map;

/** Result of an Alipay PayTask.payV2 call: resultStatus ("9000" = paid), result and memo. */
public class MapController {
    private String resultStatus;
    private String result;
    private String memo;

    public MapController(Map<String, String> rawResult) {
        // Keys absent from a non-null map also give null, through Map.get.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
