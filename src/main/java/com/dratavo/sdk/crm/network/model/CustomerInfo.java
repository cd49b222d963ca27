/*
 * Parses one customer record into public fields, which its getters return directly with no cache
 * involved. The record is the body object when present, else the whole JSON, and the id key
 * differs between those shapes. Absent keys leave 0 or null, most numeric keys are read with
 * optInt so bad values give 0 instead of stopping the parse, and the whole response is kept for
 * getResponse.
 */
package com.dratavo.sdk.crm.network.model;

import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfo {
    public int customerId, loginserverId, gender, age, skinColorGroupId, ethnicityId;
    public String customerName, surname, email, phone, birth, registerDate, address, city;
    public String country, state, notes;
    public int counselorId, programCodeId, licenseVersionId;
    public JSONObject response;

    public CustomerInfo(ResponseBody objResponse) {
        try {
            JSONObject customer;
            // A wrapped response gives its id as customer_id inside body, and an unwrapped one
            // gives it as id at the top level. Only that shape's key is looked up.
            if (objResponse.has("body")) {
                customer = objResponse.getJSONObject("body");
                if (customer.has("customer_id")) {
                    customerId = customer.getInt("customer_id");
                }
            } else {
                customer = objResponse.getJson();
                if (customer.has("id")) {
                    customerId = customer.getInt("id");
                }
            }
            // An absent key and a JSON null both give 0 here. getInt would throw on null and stop
            // the rest of the parse.
            if (customer.has("loginserver_id")) {
                if (customer.isNull("loginserver_id")) {
                    loginserverId = 0;
                } else {
                    loginserverId = customer.getInt("loginserver_id");
                }
            } else {
                loginserverId = 0;
            }
            // customer_name wins when both names are present, and name is only a fallback. With
            // neither key, customerName stays null.
            if (customer.has("customer_name")) {
                customerName = customer.getString("customer_name");
            } else if (customer.has("name")) {
                customerName = customer.getString("name");
            }
            if (customer.has("surname")) {
                surname = customer.getString("surname");
            }
            if (customer.has("phone")) {
                phone = customer.getString("phone");
            }
            if (customer.has("email")) {
                email = customer.getString("email");
            }
            // Gender is read as an int here, while UserList keeps it as a string. A JSON null
            // number reads 0, as loginserver_id does, and parsing goes on.
            if (customer.has("gender")) {
                gender = customer.optInt("gender");
            }
            // optInt does not throw, so a null or non-numeric age gives 0 instead of aborting. The
            // same holds for the other optInt reads below.
            if (customer.has("age")) {
                age = customer.optInt("age");
            }
            if (customer.has("birth")) {
                birth = customer.getString("birth");
            }
            if (customer.has("register_date")) {
                registerDate = customer.getString("register_date");
            }
            if (customer.has("skin_color_group_id")) {
                skinColorGroupId = customer.optInt("skin_color_group_id");
            }
            if (customer.has("ethnicity_id")) {
                ethnicityId = customer.optInt("ethnicity_id");
            }
            if (customer.has("address")) {
                address = customer.getString("address");
            }
            if (customer.has("city")) {
                city = customer.getString("city");
            }
            if (customer.has("state")) {
                state = customer.getString("state");
            }
            if (customer.has("country")) {
                country = customer.getString("country");
            }
            if (customer.has("notes")) {
                notes = customer.getString("notes");
            }
            if (customer.has("counselor_id")) {
                counselorId = customer.optInt("counselor_id");
            }
            if (customer.has("program_code_id")) {
                programCodeId = customer.optInt("program_code_id");
            }
            // Unlike the ids above it, this read uses getInt, so a null or non-numeric value
            // throws. Because it is the last read, that loses only this field.
            if (customer.has("license_version_id")) {
                licenseVersionId = customer.getInt("license_version_id");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This line is outside the try, so the raw JSON, including any body wrapper, is kept even
        // when a read failed.
        response = objResponse.getJson();
    }

    public int getCustomer_id() {
        return customerId;
    }

    public int getLoginserver_id() {
        return loginserverId;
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

    public String getEmail() {
        return email;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getBirth() {
        return birth;
    }

    public String getRegister_date() {
        return registerDate;
    }

    public int getSkin_color_group_id() {
        return skinColorGroupId;
    }

    public int getEthnicity_id() {
        return ethnicityId;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getNotes() {
        return notes;
    }

    public int getCounselor_id() {
        return counselorId;
    }

    public int getProgram_code_id() {
        return programCodeId;
    }

    public int getLicense_version_id() {
        return licenseVersionId;
    }

    public JSONObject getResponse() {
        return response;
    }
}
