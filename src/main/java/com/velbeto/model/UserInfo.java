package com.velbeto.model;

/**
 * The other tree's name for com.raldazo.app.model.AboutInfo. Here phone is the e-mail address
 * (AboutInfo's email) and email the contact.
 */
public class UserInfo extends com.raldazo.app.model.AboutInfo {

    @Override
    public void setEmail(String contact) {
        setContact(contact);
    }

    @Override
    public String getEmail() {
        return getContact();
    }
}
