/*
 * Builds a counselor account from a login response body and copies profile fields, matching
 * products and consultant ids into both public fields and the given LoginCache. The constructor
 * does everything in one pass. Profile values go to the cache as one Bundle. Products whose
 * application id equals appId become ProductItem objects stored as Gson JSON under product_list.
 * The four consultant ids go in a second Bundle. Most getters read back from the cache rather than
 * the fields, while getResponse and the product-detail fields come from this object.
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

public class CounselorAccount {
    /**
     * The app id that matchesAppId compares against; only products whose application id equals it
     * are kept.
     */
    public int appId;
    /**
     * The cache the constructor writes into and the getters read from; it must be non-null, since
     * the constructor calls save on it.
     */
    public LoginCache appCache;

    /**
     * Every top-level key is optional: a missing key leaves its field at the default (0 for
     * accountId, null for strings), and those defaults are what get written to the cache.
     */
    public CounselorAccount(ResponseBody responseBody, int appId, LoginCache appCache) {
        this.appId = appId;
        this.appCache = appCache;

        if (responseBody.has("id")) {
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

        if (responseBody.has("os")) {
            os = responseBody.getString("os");
        }

        if (responseBody.has("language")) {
            language = responseBody.getString("language");
        }

        if (responseBody.has("phone")) {
            phone = responseBody.getString("phone");
        }

        if (responseBody.has("address")) {
            address = responseBody.getString("address");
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

        // Profile values are written together as one Bundle whose keys match the ones the getters
        // read; for example, account_id goes in under com.dratavo.sdk.login.account_id and comes
        // back from getAccount_id.
        Bundle bundle = new Bundle();
        bundle.putInt("com.dratavo.sdk.login.account_id", accountId);
        bundle.putString("com.dratavo.sdk.login.email", email);
        bundle.putString("com.dratavo.sdk.login.password", password);
        bundle.putString("com.dratavo.sdk.login.social", social);
        // A missing name is passed on as an empty string, while the other absent strings are
        // passed on as null.
        bundle.putString("com.dratavo.sdk.login.name", name == null ? "" : name);
        bundle.putString("com.dratavo.sdk.login.os", os);
        bundle.putString("com.dratavo.sdk.login.language", language);
        bundle.putString("com.dratavo.sdk.login.phone", phone);
        bundle.putString("com.dratavo.sdk.login.address", address);
        bundle.putString("com.dratavo.sdk.login.note", note);
        bundle.putString("com.dratavo.sdk.login.push_token", pushToken);
        bundle.putString("com.dratavo.sdk.login.token", token);
        bundle.putString("com.dratavo.sdk.login.refresh_token", refreshToken);
        // This save must happen before the getters are used, since they read from the cache rather
        // than the fields.
        appCache.save(bundle);

        // True whenever the key exists, even if the array is empty.
        has_products_obj = responseBody.has("products") ? true : false;
        JSONArray productList = (responseBody.has("products")) ? responseBody.getJSONArray("products") : null;
        List<ProductItem> availableProductList = new ArrayList<>();

        // Each product is parsed inside its own try, so a JSONException in one product prints a
        // stack trace and the loop moves on to the next index.
        if (productList != null && productList.length() > 0) {
            for (int i = 0; i < productList.length(); i++) {
                try {
                    JSONObject product = productList.getJSONObject(i);
                    // The application object is read from apk_url_mng when present, otherwise from
                    // application; if neither exists, getJSONObject throws and the product is
                    // skipped.
                    JSONObject application = (product.has("apk_url_mng")) ? product.getJSONObject("apk_url_mng") : product.getJSONObject("application");
                    // An application without an id gets -1, which only matches when the account
                    // was built with appId -1.
                    int app_id = (application.has("id")) ? application.getInt("id") : -1;

                    if (matchesAppId(app_id)) {
                        // Set before the nested objects are read, so it stays true even if this
                        // product later throws and is left out of the list.
                        isExistProductInfo = true;

                        // Product-detail values land in instance fields shared across iterations,
                        // so a key missing from this product leaves the value from an earlier
                        // matching product in place.
                        if (product.has("first_use_date")) {
                            firstUseDate = product.getString("first_use_date");
                        }

                        if (product.has("mac_address")) {
                            macAddress = product.getString("mac_address");
                        }

                        if (product.has("app_use_yn")) {
                            appUseYn = product.getString("app_use_yn");
                        }

                        if (product.has("license_period")) {
                            // A JSON null becomes 0, while a missing key leaves the field at its
                            // default of -1: {"license_period": null} gives 0, and {} gives -1.
                            if (product.isNull("license_period")) {
                                licensePeriod = 0;
                            } else {
                                licensePeriod = product.getInt("license_period");
                            }
                        }

                        // The device object comes from apk when present, otherwise from device; it
                        // also holds the optional consultant company.
                        JSONObject apk = product.has("apk") ? product.getJSONObject("apk") : product.getJSONObject("device");
                        if (apk.has("optic_number")) {
                            opticNumber = apk.getString("optic_number");
                        }

                        // The license object is required; if it is absent, the JSONException skips
                        // the product after the fields above were already updated.
                        JSONObject license = product.getJSONObject("license");
                        if (license.has("id")) {
                            licenseId = license.getInt("id");
                        }

                        // Without a consultant_company object the product still gets a
                        // ConsultantCompanyItem, with id 0 and every string null.
                        JSONObject en_consultant_company = (apk.has("consultant_company")) ? apk.getJSONObject("consultant_company") : null;

                        ConsultantCompanyItem companyItem = new ConsultantCompanyItem();
                        if (en_consultant_company != null) {
                            if (en_consultant_company.has("id")) {
                                companyItem.setId(en_consultant_company.getInt("id"));
                            }
                            if (en_consultant_company.has("name")) {
                                companyItem.setName(en_consultant_company.getString("name"));
                            }
                            if (en_consultant_company.has("address")) {
                                companyItem.setAddress(en_consultant_company.getString("address"));
                            }
                            if (en_consultant_company.has("email")) {
                                companyItem.setEmail(en_consultant_company.getString("email"));
                            }
                            if (en_consultant_company.has("phone")) {
                                companyItem.setPhone(en_consultant_company.getString("phone"));
                            }
                            if (en_consultant_company.has("font")) {
                                companyItem.setFont(en_consultant_company.getString("font"));
                            }
                            if (en_consultant_company.has("primary_color_code")) {
                                companyItem.setPrimary_color_code(en_consultant_company.getString("primary_color_code"));
                            }
                            if (en_consultant_company.has("secondary_color_code")) {
                                companyItem.setSecondary_color_code(en_consultant_company.getString("secondary_color_code"));
                            }
                            if (en_consultant_company.has("program_color_code")) {
                                companyItem.setProgram_color_code(en_consultant_company.getString("program_color_code"));
                            }
                            if (en_consultant_company.has("top_color_code")) {
                                companyItem.setTop_color_code(en_consultant_company.getString("top_color_code"));
                            }
                            if (en_consultant_company.has("text_icon_color_code")) {
                                companyItem.setText_icon_color_code(en_consultant_company.getString("text_icon_color_code"));
                            }
                            if (en_consultant_company.has("logo_url")) {
                                companyItem.setLogo_url(en_consultant_company.getString("logo_url"));
                            }
                            if (en_consultant_company.has("app_icon_url")) {
                                companyItem.setApp_icon_url(en_consultant_company.getString("app_icon_url"));
                            }
                        }

                        ProductItem productItem = new ProductItem();
                        // app_id is stored as the product's apk_url_mng_id, whichever of the two
                        // application keys it came from.
                        productItem.setApk_url_mng_id(app_id);
                        productItem.setOptic_number(opticNumber);
                        productItem.setLicense_id(licenseId);
                        productItem.setFirst_use_date(firstUseDate);
                        productItem.setMac_address(macAddress);
                        productItem.setApp_use_yn(appUseYn);
                        productItem.setLicense_period(licensePeriod);
                        productItem.setConsultant_company(companyItem);
                        availableProductList.add(productItem);

                    } else {
                        // The loop ends at the first product whose app id differs from appId, so
                        // matching products listed after it are never read: with appId 7 and
                        // products for 7, 3, 7, only the first is kept.
                        break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Logs the assembled list at debug level under the tag TEST.
        Log.d("TEST", "product_list: " + availableProductList.toString());
        final Gson gson = new Gson();
        // The list is serialized to JSON and put under product_list, which getAvailableProductList
        // parses back; when nothing matched, the stored value is [].
        final String json = gson.toJson(availableProductList);
        appCache.put("product_list", json);


        // The four consultant objects are all optional; each contributes only its id, and a
        // missing object or id leaves that id at 0.
        try {
            JSONObject consultant_company = responseBody.has("consultant_company") ? responseBody.getJSONObject("consultant_company") : null;
            if (consultant_company != null) {
                if (consultant_company.has("id")) {
                    consultantCompanyId = consultant_company.getInt("id");
                }
            }

            JSONObject consultant_branch = responseBody.has("consultant_branch") ? responseBody.getJSONObject("consultant_branch") : null;
            if (consultant_branch != null) {
                if (consultant_branch.has("id")) {
                    consultantBranchId = consultant_branch.getInt("id");
                }
            }

            JSONObject consultant_shop = responseBody.has("consultant_shop") ? responseBody.getJSONObject("consultant_shop") : null;
            if (consultant_shop != null) {
                if (consultant_shop.has("id")) {
                    consultantShopId = consultant_shop.getInt("id");
                }
            }

            JSONObject consultant_position = responseBody.has("consultant_position") ? responseBody.getJSONObject("consultant_position") : null;
            if (consultant_position != null) {
                if (consultant_position.has("id")) {
                    consultantPositionId = consultant_position.getInt("id");
                }
            }

            // The ids are saved only when the company id is non-zero. Company 5 with no branch
            // saves branch 0, while a missing company means nothing is written for any of the
            // four.
            if (consultantCompanyId != 0) {
                Bundle consultantCompanyBundle = new Bundle();
                consultantCompanyBundle.putInt("com.dratavo.sdk.login.consultant_company_id", consultantCompanyId);
                consultantCompanyBundle.putInt("com.dratavo.sdk.login.consultant_branch_id", consultantBranchId);
                consultantCompanyBundle.putInt("com.dratavo.sdk.login.consultant_shop_id", consultantShopId);
                consultantCompanyBundle.putInt("com.dratavo.sdk.login.consultant_position_id", consultantPositionId);
                appCache.save(consultantCompanyBundle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole response is kept on this object for getResponse and is not written to the
        // cache.
        response = responseBody.getJson();
    }

    /**
     * Entities
     */
    public int accountId;
    public String email;
    public String password;
    public String social;
    public String name;
    public String os;
    public String language;
    public String phone;
    public String address;
    public String note;
    public String pushToken;
    public String token;
    public String refreshToken;
    /**
     * A boxed Boolean, but the constructor always sets it to true or false.
     */
    public Boolean has_products_obj;
    public JSONObject response;
    /**
     * These product-detail fields hold the values from the matching products parsed last and are
     * not read back from the cache.
     */
    public String firstUseDate = null;
    public String macAddress = null;
    public String appUseYn = null;
    /**
     * -1 means no license_period key was seen; 0 means the key was JSON null.
     */
    public int licensePeriod = -1;
    public String opticNumber;
    public int licenseId;
    public int consultantCompanyId;
    public int consultantBranchId;
    public int consultantShopId;
    public int consultantPositionId;
    /**
     * True once any product matched appId.
     */
    public boolean isExistProductInfo = false;

    /**
     * Declared final, so subclasses cannot override the matching the constructor relies on.
     */
    public final boolean matchesAppId(int actual) {
        return actual == appId;
    }

    /**
     * These getters read the cache, not the fields, so they return whatever was last saved under
     * each key, possibly by a different CounselorAccount sharing the same cache.
     */
    public int getAccount_id() {
        return appCache.getInt("com.dratavo.sdk.login.account_id");
    }

    public String getEmail() {
        return appCache.getString("com.dratavo.sdk.login.email");
    }

    public String getPassword() {
        return appCache.getString("com.dratavo.sdk.login.password");
    }

    public String getSocial() {
        return appCache.getString("com.dratavo.sdk.login.social");
    }

    public String getName() {
        return appCache.getString("com.dratavo.sdk.login.name");
    }

    public String getOs() {
        return appCache.getString("com.dratavo.sdk.login.os");
    }

    public String getLanguage() {
        return appCache.getString("com.dratavo.sdk.login.language");
    }

    public String getPhone() {
        return appCache.getString("com.dratavo.sdk.login.phone");
    }

    public String getAddress() {
        return appCache.getString("com.dratavo.sdk.login.address");
    }

    public String getNote() {
        return appCache.getString("com.dratavo.sdk.login.note");
    }

    public String getPush_token() {
        return appCache.getString("com.dratavo.sdk.login.push_token");
    }

    public String getToken() {
        return appCache.getString("com.dratavo.sdk.login.token");
    }

    public String getRefresh_token() {
        return appCache.getString("com.dratavo.sdk.login.refresh_token");
    }

    public List<ProductItem> getAvailableProductList() {
        // The anonymous TypeToken subclass keeps the List<ProductItem> element type, which Gson
        // needs to build ProductItem objects instead of generic maps.
        Type type = new TypeToken<List<ProductItem>>() {
        }.getType();
        final Gson gson = new Gson();
        // If getString returns null because nothing is stored under product_list, Gson returns
        // null rather than an empty list.
        final List<ProductItem> availableProductList = gson.fromJson(appCache.getString("product_list"), type);
        return availableProductList;
    }

    public int getConsultant_company_id() {
        return appCache.getInt("com.dratavo.sdk.login.consultant_company_id");
    }

    public int getConsultant_branch_id() {
        return appCache.getInt("com.dratavo.sdk.login.consultant_branch_id");
    }

    public int getConsultant_shop_id() {
        return appCache.getInt("com.dratavo.sdk.login.consultant_shop_id");
    }

    public int getConsultant_position_id() {
        return appCache.getInt("com.dratavo.sdk.login.consultant_position_id");
    }

    public JSONObject getResponse() {
        return response;
    }

    @Override
    public String toString() {
        // Builds the text from the cache getters plus the parsed fields. Password, token, refresh
        // token and response print as [hidden] when non-null, and several entries are fixed null
        // or 0 literals.
        return "CounselorAccount(appID=" + appId + ", " +
                "appCache=" + appCache + "," +
                " account_id=" + getAccount_id() +
                ", email=" + getEmail() +
                ", password=" + (getPassword() == null ? null : "[hidden]") +
                ", social=" + getSocial() +
                ", name=" + getName() +
                ", os=" + getOs() +
                ", language=" + getLanguage() +
                ", phone=" + getPhone() +
                ", address=" + getAddress() +
                ", note=" + getNote() +
                ", push_token=" + getPush_token() +
                ", token=" + (getToken() == null ? null : "[hidden]") +
                ", refresh_token=" + (getRefresh_token() == null ? null : "[hidden]") +
                ", products=" + null +
                ", has_products_obj=" + has_products_obj +
                ", response=" + (getResponse() == null ? null : "[hidden]") +
                ", first_use_date=" + firstUseDate +
                ", mac_address=" + macAddress +
                ", app_use_yn=" + appUseYn +
                ", license_period=" + licensePeriod +
                ", optic_number=" + opticNumber +
                ", product_id=0" +
                ", product_name=" + null +
                ", product_version=" + null +
                ", license_id=" + licenseId +
                ", license_name=" + null +
                ", consultant_company_id=" + getConsultant_company_id() +
                ", consultant_branch_id=" + getConsultant_branch_id() +
                ", consultant_shop_id=" + getConsultant_shop_id() +
                ", consultant_position_id=" + getConsultant_position_id() +
                ", consultant_company_name=" + null +
                ", consultant_branch_name=" + null +
                ", consultant_shop_name=" + null +
                ", consultant_position_name=" + null +
                ", isExistProductInfo=" + isExistProductInfo +
                ")";
    }
}
