package com.dalteto.xccs.platform.live.model;

/**
 * AppServer版本封装
 */
public class VersionPackage {
    /**
     * Compare versionCode as an int; versionName is display text such as 1.0.0.
     */
    public int versionCode ;//：版本Code：int类型，eg：1,2,3... //每次升级必须
    public String versionName;//：版本名：String类型 ，eg：1.0.0,2.0.0,2.0.1... //每次升级必须
    public String releaseNote;//：版本发布详细信息 文本
    public String downloadURL;//：下载地址：String类型
}
