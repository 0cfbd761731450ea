/*
 * Plain mutable holder for the sending user's name, email, user id and image URL. Every field
 * starts null and setters store any value as given, without checks.
 */
package com.renrovik.client.sdk;

/**
 * The user who sent the message being handled.
 */
public class Sender {

    private String name;
    private String email;
    private String userId;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
