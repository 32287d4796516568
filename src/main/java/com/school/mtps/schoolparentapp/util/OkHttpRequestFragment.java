package com.school.mtps.schoolparentapp.util;

/**
 * Same as OkHttpRequest; kept under its own name for the screens that use it
 */
public class OkHttpRequestFragment extends OkHttpRequest {
}
