/*
 * Holds two lookup tables for one signal source. nameMapings renames selected CanSignal English
 * names to short output field names such as speed, soc and ts. normalize_list pairs each CanSignal
 * with a NumberMetaRange giving the raw and physical bounds used when scaling values. Both are
 * immutable maps, built once when the object is first accessed, and entries flagged isArr mark
 * signals that carry a list of values.
 */
package com.brimetix.hmdl.normalization.model

import com.brimetix.hmdl.normalization.chain.NumberMetaRange
import com.brimetix.hmdl.normalization.model.CanSignal._

/**
 * Keys repeated in normalize_list (veh_volt, veh_curr, driver_motor_volt,
 * driver_motor_mother_curr) keep the last pair given; each repeat has the same bounds, so the map
 * holds one entry per signal. For example, veh_spd pairs a raw maximum of 6400 with a physical
 * maximum of 360, and loc_lat84 spans -90000000..90000000 raw for -90..90 degrees.
 */
object YunduSignal {
  /**
   * Keys are eng_name strings rather than CanSignal objects, so lookups must use the English
   * signal name; any other name finds no entry.
   */
  val nameMapings = Map[String, String](
    veh_spd.eng_name -> "speed"
    , battery_state_remain_soc_pcnt.eng_name -> "soc"
    , vin.eng_name -> "vin"
    , tsp_got_time.eng_name -> "ts"
    , loc_lat84.eng_name -> "latitude"
    , loc_lon84.eng_name -> "longitude"
    , veh_odo.eng_name -> "mileage"
    ,veh_state.eng_name->"vehicleStatus"
    ,veh_charge_state.eng_name->"chargeStatus"
  )

  // raw value range (minFrom..maxFrom) mapped onto the physical range (minTo..maxTo)
  val normalize_list=Map[CanSignal,NumberMetaRange](
    dbe_su_voltage_list->NumberMetaRange(maxFrom=5000,maxTo=5,isArr = true),
    veh_spd->NumberMetaRange(maxFrom=6400,maxTo=360),
    accelerator_pedal_position->NumberMetaRange(maxFrom=254,maxTo=99.822),
    drive_motor_control_unit_temperature->NumberMetaRange(maxFrom=255,minTo= -48,maxTo=207),
    driver_motor_spd->NumberMetaRange(maxFrom=48000,minTo= -12000,maxTo=12000),
    driver_motor_temp->NumberMetaRange(maxFrom=255,minTo= -48,maxTo=207),
    veh_volt->NumberMetaRange(maxFrom=20000,maxTo=1000),
    veh_curr->NumberMetaRange(maxFrom=24000,minTo = -600,maxTo=600),
    driver_motor_volt->NumberMetaRange(maxFrom=10240,maxTo=512),
    driver_motor_curr->NumberMetaRange(maxFrom=20480,minTo = -512,maxTo=512),
    dc_dc_temperature->NumberMetaRange(maxFrom=255,minTo= -48,maxTo=207),
    data_battery_temperature_highest->NumberMetaRange(maxFrom=165,minTo = -40,maxTo=125),
    data_battery_temperature_lowest->NumberMetaRange(maxFrom=165,minTo= -40,maxTo=125),
    veh_volt->NumberMetaRange(maxFrom=20000,maxTo=1000),
    veh_curr->NumberMetaRange(maxFrom=24000,minTo= -600,maxTo=600),
    veh_soc->NumberMetaRange(maxFrom=254,maxTo=100),
    loc_lon84->NumberMetaRange(minFrom = -180*1000000,maxFrom=180*1000000,minTo = -180,maxTo=180),
    loc_lat84->NumberMetaRange(minFrom = -90*1000000,maxFrom=90*1000000,minTo = -90,maxTo=90),
    loc_speed->NumberMetaRange(maxFrom=6400,maxTo=360),
    driver_motor_ctl_temp->NumberMetaRange(maxFrom=255,minTo=  -48,maxTo=207),
    driver_motor_volt->NumberMetaRange(maxFrom=10240,maxTo=512),
    driver_motor_mother_curr->NumberMetaRange(maxFrom=20480,minTo= -512,maxTo=512),
    dbe_hvbatvol->NumberMetaRange(maxFrom=10000,maxTo=1000),
    dbe_hvbatcrnt->NumberMetaRange(maxFrom=24000,minTo= -600,maxTo=600),
    db_package_high_temp->NumberMetaRange(maxFrom=165,minTo= -40,maxTo=125),
    db_package_low_temp->NumberMetaRange(maxFrom=165,minTo= -40,maxTo=125),
    db_probe_temperature_list->NumberMetaRange(maxFrom=165,minTo= -40,maxTo=125,isArr = true),

    battery_state_remain_soc_pcnt->NumberMetaRange(maxFrom=254,maxTo=100),
    driver_motor_mother_curr->NumberMetaRange(maxFrom=20480,minTo= -512,maxTo=512)
  )

}
