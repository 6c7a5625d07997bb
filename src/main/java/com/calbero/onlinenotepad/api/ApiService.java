/*
 * Declares the Retrofit calls to the notes backend, six in all, each sent to the same script with
 * a different op query value. Each URL is absolute, so Retrofit's base URL does not apply to them.
 * getNotes returns raw JSON for the caller to parse, and every other call returns a UserResponse
 * built by the converter. Reads pass their data as query parameters, while updateNote and
 * deleteNote send form-encoded POST bodies.
 */
package com.calbero.onlinenotepad.api;

import com.calbero.onlinenotepad.model.UserResponse;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    @GET("https://notes-backend.example/api.php?op=1")
    Call<UserResponse> createOrCheckUser(@Query("unique") String unique,
                                         @Query("token") String token);

    @GET("https://notes-backend.example/api.php?op=2")
    Call<UserResponse> deactivateUser(@Query("unique") String unique);

    @GET("https://notes-backend.example/api.php?op=3")
    Call<UserResponse> linkAccount(@Query("unique") String unique,
                                   @Query("acc") String acc);

    /**
     * The result is an untyped JsonElement, so the caller decides how to read it.
     */
    @GET("https://notes-backend.example/api.php?op=4")
    Call<JsonElement> getNotes(@Query("unique") String unique,
                               @Query("email") String email);

    @FormUrlEncoded
    @POST("https://notes-backend.example/api.php?op=5")
    Call<UserResponse> updateNote(@Field("unique") String unique,
                                  @Field("uuid") String uuid,
                                  @Field("title") String title,
                                  @Field("text") String text,
                                  @Field("date") String date,
                                  @Field("isSynced") int isSynced);

    @FormUrlEncoded
    @POST("https://notes-backend.example/api.php?op=6")
    Call<UserResponse> deleteNote(@Field("unique") String unique,
                                  @Field("uuid") String uuid);
}
