/*
 * Mutable holder for one berth drop-down entry, with a selection flag.
 */
package com.dalteto.xccs.platform.live.model;

/**
 * 泊位下拉
 */
public class BerthModel {
    public String Projectname;//泊位名称
    public String Brandunit;//楼种单位
    public String Loginname;//登录用户
    public boolean isSelect;
}
