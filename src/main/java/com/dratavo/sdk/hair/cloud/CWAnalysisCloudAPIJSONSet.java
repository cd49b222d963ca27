/*
 * Holds fixed text constants for the cloud analysis protocol: the JSON key names for request
 * parameters, and algorithm identifiers in two sets, one of strings and one of integers. It
 * declares no methods and no state; both groups are nested classes of an interface, so they are
 * implicitly public and static and are reached as
 * CWAnalysisCloudAPIJSONSet.RequestParameters.JSON_IMAGE and similar.
 */
package com.dratavo.sdk.hair.cloud;

public interface CWAnalysisCloudAPIJSONSet {

    /**
     * Each value is the exact key string, so editing a value changes the key wherever the constant
     * is used, while renaming a constant leaves the key text as it was.
     */
    class RequestParameters {

        public static final String JSON_IMAGE = "image";
        public static final String JSON_OPTIC_NUMBER = "optic_number";
        public static final String JSON_CUSTOMER_ID = "customer_id";
        public static final String JSON_SUBJECT_ID = "subject_id";

        public static final String JSON_AGE = "age";
        public static final String JSON_ETHNICITY = "ethnicity";
        public static final String JSON_GENDER = "gender";
        public static final String JSON_COUNTRY_CODE = "country_code";
        public static final String JSON_SKIN_COLOR_GROUP = "skin_color_group";
        public static final String JSON_ACCESS_TOKEN = "access_token";

        public static final String JSON_LATITUDE = "latitude";
        public static final String JSON_LONGITUDE = "longitude";
        public static final String JSON_TEMPERATURE = "temperature";
        public static final String JSON_HUMIDITY = "humidity";
        public static final String JSON_UV_INDEX = "uv_index";
        public static final String JSON_BATCH_ID = "batch_id";
        public static final String JSON_CATUPE_ZONE_CODE = "capture_zone_code";
        public static final String JSON_TIME = "time";

        public static final String JSON_ALGORITHM_ID = "algorithm_id";
        public static final String JSON_DEVICE_TYPE = "device_type";
        public static final String JSON_DEVICE_MODEL_NAME = "device_model_name";
        public static final String JSON_OS = "os";
        public static final String JSON_LED_INFO = "led_info";
        
        public static final String JSON_DATE = "date";
    }

    /**
     * The string identifiers and the integer identifiers are separate sets with no mapping between
     * them here.
     */
    class CNDPAlgorithmID {
        public static final String ALGORITHM_ID_HAIR_DENSITY_EU = "density";
        public static final String ALGORITHM_ID_HAIR_THICKNESS_EU = "thickness";
        public static final String ALGORITHM_ID_HAIR_SENSITIVITY_EU = "scalpRedness";
        public static final String ALGORITHM_ID_HAIR_KERATIN_EU = "scalpKeratin";
        public static final String ALGORITHM_ID_HAIR_HAIRLOSS_EU = "hairloss";

        /**
         * The integer identifiers run consecutively from 1 to 6 with no zero and no duplicates.
         */
        public static final int ALGORITHM_ID_HH_SCALP_DENSITY_EU = 1;
        public static final int ALGORITHM_ID_HH_SCALP_THICKNESS_EU = 2;
        public static final int ALGORITHM_ID_HH_SCALP_IMPURITY_EU = 3;
        public static final int ALGORITHM_ID_HH_SCALP_KERATIN_EU = 4;
        public static final int ALGORITHM_ID_HH_SCALP_SENSITIVITY_EU = 5;
        public static final int ALGORITHM_ID_HH_SCALP_SEBUM_EU = 6;
    }
}
