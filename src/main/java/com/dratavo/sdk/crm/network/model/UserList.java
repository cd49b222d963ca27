/*
 * Parses a paged customer list into UserInfo objects. Entries come from body.customer_list when
 * the response has a body, else from the top-level data array, and the paging keys are read from
 * that same object. Each entry is parsed into instance fields that are reset per entry and then
 * copied into a new UserInfo, so after the loop those fields and their getters describe only the
 * last entry. A JSON null becomes an empty string, "0" or 0 depending on the field, while an
 * absent key leaves null or 0.
 */
package com.dratavo.sdk.crm.network.model;

import com.dratavo.sdk.util.ResponseBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserList {

    /**
     * Two sets of paging keys are read: page, per and rest, and the total and current counts. Any
     * key the response lacks leaves its field at 0.
     */
    public int customerId, currentPageSize, currentPage, totalPages, totalSize, rest, page, per, age;
    public String customerName, surname, phone, phoneCountryCode, email, gender, registerDate, birth, skinColorGroup, ethnicity, country, zipCode, address, city;
    public JSONObject response;

    /**
     * Null if parsing fails before the list is created, for example when the array key is missing.
     * Otherwise it holds one UserInfo for each entry read before any failure.
     */
    public ArrayList<UserInfo> userList;

    public UserList(ResponseBody objResponse) {
        try {
            JSONObject json;
            JSONArray arrCustomer;
            // The array key depends on the shape: customer_list inside body, or data at the top
            // level. A missing key throws and ends the parse with userList still null.
            if (objResponse.has("body")) {
                json = objResponse.getJSONObject("body");
                arrCustomer = json.getJSONArray("customer_list");
            } else {
                json = objResponse.getJson();
                arrCustomer = json.getJSONArray("data");
            }
            // These reads use the object that held the array, so for a wrapped response any paging
            // keys outside body are ignored.
            if (json.has("page")) {
                page = json.getInt("page");
            }
            if (json.has("per")) {
                per = json.getInt("per");
            }
            if (json.has("rest")) {
                rest = json.getInt("rest");
            }

            if (json.has("total_size")) {
                totalSize = json.getInt("total_size");
            }
            if (json.has("current_page_size")) {
                currentPageSize = json.getInt("current_page_size");
            }
            if (json.has("current_page")) {
                currentPage = json.getInt("current_page");
            }
            if (json.has("total_pages")) {
                totalPages = json.getInt("total_pages");
            }
            userList = new ArrayList<>();
            if (arrCustomer.length() > 0) {
                for (int i = 0; i < arrCustomer.length(); i++) {
                    json = arrCustomer.getJSONObject(i);
                    // Each entry starts from 0 and null, so a field it lacks is not taken from the
                    // entry before.
                    age = 0;
                    customerName = surname = phone = phoneCountryCode = email = gender = registerDate = birth = null;
                    skinColorGroup = ethnicity = country = zipCode = address = city = null;

                    // Without customer_id the entry must have id. If it has neither, getInt
                    // throws, the loop stops and later entries are dropped.
                    if (json.has("customer_id")) {
                        customerId = json.getInt("customer_id");
                    } else {
                        customerId = json.getInt("id");
                    }
                    // isNull is checked first because getString would return the text "null" for a
                    // JSON null. A null name becomes an empty string, while an absent one stays
                    // null from the reset.
                    if (json.has("name")) {
                        if (!json.isNull("name"))
                            customerName = json.getString("name");
                        else customerName = "";
                    }
                    if (json.has("surname")) {
                        if (!json.isNull("surname"))
                            surname = json.getString("surname");
                        else surname = "";
                    }
                    if (json.has("phone")) {
                        if (!json.isNull("phone"))
                            phone = json.getString("phone");
                        else phone = "";
                    }
                    if (json.has("phone_country_code")) {
                        if (!json.isNull("phone_country_code"))
                            phoneCountryCode = json.getString("phone_country_code");
                        else phoneCountryCode = "";
                    }
                    if (json.has("email")) {
                        if (!json.isNull("email"))
                            email = json.getString("email");
                        else email = "";
                    }
                    // Gender, like skin colour group and ethnicity, uses "0" rather than an empty
                    // string for a JSON null.
                    if (json.has("gender")) {
                        if (!json.isNull("gender"))
                            gender = json.getString("gender");
                        else gender = "0";
                    }
                    // A null age gives 0, but a non-numeric age makes getInt throw, which ends the
                    // whole parse.
                    if (json.has("age")) {
                        if (!json.isNull("age"))
                            age = json.getInt("age");
                        else age = 0;
                    }
                    if (json.has("register_date")) {
                        if (!json.isNull("register_date"))
                            registerDate = json.getString("register_date");
                        else registerDate = "";
                    }
                    if (json.has("birth")) {
                        if (!json.isNull("birth"))
                            birth = json.getString("birth");
                        else birth = "";
                    }
                    if (json.has("skin_color_group")) {
                        if (!json.isNull("skin_color_group"))
                            skinColorGroup = json.getString("skin_color_group");
                        else skinColorGroup = "0";
                    }
                    if (json.has("ethnicity")) {
                        if (!json.isNull("ethnicity"))
                            ethnicity = json.getString("ethnicity");
                        else ethnicity = "0";
                    }

                    // Read after skin_color_group, so when an entry has both keys the _id value
                    // wins. For example, skin_color_group "2" with skin_color_group_id "5" gives
                    // "5", and a null _id gives "0" even if the other key held a value.
                    // ethnicity_id overrides ethnicity the same way.
                    if (json.has("skin_color_group_id")) {
                        if (!json.isNull("skin_color_group_id"))
                            skinColorGroup = json.getString("skin_color_group_id");
                        else skinColorGroup = "0";
                    }
                    if (json.has("ethnicity_id")) {
                        if (!json.isNull("ethnicity_id"))
                            ethnicity = json.getString("ethnicity_id");
                        else ethnicity = "0";
                    }

                    if (json.has("country")) {
                        if (!json.isNull("country"))
                            country = json.getString("country");
                        else country = "";
                    }
                    if (json.has("zip_code")) {
                        if (!json.isNull("zip_code"))
                            zipCode = json.getString("zip_code");
                        else zipCode = "";
                    }
                    if (json.has("address")) {
                        if (!json.isNull("address"))
                            address = json.getString("address");
                        else address = "";
                    }
                    if (json.has("city")) {
                        if (!json.isNull("city"))
                            city = json.getString("city");
                        else city = "";
                    }
                    // Arguments follow UserInfo's parameter order, which puts phoneCountryCode and
                    // registerDate last. The skin colour and ethnicity values go in as the id
                    // parameters.
                    UserInfo user = new UserInfo(customerId, customerName, surname, phone, email, gender, age, birth, skinColorGroup, ethnicity, country, zipCode, address, city, phoneCountryCode, registerDate);
                    userList.add(user);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This line is outside the try, so the raw JSON is kept even after a failed read.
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

    /**
     * Like the per-entry getters below it, returns the value from the last entry parsed, or 0 and
     * null when the list was empty.
     */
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
