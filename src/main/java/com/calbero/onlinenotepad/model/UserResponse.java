/*
 * Gson-mapped response carrying login, hash, password, status and message strings; each field
 * takes the JSON key of its annotation, stays null when that key is absent, and is read only
 * through its getter.
 */
package com.calbero.onlinenotepad.model;

import com.google.gson.annotations.SerializedName;

public class UserResponse {
    @SerializedName("login")
    private String login;

    @SerializedName("hash")
    private String hash;

    @SerializedName("password")
    private String password;

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    public String getLogin() { return login; }
    public String getHash() { return hash; }
    public String getPassword() { return password; }
    public String getStatus() { return status; }
    public String getMessage() { return message; }
}
