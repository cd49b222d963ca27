/*
 * Turns a counselor response into public fields and then into one Bundle saved to the given
 * AppCache. The record is the body object when the response has one, else the whole JSON, and the
 * id key differs between those two shapes. Each key is read only when present: four organisation
 * ids fall back to 1, and every other absent field stays 0 or null. Most getters read the cache
 * rather than the fields, so they return what the last successful save stored; getResponse alone
 * returns JSON kept by this instance.
 */
package com.dratavo.sdk.crm.network.model;

import android.os.Bundle;

import com.dratavo.sdk.crm.network.AppCache;
import com.dratavo.sdk.util.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for counselor info. The parsed values are persisted in the AppCache and read back from it.
 */
public class CounselorInfo {

    /**
     * Set only from keys found in the record. counselorId comes from counselor_id or id depending
     * on the response shape, and only companyId, branchId, storeId and rankId get 1 instead of 0
     * when their key is absent.
     */
    public int counselorId, loginserverId, companyId, branchId, storeId, rankId, programCodeId, licenseVersionId;
    public String name, surname, email, phone, gender, registerDate, birthdate, address, city, country, memo;
    public String callbackUrl, consultantCompany, consultantBranch, consultantStore, consultantPosition, consultantCountry, consultantShop;
    /**
     * The whole JSON of the response, wrapper included, not only the parsed body.
     */
    public JSONObject response;
    /**
     * Written once by the constructor after a successful parse, and read by every get method
     * except getResponse.
     */
    public AppCache cache;

    /**
     * Parses the counselor record and writes it to the cache under keys prefixed
     * com.dratavo.sdk.crm. The getters read those keys back, not the fields, so every key written
     * here must match its getter exactly. A JSONException, such as a non-integer value under an
     * int key, stops parsing and skips the save, so the cache keeps what it held before. Fields
     * already read keep their values, and the rest stay 0 or null.
     */
    public CounselorInfo(ResponseBody objResponse, AppCache appCache) {
        cache = appCache;
        try {
            JSONObject json;
            // A wrapped response gives its id as counselor_id inside body, and an unwrapped one
            // gives it as id at the top level. Only the matching shape's key is looked up, so a
            // body that holds only id leaves counselorId at 0.
            if (objResponse.has("body")) {
                json = objResponse.getJSONObject("body");
                if (json.has("counselor_id")) {
                    counselorId = json.getInt("counselor_id");
                }
            } else {
                json = objResponse.getJson();
                if (json.has("id")) {
                    counselorId = json.getInt("id");
                }
            }
            // From here the same keys are read from either shape. A JSON null under any int key
            // makes getInt throw, which ends parsing before the save.
            if (json.has("loginserver_id")) {
                loginserverId = json.getInt("loginserver_id");
            }
            if (json.has("name")) {
                name = json.getString("name");
            }
            if (json.has("surname")) {
                surname = json.getString("surname");
            }
            if (json.has("phone")) {
                phone = json.getString("phone");
            }
            if (json.has("email")) {
                email = json.getString("email");
            }
            if (json.has("gender")) {
                gender = json.getString("gender");
            }
            if (json.has("register_date")) {
                registerDate = json.getString("register_date");
            }
            if (json.has("birthdate")) {
                birthdate = json.getString("birthdate");
            }
            if (json.has("address")) {
                address = json.getString("address");
            }
            if (json.has("city")) {
                city = json.getString("city");
            }
            if (json.has("country")) {
                country = json.getString("country");
            }
            if (json.has("callback_url")) {
                callbackUrl = json.getString("callback_url");
            }
            if (json.has("memo")) {
                memo = json.getString("memo");
            }
            // These four keys start with a capital letter, unlike the rest. A lowercase company_id
            // is not matched, so the record gets the default of 1.
            if (json.has("Company_id")) {
                companyId = json.getInt("Company_id");
            } else { //By default company_id is 1 when the response does not contain it
                companyId = 1;
            }
            if (json.has("Branch_id")) {
                branchId = json.getInt("Branch_id");
            } else { //By default branch_id is 1 when the response does not contain it
                branchId = 1;
            }
            if (json.has("Store_id")) {
                storeId = json.getInt("Store_id");
            } else { //By default store_id is 1 when the response does not contain it
                storeId = 1;
            }
            if (json.has("Rank_id")) {
                rankId = json.getInt("Rank_id");
            } else { //By default rank_id is 1 when the response does not contain it
                rankId = 1;
            }
            // Unlike the four ids above, these two stay 0 when absent.
            if (json.has("program_code_id")) {
                programCodeId = json.getInt("program_code_id");
            }
            if (json.has("license_version_id")) {
                licenseVersionId = json.getInt("license_version_id");
            }
            if (json.has("consultant_company")) {
                consultantCompany = json.getString("consultant_company");
            }
            if (json.has("consultant_branch")) {
                consultantBranch = json.getString("consultant_branch");
            }
            if (json.has("consultant_store")) {
                consultantStore = json.getString("consultant_store");
            }
            if (json.has("consultant_position")) {
                consultantPosition = json.getString("consultant_position");
            }
            if (json.has("consultant_country")) {
                consultantCountry = json.getString("consultant_country");
            }
            if (json.has("consultant_shop")) {
                consultantShop = json.getString("consultant_shop");
            }
            //Persisting login data
            Bundle loginData = new Bundle();
            loginData.putInt("com.dratavo.sdk.crm.counselor_id", counselorId);
            loginData.putInt("com.dratavo.sdk.crm.loginserver_id", loginserverId);
            loginData.putString("com.dratavo.sdk.crm.name", name);
            // Only surname, phone and memo are swapped for an empty string when null. Other
            // strings, such as name or email, are stored as they are and may be null.
            loginData.putString("com.dratavo.sdk.crm.surname", surname != null ? surname : "");
            loginData.putString("com.dratavo.sdk.crm.phone", phone != null ? phone : "");
            loginData.putString("com.dratavo.sdk.crm.email", email);
            loginData.putString("com.dratavo.sdk.crm.gender", gender);
            loginData.putString("com.dratavo.sdk.crm.register_date", registerDate);
            loginData.putString("com.dratavo.sdk.crm.birthdate", birthdate);
            loginData.putString("com.dratavo.sdk.crm.address", address);
            loginData.putString("com.dratavo.sdk.crm.city", city);
            loginData.putString("com.dratavo.sdk.crm.country", country);
            loginData.putString("com.dratavo.sdk.crm.memo", memo != null ? memo : "");
            // An absent counselor id, login server id, program code or license version is stored
            // as 0, while an absent company, branch, store or rank id is stored as 1.
            loginData.putInt("com.dratavo.sdk.crm.company_id", companyId);
            loginData.putInt("com.dratavo.sdk.crm.branch_id", branchId);
            loginData.putInt("com.dratavo.sdk.crm.store_id", storeId);
            loginData.putInt("com.dratavo.sdk.crm.rank_id", rankId);
            loginData.putString("com.dratavo.sdk.crm.callback_url", callbackUrl);
            loginData.putString("com.dratavo.sdk.crm.consultant_company", consultantCompany);
            loginData.putString("com.dratavo.sdk.crm.consultant_branch", consultantBranch);
            loginData.putString("com.dratavo.sdk.crm.consultant_store", consultantStore);
            loginData.putString("com.dratavo.sdk.crm.consultant_position", consultantPosition);
            loginData.putString("com.dratavo.sdk.crm.consultant_country", consultantCountry);
            loginData.putString("com.dratavo.sdk.crm.consultant_shop", consultantShop);
            loginData.putInt("com.dratavo.sdk.crm.program_code_id", programCodeId);
            loginData.putInt("com.dratavo.sdk.crm.license_version_id", licenseVersionId);

            cache.save(loginData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This line is outside the try, so the raw JSON is kept even after a JSONException.
        response = objResponse.getJson();
    }

    /**
     * After a failed parse, this returns the name from the previous save, while the public field
     * name holds this parse's partial value.
     */
    public String getName() {
        return cache.getString("com.dratavo.sdk.crm.name");
    }

    /**
     * Returns an empty string rather than null when the saved record had no surname; getPhone and
     * getMemo behave the same way.
     */
    public String getSurname() {
        return cache.getString("com.dratavo.sdk.crm.surname");
    }

    public String getPhone() {
        return cache.getString("com.dratavo.sdk.crm.phone");
    }

    public String getRegister_date() {
        return cache.getString("com.dratavo.sdk.crm.register_date");
    }

    public String getEmail() {
        return cache.getString("com.dratavo.sdk.crm.email");
    }

    /**
     * Returns 0 when the saved record had neither counselor_id inside body nor id at the top
     * level.
     */
    public int getCounselor_id() {
        return cache.getInt("com.dratavo.sdk.crm.counselor_id");
    }

    public int getLoginserver_id() {
        return cache.getInt("com.dratavo.sdk.crm.loginserver_id");
    }

    public String getAddress() {
        return cache.getString("com.dratavo.sdk.crm.address");
    }

    public String getCity() {
        return cache.getString("com.dratavo.sdk.crm.city");
    }

    public String getCountry() {
        return cache.getString("com.dratavo.sdk.crm.country");
    }

    /**
     * Returns 1 rather than 0 for a saved record that lacked Company_id; getBranch_id, getStore_id
     * and getRank_id follow the same rule.
     */
    public int getCompany_id() {
        return cache.getInt("com.dratavo.sdk.crm.company_id");
    }

    public int getBranch_id() {
        return cache.getInt("com.dratavo.sdk.crm.branch_id");
    }

    public int getStore_id() {
        return cache.getInt("com.dratavo.sdk.crm.store_id");
    }

    public int getRank_id() {
        return cache.getInt("com.dratavo.sdk.crm.rank_id");
    }

    public String getCallback_url() {
        return cache.getString("com.dratavo.sdk.crm.callback_url");
    }

    public String getConsultant_company() {
        return cache.getString("com.dratavo.sdk.crm.consultant_company");
    }

    public String getConsultant_branch() {
        return cache.getString("com.dratavo.sdk.crm.consultant_branch");
    }

    public String getConsultant_store() {
        return cache.getString("com.dratavo.sdk.crm.consultant_store");
    }

    public String getConsultant_position() {
        return cache.getString("com.dratavo.sdk.crm.consultant_position");
    }

    public String getConsultant_country() {
        return cache.getString("com.dratavo.sdk.crm.consultant_country");
    }

    public String getConsultant_shop() {
        return cache.getString("com.dratavo.sdk.crm.consultant_shop");
    }

    public String getBirthdate() {
        return cache.getString("com.dratavo.sdk.crm.birthdate");
    }

    public String getGender() {
        return cache.getString("com.dratavo.sdk.crm.gender");
    }

    public String getMemo() {
        return cache.getString("com.dratavo.sdk.crm.memo");
    }

    /**
     * The only getter that does not touch the cache.
     */
    public JSONObject getResponse() {
        return response;
    }
}
