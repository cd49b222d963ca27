/*
 * Holds the login and customer-profile data for one request, nine strings and five ints, filled
 * either by setters on an empty instance or by the nested builder, whose build() forwards its
 * camel-case fields to the fourteen-argument constructor. equals, hashCode and toString walk the
 * fields in one fixed order: customer_id, the nine strings, then the three consultant ids and
 * position. Unset ints stay 0 and unset strings stay null, both on direct construction and through
 * the builder, so for the int fields a caller cannot tell "not set" from 0.
 */
package com.dratavo.sdk.login.network.request;

public class RequestLoginInfo {

    /**
     * Primitive, so it defaults to 0 rather than null; equals compares it with != and hashCode
     * adds it directly, with no null case.
     */
    public int customer_id;
    public String email;
    public String password;
    public String os;
    public String language;

    /**
     * These five strings are compared, hashed and printed like the four above; the object applies
     * no format or length rule to any of them, so, for example, birth holds whatever text the
     * caller sets.
     */
    public String name;
    public String phone;
    public String birth;
    public String address;
    public String note;

    /**
     * Like customer_id, these four ints have no null state and take part in equals and hashCode by
     * value.
     */
    public int consultant_company_id;
    public int consultant_branch_id;
    public int consultant_shop_id;
    public int position;

    public RequestLoginInfo() {
    }

    public static RequestLoginInfoBuilder builder() {
        return new RequestLoginInfoBuilder();
    }

    /**
     * equals asks the other object through this method, so a subclass that narrows it makes
     * equality fail in both directions and keeps it symmetric.
     */
    public boolean canEqual(Object other) {
        return other instanceof RequestLoginInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RequestLoginInfo)) return false;
        RequestLoginInfo other = (RequestLoginInfo) o;
        if (!other.canEqual((Object) this)) return false;
        // Fields are checked in declaration order, and the first mismatch returns false without
        // looking at the rest.
        if (this.getCustomer_id() != other.getCustomer_id()) return false;
        String this$email = this.getEmail();
        String other$email = other.getEmail();
        // Null-safe check: both null counts as equal, one null does not, and otherwise
        // String.equals decides; every string field below repeats this.
        if (this$email == null ? other$email != null : !this$email.equals(other$email)) return false;
        String this$password = this.getPassword();
        String other$password = other.getPassword();
        if (this$password == null ? other$password != null : !this$password.equals(other$password)) return false;
        String this$os = this.getOs();
        String other$os = other.getOs();
        if (this$os == null ? other$os != null : !this$os.equals(other$os)) return false;
        String this$language = this.getLanguage();
        String other$language = other.getLanguage();
        if (this$language == null ? other$language != null : !this$language.equals(other$language)) return false;
        String this$name = this.getName();
        String other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        String this$phone = this.getPhone();
        String other$phone = other.getPhone();
        if (this$phone == null ? other$phone != null : !this$phone.equals(other$phone)) return false;
        String this$birth = this.getBirth();
        String other$birth = other.getBirth();
        if (this$birth == null ? other$birth != null : !this$birth.equals(other$birth)) return false;
        String this$address = this.getAddress();
        String other$address = other.getAddress();
        if (this$address == null ? other$address != null : !this$address.equals(other$address)) return false;
        String this$note = this.getNote();
        String other$note = other.getNote();
        if (this$note == null ? other$note != null : !this$note.equals(other$note)) return false;
        if (this.getConsultant_company_id() != other.getConsultant_company_id()) return false;
        if (this.getConsultant_branch_id() != other.getConsultant_branch_id()) return false;
        if (this.getConsultant_shop_id() != other.getConsultant_shop_id()) return false;
        if (this.getPosition() != other.getPosition()) return false;
        return true;
    }

    public String getAddress() {
        return this.address;
    }

    public String getBirth() {
        return this.birth;
    }

    public int getConsultant_branch_id() {
        return this.consultant_branch_id;
    }

    public int getConsultant_company_id() {
        return this.consultant_company_id;
    }

    public int getConsultant_shop_id() {
        return this.consultant_shop_id;
    }

    public int getCustomer_id() {
        return this.customer_id;
    }

    public String getEmail() {
        return this.email;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getName() {
        return this.name;
    }

    public String getNote() {
        return this.note;
    }

    public String getOs() {
        return this.os;
    }

    public String getPassword() {
        return this.password;
    }

    public String getPhone() {
        return this.phone;
    }

    public int getPosition() {
        return this.position;
    }

    @Override
    public int hashCode() {
        // Seeds with 1, then for each field in order multiplies by 59 and adds either the int
        // itself or the string's hash (43 when null); with customer_id 0 and email null, the first
        // steps give 59 and then 3524. Over fourteen steps the int arithmetic overflows and wraps
        // silently, which still gives equal objects equal hashes.
        int result = 1;
        result = result * 59 + this.getCustomer_id();
        String $email = this.getEmail();
        result = result * 59 + ($email == null ? 43 : $email.hashCode());
        String $password = this.getPassword();
        result = result * 59 + ($password == null ? 43 : $password.hashCode());
        String $os = this.getOs();
        result = result * 59 + ($os == null ? 43 : $os.hashCode());
        String $language = this.getLanguage();
        result = result * 59 + ($language == null ? 43 : $language.hashCode());
        String $name = this.getName();
        result = result * 59 + ($name == null ? 43 : $name.hashCode());
        String $phone = this.getPhone();
        result = result * 59 + ($phone == null ? 43 : $phone.hashCode());
        String $birth = this.getBirth();
        result = result * 59 + ($birth == null ? 43 : $birth.hashCode());
        String $address = this.getAddress();
        result = result * 59 + ($address == null ? 43 : $address.hashCode());
        String $note = this.getNote();
        result = result * 59 + ($note == null ? 43 : $note.hashCode());
        result = result * 59 + this.getConsultant_company_id();
        result = result * 59 + this.getConsultant_branch_id();
        result = result * 59 + this.getConsultant_shop_id();
        result = result * 59 + this.getPosition();
        return result;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setConsultant_branch_id(int consultant_branch_id) {
        this.consultant_branch_id = consultant_branch_id;
    }

    public void setConsultant_company_id(int consultant_company_id) {
        this.consultant_company_id = consultant_company_id;
    }

    public void setConsultant_shop_id(int consultant_shop_id) {
        this.consultant_shop_id = consultant_shop_id;
    }

    public void setCustomer_id(int customer_id) {
        this.customer_id = customer_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // String concatenation calls each getter in turn, so a null string appears as the text
        // null and an unset int as 0.
        return "RequestLoginInfo(customer_id=" + this.getCustomer_id() + ", email=" + this.getEmail() + ", password=" + this.getPassword() + ", os=" + this.getOs() + ", language=" + this.getLanguage() + ", name=" + this.getName() + ", phone=" + this.getPhone() + ", birth=" + this.getBirth() + ", address=" + this.getAddress() + ", note=" + this.getNote() + ", consultant_company_id=" + this.getConsultant_company_id() + ", consultant_branch_id=" + this.getConsultant_branch_id() + ", consultant_shop_id=" + this.getConsultant_shop_id() + ", position=" + this.getPosition() + ")";
    }

    /**
     * build() relies on this parameter order: the ints sit first and in the last four places, with
     * nine strings between them, so swapping two parameters of the same type compiles but stores
     * values in the wrong fields.
     */
    public RequestLoginInfo(int customer_id, String email, String password, String os, String language, String name, String phone, String birth, String address, String note, int consultant_company_id, int consultant_branch_id, int consultant_shop_id, int position) {
        this.customer_id = customer_id;
        this.email = email;
        this.password = password;
        this.os = os;
        this.language = language;
        this.name = name;
        this.phone = phone;
        this.birth = birth;
        this.address = address;
        this.note = note;
        this.consultant_company_id = consultant_company_id;
        this.consultant_branch_id = consultant_branch_id;
        this.consultant_shop_id = consultant_shop_id;
        this.position = position;
    }

    /**
     * The builder's fields use camel-case names while its setter methods keep the snake-case names
     * of the target fields; build() maps each one across by position.
     */
    public static class RequestLoginInfoBuilder {
        /**
         * Unset ints default to 0 and unset strings to null, and these values go into the built
         * object unchanged.
         */
        public int customerId;
        public String email;
        public String password;
        public String os;
        public String language;
        public String name;
        public String phone;
        public String birth;
        public String address;
        public String note;
        public int consultantCompanyId;
        public int consultantBranchId;
        public int consultantShopId;
        public int position;

        public RequestLoginInfoBuilder() {
        }

        public RequestLoginInfoBuilder address(String address) {
            this.address = address;
            return this;
        }

        public RequestLoginInfoBuilder birth(String birth) {
            this.birth = birth;
            return this;
        }

        /**
         * Creates a new instance on every call from the builder's current values, so the builder
         * can be reused and later setter calls do not change objects already built.
         */
        public RequestLoginInfo build() {
            return new RequestLoginInfo(this.customerId, this.email, this.password, this.os, this.language, this.name, this.phone, this.birth, this.address, this.note, this.consultantCompanyId, this.consultantBranchId, this.consultantShopId, this.position);
        }

        /**
         * Each setter stores its value and returns this builder, so calls chain in any order and a
         * repeated call overwrites the earlier value.
         */
        public RequestLoginInfoBuilder consultant_branch_id(int consultantBranchId) {
            this.consultantBranchId = consultantBranchId;
            return this;
        }

        public RequestLoginInfoBuilder consultant_company_id(int consultantCompanyId) {
            this.consultantCompanyId = consultantCompanyId;
            return this;
        }

        public RequestLoginInfoBuilder consultant_shop_id(int consultantShopId) {
            this.consultantShopId = consultantShopId;
            return this;
        }

        public RequestLoginInfoBuilder customer_id(int customerId) {
            this.customerId = customerId;
            return this;
        }

        public RequestLoginInfoBuilder email(String email) {
            this.email = email;
            return this;
        }

        public RequestLoginInfoBuilder language(String language) {
            this.language = language;
            return this;
        }

        public RequestLoginInfoBuilder name(String name) {
            this.name = name;
            return this;
        }

        public RequestLoginInfoBuilder note(String note) {
            this.note = note;
            return this;
        }

        public RequestLoginInfoBuilder os(String os) {
            this.os = os;
            return this;
        }

        public RequestLoginInfoBuilder password(String password) {
            this.password = password;
            return this;
        }

        public RequestLoginInfoBuilder phone(String phone) {
            this.phone = phone;
            return this;
        }

        public RequestLoginInfoBuilder position(int position) {
            this.position = position;
            return this;
        }

        @Override
        public String toString() {
            // Prints snake-case labels even though the builder's fields are camel-case, so the
            // output matches the labels of RequestLoginInfo.toString apart from the class prefix.
            return "RequestLoginInfo.RequestLoginInfoBuilder(customer_id=" + this.customerId + ", email=" + this.email + ", password=" + this.password + ", os=" + this.os + ", language=" + this.language + ", name=" + this.name + ", phone=" + this.phone + ", birth=" + this.birth + ", address=" + this.address + ", note=" + this.note + ", consultant_company_id=" + this.consultantCompanyId + ", consultant_branch_id=" + this.consultantBranchId + ", consultant_shop_id=" + this.consultantShopId + ", position=" + this.position + ")";
        }
    }
}
