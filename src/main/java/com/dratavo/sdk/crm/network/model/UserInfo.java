/*
 * Holds one customer entry as built by the list parser and does no parsing of its own. Values
 * arrive through a single constructor and are read back by getters, and only some fields have
 * setters. Gender and the skin colour and ethnicity ids are strings here, unlike the int fields of
 * the single-customer model.
 */
package com.dratavo.sdk.crm.network.model;

/**
 * Model class for user_info.
 */
public class UserInfo {

    public int customerId, age;
    /**
     * Any of these may be null when the source entry lacked the key, or an empty string or "0"
     * when the entry held a JSON null, as the list parser sets them.
     */
    public String customerName, surname, phone, email, gender, registrationDate, birth, zipCode, address, city, countryPhoneCode, country, skinColorGroupId, ethnicityId;

    /**
     * Parameter order differs from field order: country comes before zip_code, and
     * country_phone_code and register_date come last, so callers must pass arguments in this
     * order. register_date is stored as registrationDate.
     */
    public UserInfo(int customer_id, String customer_name, String surname, String phone, String email, String gender, int age, String birth, String skin_color_group_id, String ethnicity_id, String country, String zip_code, String address, String city, String country_phone_code, String register_date) {
        this.customerId = customer_id;
        this.customerName = customer_name;
        this.surname = surname;
        this.phone = phone;
        this.email = email;
        this.gender = gender;
        this.age = age;
        this.birth = birth;
        this.skinColorGroupId = skin_color_group_id;
        this.ethnicityId = ethnicity_id;
        this.country = country;
        this.zipCode = zip_code;
        this.address = address;
        this.city = city;
        this.countryPhoneCode = country_phone_code;
        this.registrationDate = register_date;
    }

    public int getCustomer_id() {
        return customerId;
    }

    public void setCustomer_id(int customer_id) {
        this.customerId = customer_id;
    }

    public String getCustomer_name() {
        return customerName;
    }

    public void setCustomer_name(String customer_name) {
        this.customerName = customer_name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(String date) {
        this.registrationDate = date;
    }

    /**
     * zipCode, country, address, city and countryPhoneCode have no setters. They are set by the
     * constructor or by writing the public field.
     */
    public String getZip_code() {
        return zipCode;
    }

    public String getCountry() {
        return country;
    }

    public void setSkin_color_group_id(String skin_color_group_id) {
        this.skinColorGroupId = skin_color_group_id;
    }

    public String getSkin_color_group_id() {
        return skinColorGroupId;
    }

    public void setEthnicity_id(String ethnicity_id) {
        this.ethnicityId = ethnicity_id;
    }

    public String getEthnicity_id() {
        return ethnicityId;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry_phone_code() {
        return countryPhoneCode;
    }

}
