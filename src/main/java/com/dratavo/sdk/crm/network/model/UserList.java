package com.dratavo.sdk.crm.network.model;

import com.dratavo.sdk.util.ResponseBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one page of customers into UserInfo entries. After construction, the customer-level
 * fields hold the values of the last entry parsed.
 */
public class UserList {

    public int customerId, currentPageSize, currentPage, totalPages, totalSize, rest, page, per, age;
    public String customerName, surname, phone, phoneCountryCode, email, gender, registerDate, birth, skinColorGroup, ethnicity, country, zipCode, address, city;
    public JSONObject response;

    public ArrayList<UserInfo> userList;

    public UserList(ResponseBody objResponse) {
        try {
            JSONObject josn;
            JSONArray arrCustomer;
            // Wrapped responses keep the list under body.customer_list, and flat ones under data.
            // A missing list throws before userList is created, leaving it null and the paging
            // fields 0.
            if (objResponse.has("body")) {
                josn = objResponse.getJSONObject("body");
                arrCustomer = josn.getJSONArray("customer_list");
            } else {
                josn = objResponse.getJson();
                arrCustomer = josn.getJSONArray("data");
            }
            // All paging fields are read from whichever object was chosen above and stay 0 when
            // absent.
            if (josn.has("page")) {
                page = josn.getInt("page");
            }
            if (josn.has("per")) {
                per = josn.getInt("per");
            }
            if (josn.has("rest")) {
                rest = josn.getInt("rest");
            }

            if (josn.has("total_size")) {
                totalSize = josn.getInt("total_size");
            }
            if (josn.has("current_page_size")) {
                currentPageSize = josn.getInt("current_page_size");
            }
            if (josn.has("current_page")) {
                currentPage = josn.getInt("current_page");
            }
            if (josn.has("total_pages")) {
                totalPages = josn.getInt("total_pages");
            }
            userList = new ArrayList<>();
            // An empty array leaves userList empty but not null.
            if (arrCustomer.length() > 0) {
                for (int i = 0; i < arrCustomer.length(); i++) {
                    josn = arrCustomer.getJSONObject(i);
                    // Each entry starts from 0 and null, so a field it lacks is not taken from the
                    // entry before.
                    age = 0;
                    customerName = surname = phone = phoneCountryCode = email = gender = registerDate = birth = null;
                    skinColorGroup = ethnicity = country = zipCode = address = city = null;

                    // Falls back to id. If neither key exists, getInt throws and ends the loop,
                    // keeping the users parsed so far.
                    if (josn.has("customer_id")) {
                        customerId = josn.getInt("customer_id");
                    } else {
                        customerId = josn.getInt("id");
                    }
                    // JSON null becomes an empty string for text fields, and "0" for gender, skin
                    // color group and ethnicity.
                    if (josn.has("name")) {
                        if (!josn.isNull("name"))
                            customerName = josn.getString("name");
                        else customerName = "";
                    }
                    if (josn.has("surname")) {
                        if (!josn.isNull("surname"))
                            surname = josn.getString("surname");
                        else surname = "";
                    }
                    if (josn.has("phone")) {
                        if (!josn.isNull("phone"))
                            phone = josn.getString("phone");
                        else phone = "";
                    }
                    if (josn.has("phone_country_code")) {
                        if (!josn.isNull("phone_country_code"))
                            phoneCountryCode = josn.getString("phone_country_code");
                        else phoneCountryCode = "";
                    }
                    if (josn.has("email")) {
                        if (!josn.isNull("email"))
                            email = josn.getString("email");
                        else email = "";
                    }
                    if (josn.has("gender")) {
                        if (!josn.isNull("gender"))
                            gender = josn.getString("gender");
                        else gender = "0";
                    }
                    if (josn.has("age")) {
                        if (!josn.isNull("age"))
                            age = josn.getInt("age");
                        else age = 0;
                    }
                    if (josn.has("register_date")) {
                        if (!josn.isNull("register_date"))
                            registerDate = josn.getString("register_date");
                        else registerDate = "";
                    }
                    if (josn.has("birth")) {
                        if (!josn.isNull("birth"))
                            birth = josn.getString("birth");
                        else birth = "";
                    }
                    if (josn.has("skin_color_group")) {
                        if (!josn.isNull("skin_color_group"))
                            skinColorGroup = josn.getString("skin_color_group");
                        else skinColorGroup = "0";
                    }
                    if (josn.has("ethnicity")) {
                        if (!josn.isNull("ethnicity"))
                            ethnicity = josn.getString("ethnicity");
                        else ethnicity = "0";
                    }

                    // Read after skin_color_group and ethnicity so that the _id keys win when both
                    // forms are present.
                    if (josn.has("skin_color_group_id")) {
                        if (!josn.isNull("skin_color_group_id"))
                            skinColorGroup = josn.getString("skin_color_group_id");
                        else skinColorGroup = "0";
                    }
                    if (josn.has("ethnicity_id")) {
                        if (!josn.isNull("ethnicity_id"))
                            ethnicity = josn.getString("ethnicity_id");
                        else ethnicity = "0";
                    }

                    if (josn.has("country")) {
                        if (!josn.isNull("country"))
                            country = josn.getString("country");
                        else country = "";
                    }
                    if (josn.has("zip_code")) {
                        if (!josn.isNull("zip_code"))
                            zipCode = josn.getString("zip_code");
                        else zipCode = "";
                    }
                    if (josn.has("address")) {
                        if (!josn.isNull("address"))
                            address = josn.getString("address");
                        else address = "";
                    }
                    if (josn.has("city")) {
                        if (!josn.isNull("city"))
                            city = josn.getString("city");
                        else city = "";
                    }
                    // Arguments must follow the UserInfo constructor order, where phoneCountryCode
                    // comes before registerDate.
                    UserInfo user = new UserInfo(customerId, customerName, surname, phone, email, gender, age, birth, skinColorGroup, ethnicity, country, zipCode, address, city, phoneCountryCode, registerDate);
                    userList.add(user);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set outside the try so the raw response is kept even when parsing failed.
        response = objResponse.getJson();
    }

    public int getPage() {
        return page;
    }

    public int getPer() {
        return per;
    }

    public int getRest() {
        return rest;
    }

    public int getTotal_size() {
        return totalSize;
    }

    public int getCurrent_page_size() {
        return currentPageSize;
    }

    public int getCurrent_page() {
        return currentPage;
    }

    public int getTotal_pages() {
        return totalPages;
    }

    public ArrayList<UserInfo> getUserList() {
        return userList;
    }

    public int getCustomer_id() {
        return customerId;
    }

    public String getCustomer_name() {
        return customerName;
    }

    public String getSurname() {
        return surname;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhone_country_code() {
        return phoneCountryCode;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getRegistrationDate() {
        return registerDate;
    }

    public String getBirth() {
        return birth;
    }

    /**
     * Returns skinColorGroup, which holds either the skin_color_group or the skin_color_group_id
     * value, whichever was read last.
     */
    public String getSkin_color_group_id() {
        return skinColorGroup;
    }

    public String getEthnicity_id() {
        return ethnicity;
    }

    public String getCountry() {
        return country;
    }

    public String getZip_code() {
        return zipCode;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public JSONObject getResponse() {
        return response;
    }
}
