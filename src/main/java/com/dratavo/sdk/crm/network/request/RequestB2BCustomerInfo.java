/*
 * Holds one business customer's profile as plain fields; Lombok builds the constructors, builder,
 * accessors, equals, hashCode and toString from them.
 */
package com.dratavo.sdk.crm.network.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class RequestB2BCustomerInfo {
    /**
     * Unset int fields, this id included, stay 0 under the no-args constructor or builder, so 0
     * also means missing.
     */
    public int customer_id;
    public String name;
    public String surname;
    public String phone;
    public String phone_country_code;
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
    public String zip_code;
    public String notes;
    public int counselor_id;
    public int program_code_id;
    public int license_version_id;
}
