/*
 * Holds one record of vehicle and battery readings, identified by VIN, with every field wrapped in
 * Option.
 */
package com.brimetix.hmdl.normalization.batteryModel

/**
 * Any omitted argument defaults to null rather than None; the seven var fields can be reassigned
 * after construction, while the four battery temperature and voltage extremes stay fixed.
 */
case class YunDuData(
                      var collection_time:             Option[Long]=null,
                      var soc:                         Option[Double]=null,//电池电量
                      var total_current:               Option[Double]=null,//总电流
                      var vehicle_charge_status:       Option[BigInt]=null,//车辆状态
                      var speed:                       Option[Double]=null,//速度
                      val data_battery_temperature_lowest:  Option[Double]=null,//电池最低温度
                      val data_battery_temperature_highest: Option[Double]=null,//电池最高温度
                      val battery_cell_minimum_voltage:     Option[Double]=null,//电池最低电压
                      val data_battery_sc_volt_highest:     Option[Double]=null,//电池最高电压
                      var time_diff:                        Option[Long]=null,
                      var vin:                              Option[String]=null //车架号
                    )
