/*
 * Holds a banner's image link, target link and name as public fields.
 */
package com.ixsara.bean;

public class HomeBannerUrlBean {

    public String ImageUrl;
    public String Url;
    public String name;


}
