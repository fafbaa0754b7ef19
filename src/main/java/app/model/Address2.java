/*
 * Mutable holder for a postal address: five string fields, each with a getter and setter and no
 * checks. No parsing or formatting happens here.
 */
package app.model;

public class Address2 {

    private String street;

    private String city;

    private String region;

    private String country;

    private String postalCode;

    /**
     * Leaves every field null until its setter is called.
     */
    public Address2() {
    }

    public String getPostalCode() {
        return this.postalCode;
    }

    public String getCountry() {
        return this.country;
    }

    public String getCity() {
        return this.city;
    }

    public String getStreet() {
        return this.street;
    }

    public String getRegion() {
        return this.region;
    }

    public void setPostalCode(String value) {
        this.postalCode = value;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    public void setCity(String value) {
        this.city = value;
    }

    public void setStreet(String value) {
        this.street = value;
    }

    public void setRegion(String value) {
        this.region = value;
    }
}
