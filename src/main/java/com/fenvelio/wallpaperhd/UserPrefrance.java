/*
 * Holds a static launch-screen flag and three list strings, initially empty.
 */
package com.fenvelio.wallpaperhd;

public class UserPrefrance {
    public static boolean LaunchScreen = true;
    public String mainLists = "";
    public String favoriteLists = "";
    public String categoryLists = "";
}
