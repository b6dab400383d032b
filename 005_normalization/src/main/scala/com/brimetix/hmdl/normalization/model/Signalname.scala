/*
 * Defines vehicle signals as CanSignal values and two source-specific lists, yunDuA101TuSchema and
 * ChangAnSchema, that pair those signals with Spark Columns built from raw field names. Each
 * qb_mapping is a Seq of (CanSignal, Column) pairs, where the Column comes from
 * BRIMETIXNumberColumn or BRIMETIXStringColumn wrapping a source field name and then toColumn().
 * The two schemas use different vals, but some of those vals share a first argument, so both
 * sources reach the same name strings. The tripData case class has six mutable Option[String]
 * fields that default to null, not None, so an unset field needs a null check before any Option
 * method is called on it. Five of its field names match the first arguments of tsp_got_time,
 * veh_soc, veh_curr, veh_charge_state and veh_spd; the sixth is vin.
 */
package com.brimetix.hmdl.normalization.model

import com.brimetix.hmdl.normalization.flow.pipeline.sdk.{BRIMETIXNumberColumn, BRIMETIXStringColumn}

//车辆信号名定义
object Signalname {

  /**
   * Every CanSignal here passes "整车数据", "" and false as its second, third and fifth arguments, so
   * signals differ only by the first string and the fourth label. vehicleSpeed shares "speed" with
   * veh_spd, which the yunDu schema uses.
   */
  val vehicleSpeed = new CanSignal(
    "speed",
    "整车数据",
    "",
    "车速",
    false)

  val totalOdometer = new CanSignal(
    "odometer",
    "整车数据",
    "",
    "累计里程",
    false)

  /**
   * The first argument is "data_reporting_time", while tsp_got_time uses "collection_time".
   * ChangAn's terminalTime and yunDu's tsp_got_time therefore reach different names, and ChangAn
   * reads this time through BRIMETIXNumberColumn rather than the string column.
   */
  val terminalTime = new CanSignal(
    "data_reporting_time",
    "整车数据",
    "",
    "数据上报时间",
    false)

  val trunk = new CanSignal(
    "trunk_door_status",
    "整车数据",
    "",
    "行李箱门状态",
    false)

  val totalVoltage = new CanSignal(
    "total_voltage",
    "整车数据",
    "",
    "总电压",
    false)

  /**
   * This uses the same "total_current" first argument as veh_curr. ChangAn reads this val and
   * yunDu reads veh_curr, so both sources fill the one name from separate CanSignal objects.
   */
  val totalCurrent = new CanSignal(
    "total_current",
    "整车数据",
    "",
    "总电流",
    false)

  val sasSteeringAngleSpeed = new CanSignal(
    "angular_velocity",
    "整车数据",
    "",
    "转角速度",
    false)

  val sasSteeringAngle = new CanSignal(
    "steering_angle",
    "整车数据",
    "",
    "转向角度",
    false)

  val handlebrakeStatus = new CanSignal(
    "electronic_handbrake_status",
    "整车数据",
    "",
    "电子手刹状态",
    false)

  val frontReqWindLevel = new CanSignal(
    "front_air_volume_regulation",
    "整车数据",
    "",
    "前排风量调节",
    false)

  val energyRecoveryStatus = new CanSignal(
    "energy_recovery_status",
    "整车数据",
    "",
    "能量回收状态",
    false)

  val driveMode = new CanSignal(
    "driving_mode",
    "整车数据",
    "",
    "驾驶模式",
    false)

  val carMode = new CanSignal(
    "vehicle_operating_mode",
    "整车数据",
    "",
    "运行模式",
    false)

  val batteryLowTemperatureHeater = new CanSignal(
    "battery_low_temperature_heater",
    "整车数据",
    "",
    "电池低温加热器状态",
    false)

  /**
   * This shares "vehicle_charge_status" with veh_charge_state, following the same pairing as
   * totalCurrent and veh_curr.
   */
  val batteryChargeStatus = new CanSignal(
    "vehicle_charge_status",
    "整车数据",
    "",
    "充电状态",
    false)

  val lateral_acceleration = new CanSignal(
    "lateral_acceleration",
    "整车数据",
    "",
    "横向加速度",
    false)

  val longitudinal_acceleration = new CanSignal(
    "longitudinal_acceleration",
    "整车数据",
    "",
    "纵向加速度",
    false)

  val mileage_information = new CanSignal(
    "mileage_information",
    "整车数据",
    "",
    "续航里程信息",
    false)

  val ac_working_status = new CanSignal(
    "ac_working_status",
    "整车数据",
    "",
    "空调工作状态",
    false)

  val co_driver_heat_status = new CanSignal(
    "co_driver_heat_status",
    "整车数据",
    "",
    "副驾座椅加热状态",
    false)

  val co_driver_ventilation_status = new CanSignal(
    "co_driver_ventilation_status",
    "整车数据",
    "",
    "副驾座椅通风状态",
    false)

  val driver_seat_heat_status = new CanSignal(
    "driver_seat_heat_status",
    "整车数据",
    "",
    "主驾座椅加热状态",
    false)

  val driver_seat_ventilation_status = new CanSignal(
    "driver_seat_ventilation_status",
    "整车数据",
    "",
    "主驾座椅通风状态",
    false)

  val apa_on_status = new CanSignal(
    "apa_on_status",
    "整车数据",
    "",
    "APA功能开启状态",
    false)

  val reserve_charging_status = new CanSignal(
    "reserve_charging_status",
    "整车数据",
    "",
    "预约充电状态",
    false)

  val lng = new CanSignal(
    "longitude",
    "整车数据",
    "",
    "位置经度",
    false)

  val lat = new CanSignal(
    "latitude",
    "整车数据",
    "",
    "位置维度",
    false)

  val accPedal = new CanSignal(
    "vehicle_pedal_deep",
    "整车数据",
    "",
    "加速踏板行程",
    false)

  val accPedalValid = new CanSignal(
    "acc_pedal_valid",
    "整车数据",
    "",
    "加速踏板位置有效",
    false)

  val brakePedal = new CanSignal(
    "brake_pedal_position",
    "整车数据",
    "",
    "制动踏板位置",
    false)

  val airConditioningSetTemperature = new CanSignal(
    "ac_set_temperature",
    "整车数据",
    "",
    "空调设定温度",
    false)

  /**
   * The first argument names the in-car temperature, and minTemperatureValue below carries
   * "out_car_temperature". Go by these strings, not the max/min val names, when matching these
   * signals to output names.
   */
  val maxTemperatureValue = new CanSignal(
    "ac_temperature_in_car",
    "整车数据",
    "",
    "车内温度信号",
    false)

  val minTemperatureValue = new CanSignal(
    "out_car_temperature",
    "整车数据",
    "",
    "车外温度信号",
    false)

  val car_model = new CanSignal(
    "car_model",
    "整车数据",
    "",
    "车型",
    false)

  val vehicle_series = new CanSignal(
    "vehicle_series",
    "整车数据",
    "",
    "车系",
    false)

  val soc = new CanSignal(
    "soc",
    "整车数据",
    "",
    "soc",
    false)

  /**
   * The val name follows the yunDu source field "tsp_got_time", but the signal carries
   * "collection_time". This is also the name of tripData's first field.
   */
  val tsp_got_time = new CanSignal(
    "collection_time",
    "整车数据",
    "",
    "采集时间",
    false)

  /**
   * veh_curr, veh_charge_state, veh_spd and veh_soc repeat the first arguments of totalCurrent,
   * batteryChargeStatus, vehicleSpeed and soc. Changing one of these strings splits or merges how
   * the two schemas line up.
   */
  val veh_curr = new CanSignal(
    "total_current",
    "整车数据",
    "",
    "总电流",
    false)

  val veh_charge_state = new CanSignal(
    "vehicle_charge_status",
    "整车数据",
    "",
    "总电流",
    false)

  val veh_state = new CanSignal(
    "vehicle_status",
    "整车数据",
    "",
    "车辆状态",
    false)

  val veh_spd = new CanSignal(
    "speed",
    "整车数据",
    "",
    "总电流",
    false)

  /**
   * Shares "soc" with soc, but yunDuA101TuSchema reads veh_soc through BRIMETIXNumberColumn while
   * ChangAnSchema reads soc through BRIMETIXStringColumn.
   */
  val veh_soc = new CanSignal(
    "soc",
    "整车数据",
    "",
    "总电流",
    false)

  val data_battery_temperature_lowest = new CanSignal(
    "data_battery_temperature_lowest",
    "整车数据",
    "",
    "总电流",
    false)

  val data_battery_temperature_highest = new CanSignal(
    "data_battery_temperature_highest",
    "整车数据",
    "",
    "总电流",
    false)

  /**
   * Unlike data_battery_sc_volt_highest below, this first argument differs from the val name. The
   * yunDu source field is still "data_battery_sc_volt_lowest".
   */
  val data_battery_sc_volt_lowest = new CanSignal(
    "battery_cell_minimum_voltage",
    "整车数据",
    "",
    "电池单体电压最低值",
    false)

  val data_battery_sc_volt_highest = new CanSignal(
    "data_battery_sc_volt_highest",
    "整车数据",
    "",
    "最高电压电池单体",
    false)
  /**
   * Holds the field mapping for the yunDu source. It uses the veh_* and data_battery_* vals
   * instead of the ChangAn-side vals that share their names.
   */
  object yunDuA101TuSchema {
    /**
     * Each source field name equals its val name, except that tsp_got_time and vin are read as
     * strings and the other nine fields as numbers. The pairs follow Seq order, with vin last.
     */
    val qb_mapping:Seq[(CanSignal, org.apache.spark.sql.Column)] = Seq(
      tsp_got_time -> BRIMETIXStringColumn("tsp_got_time").toColumn(),
      veh_soc -> BRIMETIXNumberColumn("veh_soc").toColumn(),
      veh_curr -> BRIMETIXNumberColumn("veh_curr").toColumn(),
      veh_charge_state -> BRIMETIXNumberColumn("veh_charge_state").toColumn(),
      veh_state -> BRIMETIXNumberColumn("veh_state").toColumn(),
      veh_spd -> BRIMETIXNumberColumn("veh_spd").toColumn(),
      data_battery_temperature_lowest -> BRIMETIXNumberColumn("data_battery_temperature_lowest").toColumn(),
      data_battery_temperature_highest -> BRIMETIXNumberColumn("data_battery_temperature_highest").toColumn(),
      data_battery_sc_volt_lowest -> BRIMETIXNumberColumn("data_battery_sc_volt_lowest").toColumn(),
      data_battery_sc_volt_highest -> BRIMETIXNumberColumn("data_battery_sc_volt_highest").toColumn(),
      CanSignal.vin -> BRIMETIXStringColumn("vin").toColumn()
    )
  }
  /**
    * unit data model
    */
  case class tripData(
                       var collection_time:Option[String] = null,
                       var soc:Option[String] = null,
                       var total_current:Option[String] = null,
                       var vehicle_charge_status:Option[String] = null,
                       var speed:Option[String] = null,
                       var vin:Option[String] = null
                     )

  /**
   * Holds the field mapping for the ChangAn source. Besides CanSignal.vin, it shares no val with
   * yunDuA101TuSchema, yet vehicleSpeed, totalCurrent, batteryChargeStatus and soc carry the same
   * first arguments as yunDu's veh_spd, veh_curr, veh_charge_state and veh_soc.
   */
  object ChangAnSchema {
    /**
     * Every source field name equals its val name. Only car_model, vehicle_series, soc and vin go
     * through BRIMETIXStringColumn. All others, including terminalTime, lng and lat, go through
     * BRIMETIXNumberColumn.
     */
    val qb_mapping:Seq[(CanSignal, org.apache.spark.sql.Column)] = Seq(
      vehicleSpeed -> BRIMETIXNumberColumn("vehicleSpeed").toColumn(),
      totalOdometer -> BRIMETIXNumberColumn("totalOdometer").toColumn(),
      terminalTime -> BRIMETIXNumberColumn("terminalTime").toColumn(),
      trunk -> BRIMETIXNumberColumn("trunk").toColumn(),
      totalVoltage -> BRIMETIXNumberColumn("totalVoltage").toColumn(),
      totalCurrent -> BRIMETIXNumberColumn("totalCurrent").toColumn(),
      sasSteeringAngleSpeed -> BRIMETIXNumberColumn("sasSteeringAngleSpeed").toColumn(),
      sasSteeringAngle -> BRIMETIXNumberColumn("sasSteeringAngle").toColumn(),
      handlebrakeStatus -> BRIMETIXNumberColumn("handlebrakeStatus").toColumn(),
      frontReqWindLevel -> BRIMETIXNumberColumn("frontReqWindLevel").toColumn(),
      energyRecoveryStatus -> BRIMETIXNumberColumn("energyRecoveryStatus").toColumn(),
      driveMode -> BRIMETIXNumberColumn("driveMode").toColumn(),
      carMode -> BRIMETIXNumberColumn("carMode").toColumn(),
      batteryLowTemperatureHeater -> BRIMETIXNumberColumn("batteryLowTemperatureHeater").toColumn(),
      batteryChargeStatus -> BRIMETIXNumberColumn("batteryChargeStatus").toColumn(),
      lng -> BRIMETIXNumberColumn("lng").toColumn(),
      lat -> BRIMETIXNumberColumn("lat").toColumn(),
      accPedal -> BRIMETIXNumberColumn("accPedal").toColumn(),
      accPedalValid -> BRIMETIXNumberColumn("accPedalValid").toColumn(),
      brakePedal -> BRIMETIXNumberColumn("brakePedal").toColumn(),
      airConditioningSetTemperature -> BRIMETIXNumberColumn("airConditioningSetTemperature").toColumn(),
      maxTemperatureValue -> BRIMETIXNumberColumn("maxTemperatureValue").toColumn(),
      minTemperatureValue -> BRIMETIXNumberColumn("minTemperatureValue").toColumn(),
      car_model -> BRIMETIXStringColumn("car_model").toColumn(),
      vehicle_series -> BRIMETIXStringColumn("vehicle_series").toColumn(),
      soc -> BRIMETIXStringColumn("soc").toColumn(),
      CanSignal.vin -> BRIMETIXStringColumn("vin").toColumn()
    )
  }
}
