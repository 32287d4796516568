package com.school.mtps.schoolparentapp;

public final class Constants {

    /* The two images the home-screen widget shows */
    public static final String[] IMAGES = new String[]{
            "https://school-portal.example/mtcs/parent/files/annual1.jpg",
            "https://school-portal.example/mtcs/parent/files/fair1.jpg"
    };
}
