/*
 * Lombok-generated value object carrying one cloud analysis request: an input path, latitude and
 * longitude as doubles, and two integer ids.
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
public class RequestCloudAnalysisParam  {
    public String inputCPGPath;
    public double latitude;
    public double longitude;
    public int batch_id;
    public int customer_id;


}
