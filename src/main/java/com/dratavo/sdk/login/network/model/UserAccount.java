/*
 * Turns a login response into a user record. The constructor copies profile fields from the
 * ResponseBody and writes them into a Bundle that LoginCache saves. It then walks the products
 * array, keeps the leading products whose application id equals expectedId, and caches them as a
 * Gson JSON string under "product_list". The getters read back from the LoginCache rather than
 * from the public fields, so they return whatever the cache last stored under those keys.
 * getAvailableProductList decodes that cached string, so the constructor or another writer of that
 * key must run first.
 */
package com.dratavo.sdk.login.network.model;

import android.os.Bundle;
import android.util.Log;

import com.dratavo.sdk.login.helper.LoginCache;
import com.dratavo.sdk.util.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom user model.
 * Contains the product list and user information from the API response.
 */
public class UserAccount {
    public int accountId;
    public String email;
    public String password;
    public String social;
    public String name;
    public String surname = null;
    public String os;
    public String language;
    public String phone = null;
    public String birth = null;
    public String address;
    public String country = null;
    public String note;
    public String pushToken;
    public String token;
    public String refreshToken;
    /**
     * These three Integer fields are left null when the key is absent and set to 0 when the JSON
     * value is null; the Bundle stores 0 in both cases.
     */
    public Integer skinColorGroupId;
    public Integer ethnicityId;
    public Integer gender;
    /**
     * The product-derived fields from here to licensePeriod are overwritten by each product in
     * turn, so after construction they hold the last values seen in the loop, or these defaults if
     * no product set them.
     */
    public String firstUseDate = null;
    public String macAddress = null;
    public String appUseYn = null;
    /**
     * -1 means no product carried license_period; a JSON null becomes 0 instead.
     */
    public int licensePeriod = -1;
    public JSONObject response;
    /**
     * The cache the getters read from; the constructor writes the profile keys and "product_list"
     * into it.
     */
    public LoginCache loginCache;
    /**
     * The application id a product must carry to be kept, compared by matchesExpectedId.
     */
    public int expectedId;
    public String opticNumber;
    public int licenseId;
    /**
     * True whenever the response has a products key, even if the array is empty.
     */
    public Boolean has_products_obj;


    /**
     * Works in a fixed order: profile fields, then the cache save, then product parsing, and
     * finally the raw JSON. The caller supplies the expected application id and the cache to fill.
     */
    public UserAccount(ResponseBody responseBody, int expectedId, LoginCache loginCache) {
        this.expectedId = expectedId;
        this.loginCache = loginCache;

        if (responseBody.has("id")) {
            accountId = responseBody.getInt("id");
        } else {
            accountId = responseBody.getInt("id");
        }

        if (responseBody.has("email")) {
            email = responseBody.getString("email");
        }

        if (responseBody.has("password")) {
            password = responseBody.getString("password");
        }
        if (responseBody.has("social")) {
            social = responseBody.getString("social");
        }
        if (responseBody.has("name")) {
            name = responseBody.getString("name");
        }
        if (responseBody.has("surname")) {
            surname = responseBody.getString("surname");
        }
        if (responseBody.has("os")) {
            os = responseBody.getString("os");
        }
        if (responseBody.has("language")) {
            language = responseBody.getString("language");
        }
        if (responseBody.has("phone")) {
            phone = responseBody.getString("phone");
        }
        if (responseBody.has("birth")) {
            birth = responseBody.getString("birth");
        }
        if (responseBody.has("address")) {
            address = responseBody.getString("address");
        }
        if (responseBody.has("country")) {
            country = responseBody.getString("country");
        }
        if (responseBody.has("note")) {
            note = responseBody.getString("note");
        }
        if (responseBody.has("push_token")) {
            pushToken = responseBody.getString("push_token");
        }
        if (responseBody.has("token")) {
            token = responseBody.getString("token");
        }
        if (responseBody.has("refresh_token")) {
            refreshToken = responseBody.getString("refresh_token");
        }
        if (responseBody.has("skin_color_group_id")) {
            // A value that is present but JSON-null becomes 0 rather than being read as an int.
            if(responseBody.getJson().isNull("skin_color_group_id")){
                skinColorGroupId = 0;
            } else {
                skinColorGroupId = responseBody.getInt("skin_color_group_id");
            }
        }
        if (responseBody.has("ethnicity_id")) {
            if (responseBody.getJson().isNull("ethnicity_id")) {
                ethnicityId = 0;
            } else {
                ethnicityId = responseBody.getInt("ethnicity_id");
            }
        }
        if (responseBody.has("gender")) {
            if (responseBody.getJson().isNull("gender")) {
                gender = 0;
            } else {
                gender = responseBody.getInt("gender");
            }
        }

        // The keys are namespaced strings that the getters below read back. Surname, phone, birth
        // and country are written as empty strings when null, and the three Integer fields as 0,
        // while the other strings may be stored as null.
        Bundle user = new Bundle();
        user.putInt("com.dratavo.sdk.login.user.account_id", accountId);
        user.putString("com.dratavo.sdk.login.user.email", email);
        user.putString("com.dratavo.sdk.login.user.password", password);
        user.putString("com.dratavo.sdk.login.user.social", social);
        user.putString("com.dratavo.sdk.login.user.name", name);
        user.putString("com.dratavo.sdk.login.user.surname", surname == null ? "" : surname);
        user.putString("com.dratavo.sdk.login.user.os", os);
        user.putString("com.dratavo.sdk.login.user.language", language);
        user.putString("com.dratavo.sdk.login.user.phone", phone == null ? "" : phone);
        user.putString("com.dratavo.sdk.login.user.birth", birth == null ? "" : birth);
        user.putString("com.dratavo.sdk.login.user.address", address);
        user.putString("com.dratavo.sdk.login.user.country", country == null ? "" : country);
        user.putString("com.dratavo.sdk.login.user.note", note);
        user.putString("com.dratavo.sdk.login.user.push_token", pushToken);
        user.putString("com.dratavo.sdk.login.user.token", token);
        user.putString("com.dratavo.sdk.login.user.refresh_token", refreshToken);
        user.putInt("com.dratavo.sdk.login.user.skin_color_group_id", skinColorGroupId == null ? 0 : skinColorGroupId);
        user.putInt("com.dratavo.sdk.login.user.ethnicity_id", ethnicityId == null ? 0 : ethnicityId);
        user.putInt("com.dratavo.sdk.login.user.gender", gender == null ? 0 : gender);

        // The profile is saved before products are parsed, so it is cached even if the product
        // loop drops every entry.
        loginCache.save(user);

        has_products_obj = responseBody.has("products");

        JSONArray productsObject = null;
        if (responseBody.has("products")) {
            productsObject = responseBody.getJSONArray("products");
        }

        // A product that fails to parse is skipped on its own; if none survive, the list is still
        // cached as "[]".
        List<ProductItem> product_list = new ArrayList<>();
        if (productsObject != null && productsObject.length() > 0) {
            for (int i = 0; i < productsObject.length(); i++) {
                try {
                    JSONObject productObj = productsObject.getJSONObject(i);
                    JSONObject apk;
                    // Stays -1 when the application object has no id, which then matches only an
                    // expectedId of -1.
                    int apkUrlMngId = -1;
                    // The application object may sit under apk_url_mng or application; if neither
                    // exists, getJSONObject throws and the catch below skips this product.
                    if (productObj.has("apk_url_mng"))
                        apk = productObj.getJSONObject("apk_url_mng");
                    else
                        apk = productObj.getJSONObject("application");

                    if(apk.has("id"))
                        apkUrlMngId = apk.getInt("id");

                    // Stop at the first product that does not belong to the expected application
                    if (!matchesExpectedId(apkUrlMngId)) {
                        // Example: with expectedId 5 and product ids 5, 9, 5, only the first
                        // product is kept, because the loop ends at 9.
                        break;
                    }

                    // These assignments go to instance fields before the required device and
                    // license lookups, so a product later skipped by an exception still leaves its
                    // values here. A product lacking one of these keys reuses the previous
                    // product's value, as opticNumber and licenseId do below.
                    if (productObj.has("first_use_date")) {
                        firstUseDate = productObj.getString("first_use_date");
                    }
                    if (productObj.has("mac_address")) {
                        macAddress = productObj.getString("mac_address");
                    }
                    if (productObj.has("app_use_yn")) {
                        appUseYn = productObj.getString("app_use_yn");
                    }
                    if (productObj.has("license_period")) {
                        // JSON null maps to 0, which keeps it apart from the -1 default for an
                        // absent key.
                        if(productObj.isNull("license_period")) {
                            licensePeriod = 0;
                        } else {
                            licensePeriod = productObj.getInt("license_period");
                        }
                    }

                    JSONObject deviceObj = null;
                    // Device data may sit under apk or device; if both are missing it throws and
                    // the product is skipped, as happens when license is missing below.
                    if(productObj.has("apk"))
                        deviceObj = productObj.getJSONObject("apk");
                    else
                        deviceObj = productObj.getJSONObject("device");


                    if(deviceObj.has("optic_number"))
                        opticNumber = deviceObj.getString("optic_number");


                    JSONObject licenseObj = productObj.getJSONObject("license");

                    if(licenseObj.has("id"))
                        licenseId = licenseObj.getInt("id");

                    JSONObject consultant_company;
                    if(deviceObj.has("consultant_company"))
                        consultant_company = deviceObj.getJSONObject("consultant_company");
                    else
                        consultant_company = null;

                    // Created even without consultant_company data, so every ProductItem has a
                    // non-null consultant_company whose fields are only those the JSON supplied.
                    ConsultantCompanyItem consultantCompanyItem = new ConsultantCompanyItem();

                    if(consultant_company != null) {
                        if(consultant_company.has("id"))
                            consultantCompanyItem.setId(consultant_company.getInt("id"));
                        if(consultant_company.has("name"))
                            consultantCompanyItem.setName(consultant_company.getString("name"));
                        if(consultant_company.has("address"))
                            consultantCompanyItem.setAddress(consultant_company.getString("address"));
                        if(consultant_company.has("email"))
                            consultantCompanyItem.setEmail(consultant_company.getString("email"));
                        if(consultant_company.has("phone"))
                            consultantCompanyItem.setPhone(consultant_company.getString("phone"));
                        if(consultant_company.has("font"))
                            consultantCompanyItem.setFont(consultant_company.getString("font"));
                        if(consultant_company.has("primary_color_code"))
                            consultantCompanyItem.setPrimary_color_code(consultant_company.getString("primary_color_code"));
                        if(consultant_company.has("secondary_color_code"))
                            consultantCompanyItem.setSecondary_color_code(consultant_company.getString("secondary_color_code"));
                        if(consultant_company.has("program_color_code"))
                            consultantCompanyItem.setProgram_color_code(consultant_company.getString("program_color_code"));
                        if(consultant_company.has("top_color_code"))
                            consultantCompanyItem.setTop_color_code(consultant_company.getString("top_color_code"));
                        if(consultant_company.has("text_icon_color_code"))
                            consultantCompanyItem.setText_icon_color_code(consultant_company.getString("text_icon_color_code"));
                        if(consultant_company.has("logo_url"))
                            consultantCompanyItem.setLogo_url(consultant_company.getString("logo_url"));
                        if(consultant_company.has("app_icon_url"))
                            consultantCompanyItem.setApp_icon_url(consultant_company.getString("app_icon_url"));

                    }


                    // Copies the current field values, which may include values carried over from
                    // an earlier product.
                    ProductItem productItem = new ProductItem();
                    productItem.setApk_url_mng_id(apkUrlMngId);
                    productItem.setOptic_number(opticNumber);
                    productItem.setLicense_id(licenseId);
                    productItem.setFirst_use_date(firstUseDate);
                    productItem.setMac_address(macAddress);
                    productItem.setApp_use_yn(appUseYn);
                    productItem.setLicense_period(licensePeriod);
                    productItem.setConsultant_company(consultantCompanyItem);

                    product_list.add(productItem);

                } catch (JSONException e) {
                    // Only this product is skipped; the loop continues with the next index.
                    e.printStackTrace();
                }
            }
        }

        // Logs each ProductItem through its Lombok-generated toString.
        Log.d("TEST","product_list: "+product_list.toString());

        Gson gson = new Gson();
        // Serialized to one JSON string so the whole list fits under a single cache key;
        // getAvailableProductList reverses this.
        String json = gson.toJson(product_list);

        this.loginCache.put("product_list", json);
        // The raw response is kept on the instance; getResponse is the only accessor that does not
        // go through the cache.
        this.response = responseBody.getJson();
    }

    /**
     * Check if value of incoming ID is expected.
     *
     * @param id the application id of a product
     * @return true if it equals the expected id
     */
    public final boolean matchesExpectedId(int id) {
        // Plain int equality against the id fixed at construction.
        return id == expectedId ? true : false;
    }

    /**
     * Returns available product list.
     *
     * @return the product list
     */
    public List<ProductItem> getAvailableProductList() {
        // The anonymous TypeToken subclass captures the generic List<ProductItem> type, which Gson
        // needs to build ProductItem elements.
        Type t = new TypeToken<List<ProductItem>>(){}.getType();
        // Reads the cache, so it returns the list last stored under "product_list", not
        // necessarily the one this instance built.
        List<ProductItem> product_list = new Gson().fromJson(this.loginCache.getString("product_list"), t);
        return product_list;
    }

    /**
     * Each getter from here on reads its key from loginCache, not from the public field, so values
     * reflect the latest save to that cache.
     */
    public int getAccount_id() {
        return this.loginCache.getInt("com.dratavo.sdk.login.user.account_id");
    }

    public String getEmail() {
        return this.loginCache.getString("com.dratavo.sdk.login.user.email");
    }

    public String getPassword() {
        return this.loginCache.getString("com.dratavo.sdk.login.user.password");
    }

    public String getSocial() {
        return this.loginCache.getString("com.dratavo.sdk.login.user.social");
    }

    public String getName() {
        return this.loginCache.getString("com.dratavo.sdk.login.user.name");
    }

    public String getSurname() {
        return this.loginCache.getString("com.dratavo.sdk.login.user.surname");
    }

    public String getOs() {
        return this.loginCache.getString("com.dratavo.sdk.login.user.os");
    }

    public String getLanguage() {
        return this.loginCache.getString("com.dratavo.sdk.login.user.language");
    }

    public String getPhone() {
        return this.loginCache.getString("com.dratavo.sdk.login.user.phone");
    }

    public String getBirth() {
        return this.loginCache.getString("com.dratavo.sdk.login.user.birth");
    }

    public String getAddress() {
        return this.loginCache.getString("com.dratavo.sdk.login.user.address");
    }

    public String getCountry() {
        return this.loginCache.getString("com.dratavo.sdk.login.user.country");
    }

    public String getNote() {
        return this.loginCache.getString("com.dratavo.sdk.login.user.note");
    }

    public String getPush_token() {
        return this.loginCache.getString("com.dratavo.sdk.login.user.push_token");
    }

    public String getToken() {
        return this.loginCache.getString("com.dratavo.sdk.login.user.token");
    }

    public String getRefresh_token() {
        return this.loginCache.getString("com.dratavo.sdk.login.user.refresh_token");
    }

    /**
     * The int from the cache is boxed; null source values were stored as 0, so these Integer
     * getters return 0 for them rather than null.
     */
    public Integer getSkinColor() {
        return this.loginCache.getInt("com.dratavo.sdk.login.user.skin_color_group_id");
    }

    public Integer getEthnicityId() {
        return this.loginCache.getInt("com.dratavo.sdk.login.user.ethnicity_id");
    }

    public Integer getGender() {
        return this.loginCache.getInt("com.dratavo.sdk.login.user.gender");
    }

    public JSONObject getResponse() {
        return response;
    }
}
