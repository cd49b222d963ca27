/*
 * Carries four string filters as a plain request object that can be filled in two ways: through
 * setters on a no-argument instance, or through the nested builder, whose build() hands its fields
 * to the four-argument constructor. equals, hashCode and toString all read the fields through the
 * getters in the same fixed order, so two instances built either way compare equal when all four
 * strings match or are both null.
 */
package com.dratavo.sdk.login.network.request;

public class RequestGetBMListInfo {

    /**
     * Each field is public and also reachable through a getter and setter; nothing checks format
     * or nullness, so a null passes unchanged into equals, hashCode and toString.
     */
    public String company_ids;
    public String branch_ids;
    public String shop_ids;
    public String position_ids;

    public RequestGetBMListInfo() {
    }

    public static RequestGetBMListInfoBuilder builder() {
        return new RequestGetBMListInfoBuilder();
    }

    /**
     * equals calls this on the other object, so a subclass that overrides it to test for its own
     * type makes equality fail in both directions rather than in only one.
     */
    public boolean canEqual(Object other) {
        return other instanceof RequestGetBMListInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RequestGetBMListInfo)) return false;
        RequestGetBMListInfo other = (RequestGetBMListInfo) o;
        if (!other.canEqual((Object) this)) return false;
        String this$company_ids = this.getCompany_ids();
        String other$company_ids = other.getCompany_ids();
        // Null-safe comparison: two nulls count as equal, a null and a non-null do not, and
        // otherwise String.equals decides; the three checks below repeat this pattern.
        if (this$company_ids == null ? other$company_ids != null : !this$company_ids.equals(other$company_ids))
            return false;
        String this$branch_ids = this.getBranch_ids();
        String other$branch_ids = other.getBranch_ids();
        if (this$branch_ids == null ? other$branch_ids != null : !this$branch_ids.equals(other$branch_ids))
            return false;
        String this$shop_ids = this.getShop_ids();
        String other$shop_ids = other.getShop_ids();
        if (this$shop_ids == null ? other$shop_ids != null : !this$shop_ids.equals(other$shop_ids)) return false;
        String this$position_ids = this.getPosition_ids();
        String other$position_ids = other.getPosition_ids();
        if (this$position_ids == null ? other$position_ids != null : !this$position_ids.equals(other$position_ids))
            return false;
        return true;
    }

    public String getBranch_ids() {
        return this.branch_ids;
    }

    public String getCompany_ids() {
        return this.company_ids;
    }

    public String getPosition_ids() {
        return this.position_ids;
    }

    public String getShop_ids() {
        return this.shop_ids;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field in order, multiplies by 59 and adds the field's hash, or
        // 43 when it is null; with all four null this gives 102, then 6061, then 357642, and
        // finally 21100921.
        int result = 1;
        String $company_ids = this.getCompany_ids();
        result = result * 59 + ($company_ids == null ? 43 : $company_ids.hashCode());
        String $branch_ids = this.getBranch_ids();
        result = result * 59 + ($branch_ids == null ? 43 : $branch_ids.hashCode());
        String $shop_ids = this.getShop_ids();
        result = result * 59 + ($shop_ids == null ? 43 : $shop_ids.hashCode());
        String $position_ids = this.getPosition_ids();
        result = result * 59 + ($position_ids == null ? 43 : $position_ids.hashCode());
        return result;
    }

    public void setBranch_ids(String branch_ids) {
        this.branch_ids = branch_ids;
    }

    public void setCompany_ids(String company_ids) {
        this.company_ids = company_ids;
    }

    public void setPosition_ids(String position_ids) {
        this.position_ids = position_ids;
    }

    public void setShop_ids(String shop_ids) {
        this.shop_ids = shop_ids;
    }

    @Override
    public String toString() {
        return "RequestGetBMListInfo(company_ids=" + this.getCompany_ids() + ", branch_ids=" + this.getBranch_ids() + ", shop_ids=" + this.getShop_ids() + ", position_ids=" + this.getPosition_ids() + ")";
    }

    /**
     * The parameter order must match the call in build() below; all four are Strings, so swapping
     * two in either place still compiles but moves values between fields.
     */
    public RequestGetBMListInfo(String company_ids, String branch_ids, String shop_ids, String position_ids) {
        this.company_ids = company_ids;
        this.branch_ids = branch_ids;
        this.shop_ids = shop_ids;
        this.position_ids = position_ids;
    }

    /**
     * Fields left unset stay null; each build() call makes a new instance from the builder's
     * current values, so one builder can be reused and later setter calls do not touch objects
     * already built.
     */
    public static class RequestGetBMListInfoBuilder {
        public String company_ids;
        public String branch_ids;
        public String shop_ids;
        public String position_ids;

        public RequestGetBMListInfoBuilder() {
        }

        /**
         * Returns the same builder so calls can be chained before build(), and a repeated call
         * overwrites the earlier value.
         */
        public RequestGetBMListInfoBuilder branch_ids(String branch_ids) {
            this.branch_ids = branch_ids;
            return this;
        }

        public RequestGetBMListInfo build() {
            return new RequestGetBMListInfo(this.company_ids, this.branch_ids, this.shop_ids, this.position_ids);
        }

        public RequestGetBMListInfoBuilder company_ids(String company_ids) {
            this.company_ids = company_ids;
            return this;
        }

        public RequestGetBMListInfoBuilder position_ids(String position_ids) {
            this.position_ids = position_ids;
            return this;
        }

        public RequestGetBMListInfoBuilder shop_ids(String shop_ids) {
            this.shop_ids = shop_ids;
            return this;
        }

        @Override
        public String toString() {
            return "RequestGetBMListInfo.RequestGetBMListInfoBuilder(company_ids=" + this.company_ids + ", branch_ids=" + this.branch_ids + ", shop_ids=" + this.shop_ids + ", position_ids=" + this.position_ids + ")";
        }
    }
}
