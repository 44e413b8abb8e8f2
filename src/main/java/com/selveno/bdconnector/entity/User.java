/*
 * Plain holder whose fields Gson fills by name from the saved JSON, so renaming a field changes
 * which JSON key it reads. A field the JSON lacks keeps its default: null for the strings, 0 for
 * accountType.
 */
package com.selveno.bdconnector.entity;

/**
 * The signed-in user as sign-in saves it. An empty User (null id) means nobody is signed in.
 */
public class User {
    private String id;
    private String name;
    private String photo;
    private String phone;
    private int accountType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }
}
