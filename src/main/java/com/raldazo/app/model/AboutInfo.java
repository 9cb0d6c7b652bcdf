/*
 * Mutable bean with one getter and setter per field and no checks, so every value stays null until
 * a caller sets it; no method depends on another, so fields can be filled in any order and are
 * read back unchanged.
 */
package com.raldazo.app.model;

/**
 * The About page: app name, logo path, version and contact details.
 */
public class AboutInfo {

    private String appName;
    private String logo;
    private String version;
    private String company;
    private String email;
    private String website;
    private String contact;
    private String description;

    /**
     * No-argument constructor, so an instance can be made empty and filled field by field.
     */
    public AboutInfo() {
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompany() {
        return company;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getWebsite() {
        return website;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContact() {
        return contact;
    }

    /**
     * Stored as given, with no trimming and no length limit.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
