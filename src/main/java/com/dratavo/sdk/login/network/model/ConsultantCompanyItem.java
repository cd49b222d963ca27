/*
 * Carries a consultant company's contact details, font, colour codes and image URLs. Lombok
 * generates the getters, setters, toString, equals and hashCode, and CounselorAccount fills the
 * object key by key through the setters.
 */
package com.dratavo.sdk.login.network.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Consultant company details attached to a product
 */

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class ConsultantCompanyItem {
    public ConsultantCompanyItem() { }
    public int id;
    public String name;
    public String address;
    public String email;
    public String phone;
    public String font;
    public String primary_color_code;
    public String secondary_color_code;
    public String program_color_code;
    public String top_color_code;
    public String text_icon_color_code;
    public String logo_url;
    public String app_icon_url;
}
