/*
 * A flat record of one product parsed from a login response; Lombok @Data supplies the setters
 * that UserAccount fills before Gson caches the list.
 */
package com.dratavo.sdk.login.network.model;

import lombok.Data;

@Data
public class ProductItem {
    public String optic_number;

    public String use_yn;

    public int license_id;

    public String first_use_date;

    public int apk_url_mng_id;

    public String use_date;

    public String mac_address;

    public String app_use_yn;

    public int license_period;

    public ConsultantCompanyItem consultant_company;
}
