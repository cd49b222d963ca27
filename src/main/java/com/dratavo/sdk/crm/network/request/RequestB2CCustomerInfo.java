/*
 * Holds one B2C customer's profile as a plain request data object, with Lombok supplying
 * accessors, equality, hashing, a builder and both constructors.
 */
package com.dratavo.sdk.crm.network.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RequestB2CCustomerInfo {

    public int loginserver_id;
    public int customer_id;
    public String customer_name;
    public String surname;
    public String phone;
    public String email;
    public int gender;
    public int age;
    public String birthDate;
    public int skin_color_group_id;
    public int ethnicity_id;
    public String address;
    public String register_date;
    public String city;
    public String state;
    public String notes;
    public int program_code_id;
    public int license_version_id;
    public String phone_country_code;

    public boolean canEqual(Object o) {
        return o instanceof RequestB2CCustomerInfo;
    }

}
