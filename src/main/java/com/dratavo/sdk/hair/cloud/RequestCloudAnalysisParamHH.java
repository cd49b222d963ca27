/*
 * Same request shape plus two image path strings; the all-args constructor takes fields in
 * declaration order, so xplImagePath is its last argument.
 */
package com.dratavo.sdk.hair.cloud;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class RequestCloudAnalysisParamHH {
    public String inputCPGPath;
    public String roiImagePath;
    public double latitude;
    public double longitude;
    public int batch_id;
    public int customer_id;
    public String xplImagePath;
}
