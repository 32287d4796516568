/*
 * Holds the API base address, which login also uses unchanged.
 */
package com.school.mtps.schoolparentapp.util;

public class URLs {

    public static final String BASE_API_URL = "https://school-api.example/";

    public static final String LOGIN_URL = BASE_API_URL;

}
