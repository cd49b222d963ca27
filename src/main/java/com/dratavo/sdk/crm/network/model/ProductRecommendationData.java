/*
 * A plain holder for one product. The constructor copies its six arguments into public mutable
 * fields without checks, so any of the strings may be null.
 */
package com.dratavo.sdk.crm.network.model;

/**
 * One recommended product.
 */
public class ProductRecommendationData {
    public int id;
    public String name, productType, description, link, imageUrl;

    public ProductRecommendationData(int id, String name, String productType, String description, String link, String imageUrl) {
        this.id = id;
        this.name = name;
        this.productType = productType;
        this.description = description;
        this.link = link;
        this.imageUrl = imageUrl;
    }
}
