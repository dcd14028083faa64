/*
 * A plain holder of one favourite's wallpaper id, category id, image path and image name, the four
 * values Database_users writes and reads back. categoryname has a setter but no getter and no
 * column, so it is never stored.
 */
package com.fenvelio.wallpaperhd.Static;

/**
 * One favourite wallpaper as Database_users stores it.
 */
public class dbvalue {
    private String wallpaperid;
    private String categoryid;
    private String categoryname;
    private String imagepath;
    private String imagename;

    public String getWallpaperid() {
        return wallpaperid;
    }

    public void setWallpaperid(String wallpaperid) {
        this.wallpaperid = wallpaperid;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }
}
