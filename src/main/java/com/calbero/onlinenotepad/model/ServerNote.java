/*
 * Note record filled by Gson from JSON, each field taking the key named in its SerializedName
 * annotation and keeping its Java default when that key is absent. Fields are read only through
 * getters; getStatus supplies a default and isValid gates on the uuid.
 */
package com.calbero.onlinenotepad.model;

import com.google.gson.annotations.SerializedName;

public class ServerNote {
    @SerializedName("id")
    private long id; // ID с сервера
    @SerializedName("text")
    private String text;
    @SerializedName("date")
    private String date;
    @SerializedName("title")
    private String title;
    @SerializedName("isSynced")
    private int isSynced;
    @SerializedName("uid")
    private int uid;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("email")
    private String email;
    @SerializedName("status")
    private String status;

    // Геттеры
    public long getId() { return id; }
    public String getText() { return text; }
    public String getDate() { return date; }
    public String getTitle() { return title; }
    public int getIsSynced() { return isSynced; }
    public int getUid() { return uid; }
    public String getUuid() { return uuid; }
    public String getEmail() { return email; }
    public String getStatus() {
        return status != null ? status : "live"; // Значение по умолчанию
    }

    // Валидация объекта
    public boolean isValid() {
        // Only the uuid is checked: a note whose JSON lacks uuid, or has an empty one, is invalid
        // even if id, text and title are present.
        return uuid != null && !uuid.isEmpty();
    }
}
