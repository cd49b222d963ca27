/*
 * Lists the diagnosis modes the cloud analysis can run. Each mode carries the algorithm id string
 * that CWCloudAnalysisAsyncTask sends with its request.
 */
package com.dratavo.sdk.hair.cloud;

import com.dratavo.sdk.hair.cloud.CWAnalysisCloudAPIJSONSet.CNDPAlgorithmID;

public class CWImageAnalysisDefines {

    /**
     * Analysis asked of the cloud; algorithmId is sent as the request's algorithm_id.
     */
    public enum CWDiagnosisMode {
        /**
         * These five pass the constant directly, so the constant must already be a String.
         */
        kCWDiagnosisMode_ScalpDensity(CNDPAlgorithmID.ALGORITHM_ID_HAIR_DENSITY_EU),
        kCWDiagnosisMode_HH_hair_loss(CNDPAlgorithmID.ALGORITHM_ID_HAIR_HAIRLOSS_EU),
        kCWDiagnosisMode_ScalpSensitivity(CNDPAlgorithmID.ALGORITHM_ID_HAIR_SENSITIVITY_EU),
        kCWDiagnosisMode_ScalpKeratin(CNDPAlgorithmID.ALGORITHM_ID_HAIR_KERATIN_EU),
        kCWDiagnosisMode_ScalpThickness(CNDPAlgorithmID.ALGORITHM_ID_HAIR_THICKNESS_EU),
        /**
         * "" + turns the constant into a String whatever its declared type.
         */
        kCWDiagnosisMode_HH_ScalpDensity("" + CNDPAlgorithmID.ALGORITHM_ID_HH_SCALP_DENSITY_EU),
        kCWDiagnosisMode_HH_ScalpThickness("" + CNDPAlgorithmID.ALGORITHM_ID_HH_SCALP_THICKNESS_EU),
        kCWDiagnosisMode_HH_ScalpImpurity("" + CNDPAlgorithmID.ALGORITHM_ID_HH_SCALP_IMPURITY_EU),
        kCWDiagnosisMode_HH_ScalpKeratin("" + CNDPAlgorithmID.ALGORITHM_ID_HH_SCALP_KERATIN_EU),
        kCWDiagnosisMode_HH_ScalpSebum("" + CNDPAlgorithmID.ALGORITHM_ID_HH_SCALP_SEBUM_EU),
        kCWDiagnosisMode_HH_ScalpSensitivity("" + CNDPAlgorithmID.ALGORITHM_ID_HH_SCALP_SENSITIVITY_EU);

        public final String algorithmId;

        CWDiagnosisMode(String algorithmId) {
            this.algorithmId = algorithmId;
        }
    }
}
