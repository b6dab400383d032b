/*
 * Holds twenty named Boolean flags as one immutable value, with every flag defaulting to false so
 * a caller sets only the ones it needs.
 */
package com.brimetix.hmdl.normalization.model

/**
 * Because each parameter has a default, SysGeneralAlarmSign() gives all flags false, and
 * SysGeneralAlarmSign(alarm_common_flag = true) sets just that one, which is an ordinary field
 * that nothing here derives from the others. As a case class, two instances with the same twenty
 * values are equal, and copy(...) returns a changed value while leaving the original as it was.
 */
case class SysGeneralAlarmSign(alarm_common_brk: Boolean = false
                               ,alarm_common_dcdc_st: Boolean = false
                               ,alarm_common_dcdc_temp: Boolean= false
                               ,alarm_common_driver_motor_temp: Boolean = false
                               ,alarm_common_dmc_temp: Boolean = false
                               ,alarm_common_esd_charge_over: Boolean = false
                               ,alarm_common_esd_high: Boolean = false
                               ,alarm_common_esd_low: Boolean = false
                               ,alarm_common_esd_unmatch: Boolean = false
                               ,alarm_common_flag: Boolean = false
                               ,alarm_common_hvil_st: Boolean = false
                               ,alarm_common_insulation: Boolean = false
                               ,alarm_common_sc_consistency: Boolean = false
                               ,alarm_common_sc_high: Boolean = false
                               ,alarm_common_sc_low: Boolean = false
                               ,alarm_common_soc_high: Boolean = false
                               ,alarm_common_soc_hop: Boolean = false
                               ,alarm_common_soc_low: Boolean = false
                               ,alarm_common_temperature_diff: Boolean = false
                               ,alarm_common_temperature_high: Boolean = false)
