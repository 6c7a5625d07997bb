/*
 * Holds fixed settings: the server endpoints and a title limit. Each API URL is BASE_URL plus
 * api.php with a different op value.
 */
package com.calbero.onlinenotepad;

public class Config {
    public static final String BASE_URL = "https://cloud-pad.example/";
    public static final String CREATE_PAGE_URL = BASE_URL + "api.php?op=1";
    public static final String UPDATE_PAGE_URL = BASE_URL + "api.php?op=2";
    public static final String NOTE_READ_URL = BASE_URL + "api.php?op=4";
    public static final String NOTE_UPDATE_URL = BASE_URL + "api.php?op=5";
    public static final String NOTE_DELETE_URL = BASE_URL + "api.php?op=6";
    public static final String UPDATE_ACC_URL = BASE_URL + "api.php?op=3";

    /**
     * This repeats the host as a literal, so changing BASE_URL does not change this URL.
     */
    public static final String PRIVATE_PAGE_URL = "https://cloud-pad.example/?u=";

    public static final String HELP_URL = BASE_URL + "help_notepad.htm";
    public static final String TAG = "OnlNote";
    public static final int TITLE_LIMIT = 30;
}
