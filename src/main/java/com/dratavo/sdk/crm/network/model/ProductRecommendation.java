/*
 * Parses one page of product recommendations. The paging counts come from the top level of the
 * response, and each entry of its data array becomes a ProductRecommendationData appended to
 * products. There is no body-wrapper branch here, and the getters expose only the counts, while
 * the list is reached through the public field.
 */
package com.dratavo.sdk.crm.network.model;

import com.dratavo.sdk.util.ResponseBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductRecommendation {

    public int totalSize, currentPageSize, currentPage, totalPages, productId;
    public String name, productType, description, link, imageUrl;

    /**
     * Starts empty and grows in array order. A JSONException partway through the array keeps the
     * entries added before it.
     */
    public ArrayList<ProductRecommendationData> products = new ArrayList<>();

    public ProductRecommendation(ResponseBody objResponse){
        try {
            JSONObject json;
            // Each count stays 0 when its key is absent.
            if (objResponse.has("total_size")) {
                totalSize = objResponse.getInt("total_size");
            }
            if (objResponse.has("current_page_size")) {
                currentPageSize = objResponse.getInt("current_page_size");
            }
            if (objResponse.has("current_page")) {
                currentPage = objResponse.getInt("current_page");
            }
            if (objResponse.has("total_pages")) {
                totalPages = objResponse.getInt("total_pages");
            }

            // Read after the counts, so if this read fails the counts are kept while products
            // stays empty.
            JSONArray arrData = objResponse.getJSONArray("data");
            // The item fields are instance fields, so after the loop they hold the values of the
            // last item. Each item starts from 0 and null, so a key it lacks is not taken from the
            // item before.
            for (int i = 0; i<arrData.length(); i++) {
                json = arrData.getJSONObject(i);
                productId = 0;
                name = productType = description = link = imageUrl = null;
                if (json.has("id")) {
                    productId = json.getInt("id");
                }
                if (json.has("name")) {
                    name = json.getString("name");
                }
                if (json.has("product_type")) {
                    productType = json.getString("product_type");
                }
                if (json.has("description")) {
                    description = json.getString("description");
                }
                if (json.has("link")) {
                    link = json.getString("link");
                }
                if (json.has("image_url")) {
                    imageUrl = json.getString("image_url");
                }

                // Arguments follow the order in which the item was read: id, name, product_type,
                // description, link, image_url.
                ProductRecommendationData product = new ProductRecommendationData(
                        productId, name, productType, description, link, imageUrl
                );

                products.add(product);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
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

}
