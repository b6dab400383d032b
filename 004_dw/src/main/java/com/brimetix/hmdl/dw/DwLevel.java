package com.brimetix.hmdl.dw;

/**
 * 数仓分层; the XML dw_level attribute gives the constant name.
 */
public enum DwLevel {
    ods,
    dwd,
    dwm,
    dws,
    ads,
    std,
    tmp
}
