/*
 * Reads vehicle telemetry JSON from a local directory, keeps a fixed list of signal columns, and
 * writes the result as Parquet. productionData builds a per-VIN table that adds a random model
 * letter and a series taken from the VIN's last character. It inner-joins that table back onto the
 * rows and renames the columns through Transform.uniformNaming with the ChangAn mapping. It then
 * passes the result to fieldBackfillValue, which replaces nulls with random values in fixed ranges
 * and appends columns that are random on every row. fieldBackfillValue therefore relies on the
 * renamed column names, not the raw JSON keys.
 */
package com.brimetix.hmdl.normalization.chain

import com.brimetix.hmdl.normalization.model.Signalname
import com.brimetix.hmdl.normalization.research.Spark
import com.brimetix.hmdl.normalization.utils.Transform
import org.apache.spark.sql.{DataFrame, SparkSession}
import org.apache.spark.sql.functions._

import scala.collection.mutable.ArrayBuffer
import scala.util.Random

object ParseChangAnData {

  def main(args: Array[String]): Unit = {
    Spark.debug = true
    productionData()
  }

  /**
   * 获取数据
   */
  def productionData(): Unit = {
    // The session runs in local mode on every available core.
    val spark: SparkSession = SparkSession.builder().appName("Parse_A26_data").master("local[*]").getOrCreate()
    import spark.implicits._
    // With case sensitivity on, the camelCase names below must match the JSON keys exactly, and
    // keys that differ only in case stay separate columns.
    spark.conf.set("spark.sql.caseSensitive", "true")
    spark.sparkContext.setLogLevel("ERROR")

    // Each entry must exist in the inferred JSON schema, because dataJson.col fails at analysis
    // time for an unknown name.
    val name: Seq[String] = Seq(
      "soc", //数据类型（SOC）
      "vin", //车架号（VIN）
      "vehicleSpeed", //车速（车速）
      "trunk", //后备箱锁（锁止状态）
      "totalVoltage", //电池总电压（总电压）
      "totalOdometer", //仪表总里程（总里程）
      "totalCurrent", //电池总电流（电流）
      "terminalTime", //终端时间(UTC时间) （数据上报时间）
      "sasSteeringAngleSpeed", //方向盘转速（角速度）
      "sasSteeringAngle", //方向盘角度(相对中位的值)（方向盘转角）
      "handlebrakeStatus", //电子驻车开关信号（电子手刹状态）
      "frontReqWindLevel", //前端有效风量等级（前鼓风机档位调节）
      "energyRecoveryStatus", //EPB系统激活状态（能量回收状态）
      "driveMode", //整车驱动模式（驾驶模式）
      "carMode", //车辆状态（车辆运行模式）
      "batteryLowTemperatureHeater", //电池低温加热指令（电池低温加热）
      "batteryChargeStatus", //电池充电状态（车辆充电状态）
      "lng", //经度（经度）
      "lat", //纬度（纬度）
      "accPedal", //加速踏板行程值（驾驶员油门踏板深度）
      "accPedalValid", //加速踏板行程值有效性（加速踏板行程值有效性）
      "brakePedal", //制动踏板状态（制动踏板状态）
      "airConditioningSetTemperature", //空调AC设定温度状态（空调设定温度）
      "maxTemperatureValue", //动力电池单体电压最大值（最高单体电池温度值）
      "minTemperatureValue" //动力电池单体最小电压值（最低单体电池温度值）
    )


    // The schema is inferred from every file the wildcard matches.
    val dataJson: DataFrame = spark.read.json("D:\\work\\example\\example数据仓库\\clientdata\\clientdata\\kafka_test191127\\*")
    // Creates a new Random on each call and returns an int in [0, x). A non-positive x makes
    // nextInt throw.
    val randomNum = udf((x: Int) => {
      new Random().nextInt(x)
    })
    // Returns the last character of x, so "ABC9" gives "9". A null or empty string throws.
    val subString = udf((x: String) => {
      x.substring(x.length - 1, x.length)
    })

    // Prints the inferred schema to stdout before columns are selected.
    dataJson.printSchema()
    // Drops every other JSON field and keeps the listed columns in list order.
    val data: DataFrame = dataJson.select(name.map(m => dataJson.col(m)): _*)

    // Draws a model per distinct VIN, so each VIN gets one value. The when branches are checked in
    // order and each tests its own randomNum call, so D is the fallback when no branch matches.
    val dim: DataFrame = data.select("vin")
      .distinct()
      .withColumn("car_model", when(randomNum(lit(4)) === 0, "A")
        .when(randomNum(lit(4)) === 1, "B")
        .when(randomNum(lit(4)) === 2, "C")
        .otherwise("D"))
      //车系
      .withColumn("vehicle_series", subString('vin))

    /**
     * 对列名重新命名并更改数据顺序
     *
     */
    val dataJoin: DataFrame = Transform.dataFrame(data.join(dim, Seq("vin"), "inner"))
      .uniformNaming(Signalname.ChangAnSchema.qb_mapping)
    /**
     * fieldBackfillValue
     * 字段回填逻辑
     */
    fieldBackfillValue(dataJoin, spark)
      .coalesce(1)
      .write
      .parquet("D:\\work\\example\\example数据仓库\\clientdata\\clientdata\\client")
  }

  /**
   * 字段回填逻辑
   */
  def fieldBackfillValue(df: DataFrame, spark: SparkSession): DataFrame = {
    import spark.implicits._
    // Every column this method references must exist in df under its renamed name, or the select
    // fails at analysis time.
    val randomNum = udf((x: Int) => {
      new Random().nextInt(x)
    })

    // Builds an array of y ints, each in [0, x). For example, (6, 10) gives ten values from 0 to
    // 5, and y below 1 gives an empty array.
    val randomArrayNum = udf((x: Int, y: Int) => {
      var array: ArrayBuffer[Int] = ArrayBuffer.empty[Int]
      for (i <- 1 to y) {
        array += new Random().nextInt(x)
      }
      array
    })

    // Each when keeps the existing value and draws a random one only where it is null. Offsets
    // shift the ranges: angular_velocity gets -500..499, steering_angle gets -600..599,
    // ac_set_temperature gets 5..34, and ac_temperature_in_car gets -40..76. The later withColumn
    // calls overwrite nothing that exists; they add random values on every row. The accelerations
    // are 0.0 to 0.5 in steps of 0.1, mileage_information is the constant 120, and
    // terminal_batch_time copies data_reporting_time. Output columns follow this select order,
    // then the withColumn order.
    df.select(
      when('speed.isNull, randomNum(lit(30)))
        .otherwise('speed)
        .as("speed"),
      when('trunk_door_status.isNull, randomNum(lit(4)))
        .otherwise('trunk_door_status)
        .as("trunk_door_status"),
      when('angular_velocity.isNull, randomNum(lit(1000)) - 500)
        .otherwise('angular_velocity)
        .as("angular_velocity"),
      when('steering_angle.isNull, randomNum(lit(1200)) - 600)
        .otherwise('steering_angle)
        .as("steering_angle"),
      when('electronic_handbrake_status.isNull, randomNum(lit(2)))
        .otherwise('electronic_handbrake_status)
        .as("electronic_handbrake_status"),
      when('front_air_volume_regulation.isNull, randomNum(lit(11)))
        .otherwise('front_air_volume_regulation)
        .as("front_air_volume_regulation"),
      when('energy_recovery_status.isNull, randomNum(lit(4)))
        .otherwise('energy_recovery_status)
        .as("energy_recovery_status"),
      when('driving_mode.isNull, randomNum(lit(4)))
        .otherwise('driving_mode)
        .as("driving_mode"),
      when('battery_low_temperature_heater.isNull, randomNum(lit(2)))
        .otherwise('battery_low_temperature_heater)
        .as("battery_low_temperature_heater"),
      when('vehicle_charge_status.isNull, randomNum(lit(5)))
        .otherwise('vehicle_charge_status)
        .as("vehicle_charge_status"),
      when('vehicle_pedal_deep.isNull, randomNum(lit(4)))
        .otherwise('vehicle_pedal_deep)
        .as("vehicle_pedal_deep"),
      when('acc_pedal_valid.isNull, randomNum(lit(4)))
        .otherwise('acc_pedal_valid)
        .as("acc_pedal_valid"),
      when('brake_pedal_position.isNull, randomNum(lit(4)))
        .otherwise('brake_pedal_position)
        .as("brake_pedal_position"),
      when('ac_set_temperature.isNull, randomNum(lit(30)) + 5)
        .otherwise('ac_set_temperature)
        .as("ac_set_temperature"),
      when('ac_temperature_in_car.isNull, randomNum(lit(117)) - 40)
        .otherwise('ac_temperature_in_car)
        .as("ac_temperature_in_car"),
      when('out_car_temperature.isNull, randomNum(lit(60)) - 30)
        .otherwise('out_car_temperature)
        .as("out_car_temperature"),
      when('vehicle_operating_mode.isNull, randomNum(lit(4)))
        .otherwise('vehicle_operating_mode)
        .as("vehicle_operating_mode"),
      'odometer,
      'data_reporting_time,
      'total_voltage,
      'total_current,
      'longitude,
      'latitude,
      'car_model,
      'vehicle_series,
      'vin,
      'soc
    ).withColumn("lateral_acceleration", randomNum(lit(6)) * 0.1)
      .withColumn("longitudinal_acceleration", randomNum(lit(6)) * 0.1)
      .withColumn("mileage_information", lit(120))
      .withColumn("ac_working_status", randomNum(lit(2)))
      .withColumn("co_driver_heat_status", randomNum(lit(2)))
      .withColumn("co_driver_ventilation_status", randomNum(lit(2)))
      .withColumn("driver_seat_heat_status", randomNum(lit(2)))
      .withColumn("driver_seat_ventilation_status", randomNum(lit(2)))
      .withColumn("apa_on_status", randomNum(lit(2)))
      .withColumn("reserve_charging_status", randomNum(lit(2)))
      .withColumn("battery_charge_mode", randomNum(lit(2)))
      .withColumn("charge_end_reason", randomNum(lit(21)))
      .withColumn("terminal_batch_time", 'data_reporting_time)
      .withColumn("estimate_soc", randomNum(lit(101)))
      .withColumn("battery_cell_maximum_voltage", randomNum(lit(4)))
      .withColumn("data_battery_sc_volt_highest_seq", randomNum(lit(95)))
      .withColumn("battery_cell_minimum_voltage", randomNum(lit(5001)))
      .withColumn("battery_cell_minimum_voltage_seq", randomNum(lit(201)))
      .withColumn("battery_health_status", randomNum(lit(101)))
      .withColumn("monomer_internal_resistance", randomNum(lit(4)))
      .withColumn("discharge_cycle_estimate_soh", randomNum(lit(101)))
      .withColumn("estimate_battery_capacity", randomNum(lit(501)))
      .withColumn("current_electricity", randomNum(lit(101)))
      .withColumn("surplus_capacity", randomNum(lit(501)))
      .withColumn("data_battery_temperature_lowest", randomNum(lit(165)) - 40)
      .withColumn("data_battery_temperature_highest", randomNum(lit(165)) - 40)
      .withColumn("nevChargeSystemTemperatureDtoList", randomArrayNum(lit(6), lit(10)))
      .withColumn("data_battery_temperature_probe_highest_seq", randomNum(lit(57)))
      .withColumn("data_battery_temperature_probe_lowest_seq", randomNum(lit(255)))
      .withColumn("vehicle_status", randomNum(lit(5)))
      .withColumn("monomer_capacity", randomNum(lit(401)))

  }

}
