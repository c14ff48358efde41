/*
 * Immutable result pair holding a map of named string fields and an error code string.
 */
package main.KKT.iKKM;

import java.util.Map;

public class GetInfoResultData {
    public final Map<String,String> Fields;
    public final String errorCode;
    public GetInfoResultData(Map<String,String> fields, String errorCode){
        this.Fields=fields;
        this.errorCode=errorCode;
    }
}
