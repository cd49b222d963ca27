/*
 * Holds a counselor's profile, along with company, branch, store, rank and license IDs, as a
 * Lombok data object with public fields, generated accessors, equals/hashCode, toString, a
 * builder, and no-arg and all-args constructors.
 */
package com.dratavo.sdk.crm.network.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
public class RequestCounselorInfo {
    public int loginserver_id;
    public int counselor_id;
    public String name;
    public String surname;
    public String phone;
    public String email;
    public int gender;
    /**
     * Dates are plain strings, so no format is checked here; int fields left unset stay 0.
     */
    public String register_date;
    public String birthDate;
    public String address;
    public String city;
    public String memo;
    public int company_id;
    public int branch_id;
    public int store_id;
    public int rank_id;
    public int program_code_id;
    public int license_version_id;
    public String phone_country_code;
}
