/*
 * Serializable bean describing one functional module entry as strings plus a numeric display
 * order. It holds no logic: values come in through the all-fields constructor or the setters and
 * leave unchanged through the getters, with no validation.
 */
package com.dalteto.xccs.platform.live.model;

import java.io.Serializable;

/**
 * 功能模块表
 */

public class Menu implements Serializable {

    //模块ID
    private String MenuId;
    //模块名
    private String Title;
    //url类型
    private String UrlType;
    //模块地址
    private String Url;
    //显示次序
    private Integer DisplayOrder;
    //模块icon地址
    private String IconPath;
    //是否启用 Y,可用； N、不可用
    private String Status;
    //组ID
    private String GroupValue;

    public Menu() {
    }

    /**
     * Arguments are assigned by position, so swapping two String parameters, for example url and
     * urlType, still compiles but stores each value in the wrong field.
     */
    public Menu(String menuId, String title, String urlType, String url, Integer displayOrder, String iconPath, String status, String groupValue) {
        MenuId = menuId;
        Title = title;
        UrlType = urlType;
        Url = url;
        DisplayOrder = displayOrder;
        IconPath = iconPath;
        Status = status;
        GroupValue = groupValue;
    }

    public String getMenuId() {
        return MenuId;
    }

    public void setMenuId(String menuId) {
        MenuId = menuId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getUrlType() {
        return UrlType;
    }

    public void setUrlType(String urlType) {
        UrlType = urlType;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    /**
     * DisplayOrder is a boxed Integer, so it is null on a default-constructed Menu, and unboxing
     * it to int, for example to sort, would throw NullPointerException.
     */
    public Integer getDisplayOrder() {
        return DisplayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        DisplayOrder = displayOrder;
    }

    public String getIconPath() {
        return IconPath;
    }

    public void setIconPath(String iconPath) {
        IconPath = iconPath;
    }

    /**
     * Nothing here limits Status to the Y/N values named in its field comment; any string, or
     * null, is stored and returned as given.
     */
    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getGroupValue() {
        return GroupValue;
    }

    public void setGroupValue(String groupValue) {
        GroupValue = groupValue;
    }
}
