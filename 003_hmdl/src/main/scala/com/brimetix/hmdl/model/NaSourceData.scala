/*
 * Holds one decoded vehicle telemetry frame and builds it from a Spark SQL Row. The record carries
 * identifiers and timestamps, vehicle and drive-motor state, GPS position, battery extremes,
 * per-subsystem voltage and temperature lists, alarm flags and engine figures. Every field is an
 * Option defaulting to None, so a frame can be partly filled. The companion's fromRow is the only
 * shown way to populate it: it copies Row columns onto fields whose names match exactly.
 */
package com.brimetix.hmdl.model

import java.sql.Timestamp

import org.apache.spark.sql.Row


/**
 * Fields are mutable vars with None defaults, so NaSourceData() is an all-None record that fromRow
 * then fills in place. Field names act as Row column names, including odd ones such as
 * data_batt_temp_lowestest. Renaming a field silently stops it being filled, because no column
 * will match it.
 */
case class NaSourceData(
                         var vin: Option[String] = None,
                         var vintype: Option[String] = None,
                         var ts: Option[Long] = None,
                         var event_time: Option[Timestamp] = None,
                         var d: Option[String] = None,

                         var veh_st: Option[String] = None, //车辆状态
                         var veh_chargest: Option[String] = None, //充电状态
                         var veh_spd: Option[Double] = None, //车速
                         var veh_odo: Option[Double] = None, //累计里程
                         var veh_volt: Option[Double] = None, //总电压

                         var veh_curr: Option[Double] = None, //总电流
                         var veh_soc: Option[Integer] = None, //SOC
                         var veh_dcdcst: Option[String] = None, //DC 状态
                         var veh_gear: Option[String] = None, //档位
                         var veh_pedal_deep: Option[Integer] = None, //加速踏板开度

                         var veh_pedalst: Option[Integer] = None, //制动踏板状态
                         var veh_runmode: Option[String] = None, //驱动模式
                         var veh_brake_force: Option[String] = None, //制动力
                         var veh_drive_force: Option[String] = None, //驱动力
                         var veh_insulation: Option[Integer] = None, //绝缘电阻

                         var dm_cnt: Option[Integer] = None, //驱动电机个数
                         var dm_seq: Option[Integer] = None, //驱动电机顺序号
                         var dm_st: Option[String] = None, //驱动电机状态
                         var dm_ctl_temp: Option[Integer] = None, //驱动电机控制器温度
                         var dm_spd: Option[Integer] = None, //驱动电机转速

                         var dm_torq: Option[Double] = None, //驱动电机转矩
                         var dm_temp: Option[Integer] = None, //驱动电机温度
                         var dm_ctl_volt: Option[Double] = None, //电机控制器输入电压
                         var dm_ctl_dc_curr: Option[Double] = None, //电机控制器直流母线电流
                         var loc_st: Option[String] = None, //GPS位置状态

                         var loc_lon84: Option[Double] = None, //84坐标系经度
                         var loc_lat84: Option[Double] = None, //84坐标系纬度

                         var data_batt_subsys_volt_highest_seq: Option[Integer] = None, //最高电压电池子系统号
                         var data_batt_sc_volt_highest: Option[Double] = None, //电池单体电压最高值
                         var data_batt_subsys_volt_lowest_seq: Option[Integer] = None, //最低电压电池子系统号
                         var data_batt_sc_volt_highest_seq: Option[Integer] = None, //电池单体电压最高值序号
                         var data_batt_sc_volt_lowest: Option[Double] = None, //电池单体电压最低值
                         var data_batt_sc_volt_lowest_seq: Option[Integer] = None, //电池单体电压最低值序号
                         var data_batt_temp_highest: Option[Integer] = None, //最高温度值
                         var data_batt_temp_probe_highest_seq: Option[Integer] = None, //最高温度探针序号
                         var data_batt_temp_lowestest: Option[Integer] = None, //最低温度值
                         var data_batt_temp_probe_lowest_seq: Option[Integer] = None, //最低温度探针序号
                         var maxTemp: Option[Integer] = None, //最高温度
                         var maxTempSysNum: Option[Integer] = None, //最高温度子系统号
                         var minTempSysNum: Option[Integer] = None, //最低温度子系统号
                         var esd_temp_subsys_seq: Option[Integer] = None, //可充电储能子系统温度信息 子系统号
                         var esd_temp_probe_list: Option[String] = None, //可充电储能子系统各温度探针检测到的温度值
                         var esd_volt_subsys_seq: Option[Integer] = None, //可充电储能子系统电压信息 电池子系统号
                         var esd_frame_sc_list: Option[String] = None, //可充电储能子系统各单体电池电压信息列表
                         var singleBatteryCount: Option[Integer] = None, //单体电池总数
                         var batterySysVoltage: Option[Double] = None, // 动力蓄电池系统总电压
                         var batterySysCurrent: Option[Double] = None, //动力电池系统电流
                         var frameSingleBatteryCount: Option[Integer] = None, //本帧单体电池总数
                         var frameBatteryStartSeq: Option[Integer] = None, //单体电池起始序号
                         var probeCount: Option[Integer] = None, //探针总数
                         var alm_common_temp_diff: Option[Integer] = None, //通用报警标志-温度差异报警
                         var alm_common_temp_high: Option[Integer] = None, //通用报警标志-温度过高报警
                         var alm_common_esd_high: Option[Integer] = None, //通用报警标志-可充电储能装置过压报警
                         var alm_common_esd_low: Option[Integer] = None, //通用报警标志-可充电储能装置欠压报警
                         var alm_common_soc_low: Option[Integer] = None, //通用报警标志-SOC过低报警
                         var alm_common_sc_high: Option[Integer] = None, //通用报警标志- 单体电池过压报警
                         var alm_common_sc_low: Option[Integer] = None, //通用报警标志- 单体电池欠压报警
                         var alm_common_soc_high: Option[Integer] = None, //通用报警标志- SOC过高报警
                         var alm_common_soc_hop: Option[Integer] = None, //通用报警标志- SOC跳变报警
                         var alm_common_esd_unmatch: Option[Integer] = None, //通用报警标志- 可充电储能系统不匹配报警
                         var alm_common_sc_consistency: Option[Integer] = None, //通用报警标志- 电池单体一致性差报警
                         var alm_common_insulation: Option[Integer] = None, //通用报警标志- 绝缘报警
                         var alm_common_dcdc_temp: Option[Integer] = None, //通用报警标志- DC-DC温度报警
                         var alm_common_brk: Option[Integer] = None, //通用报警标志- 制动系统报警
                         var alm_common_dcdc_st: Option[Integer] = None, //通用报警标志- DC-DC状态报警
                         var alm_common_dmc_temp: Option[Integer] = None, //通用报警标志- 驱动电机控制器温度报警
                         var alm_common_hvil_st: Option[Integer] = None, //通用报警标志- 高压互锁装置状态报警
                         var alm_common_dm_temp: Option[Integer] = None, //通用报警标志- 驱动电机温度报警
                         var alm_common_esd_charge_over: Option[Integer] = None, //通用报警标志- 可充电储能装置过充报警
                         var malfunctionLevel: Option[String] = None, //最高报警等级
                         var engineState: Option[String] = None, //发动机状态
                         var crankSpeed: Option[Integer] = None, //曲轴转速
                         var fuelConsumRate: Option[Double] = None //燃料消耗率
                       )

/**
 * Companion holding the reflective Row-to-record conversion.
 */
object NaSourceData {

  // Fills each declared field by reflection from the row column of the same name; missing columns give None
  def fromRow(row: Row): NaSourceData = {
    // Starts from the all-None instance, so any field that no column matches keeps None.
    val data = NaSourceData()
    // Lookup by name is exact and case-sensitive. A column named VIN would not fill vin.
    val names = row.schema.fieldNames
    val clazz = data.getClass
    // For example, a row with columns vin = "X" and veh_spd = 30.5 yields vin = Some("X") and
    // veh_spd = Some(30.5), with every other field left None. Columns that match no field are
    // ignored.
    clazz.getDeclaredFields.foreach(f => {
      // Scala compiles case-class vars to private JVM fields behind accessor methods, so
      // reflective writes need access enabled first.
      f.setAccessible(true)
      // Each name is searched twice in the field-name array. The value is taken as stored in the
      // Row, with no conversion to the field's declared element type. A column's runtime type must
      // therefore match what readers of that field expect.
      val value = if (names.indexOf(f.getName) == -1) null else row.get(names.indexOf(f.getName))
      // Option(value) turns both a missing column and an SQL null into None. Generic types are
      // erased at runtime, so the write succeeds whatever type the value has.
      f.set(data, Option(value))
    })
    // Returns the same instance that was mutated field by field above.
    data
  }

}
