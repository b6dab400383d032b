/*
 * Flags battery fault conditions in one day of charge and discharge trip data, row by row, as 0/1
 * columns. main fixes the day, two folder prefixes and a local master. dataBatteryHandle appends
 * the day to each prefix and reads both Parquet sets. It then tags each row with its start month
 * and prints the first 10 raw and flagged rows of each set.
 */
package com.brimetix.hmdl.normalization.batteryModel

import java.util.Date

import org.apache.spark.sql.{DataFrame, SparkSession, functions}

import java.text.SimpleDateFormat
object BatteryOutOfControlModel {
  def main(args: Array[String]): Unit = {
    val day = "20210401"

  /**
   * Both prefixes end in day=, so appending the day string names that day's partition folder.
   */
  val chargePath = "D:\\数据\\yundu\\充电行程\\day="

  val dischargePath = "D:\\数据\\yundu\\放电行程\\day="

    val master = "local[*]"
    dataBatteryHandle(day, chargePath, dischargePath, master)
  }

  def dataBatteryHandle(day :String, chargePath:String,dischargePath:String,master:String): Unit = {
    val spark: SparkSession = SparkSession.builder().appName(s"Parse_Battery_Health_Correlation_Analysis_Model_${day}").master(master).getOrCreate()

    import spark.implicits._
    spark.sparkContext.setLogLevel("ERROR")

    val udf1 = spark.sqlContext.udf
    // Makes the same year-month formatting callable from SQL expressions under the name yyyy.
    udf1.register("yyyy",(ts:Long) =>{new SimpleDateFormat("yyyy-MM").format(new Date(ts))})
    // Reads ts as epoch milliseconds and formats it in the JVM's default time zone as four year
    // digits, a dash and two month digits.
    val yyyyMM = functions.udf((ts: Long) => new SimpleDateFormat("yyyy-MM").format(new Date(ts)))
    val parquetChargeData: DataFrame = spark.read.parquet(chargePath + day)
    val  parquetDisChargeData: DataFrame = spark.read.parquet(dischargePath + day)
    parquetChargeData.show(10,truncate = false)
    // Each flag is 1 only when its limit is strictly exceeded: a highest cell voltage of 4280 sets
    // fault_overcharge_count, while 4279 leaves it 0. Summing a flag column counts the faults.
    parquetChargeData.select($"vin",
      //  添加时间字段
        yyyyMM($"tripStartTime").as("dt"),
        //充电过程充电电压超过限值故障
                functions.when($"data_battery_sc_volt_highest" > 4279, 1).otherwise(0).as("fault_overcharge_count"),
        // 单体温差过大，同一电池箱内温度探针监测点之间温度差异>4度
                  functions.when($"data_battery_temperature_highest" - $"data_battery_temperature_lowest" > 4, 1).otherwise(0).as("charge_fault_temp_unif_count"),
        // 单体电压过大，电池箱内单体蓄电池电压之间压差差异报警 最高不得超过200ｍｖ
                  functions.when($"data_battery_sc_volt_highest" - $"battery_cell_minimum_voltage" > 200, 1 ).otherwise(0).as("charge_fault_volt_unif_count")
      )
      .show(10, truncate = false)
    parquetDisChargeData.show(10,truncate = false)
    // Overdischarge needs both conditions. End SOC 4 with a minimum cell voltage of 3300 gives 1,
    // but the same SOC with 3400 gives 0.
    parquetDisChargeData.select(
      $"vin",
      //  添加时间字段
      yyyyMM($"tripStartTime").as("dt"),
        functions.when($"tripEndSoc" < 5 && $"battery_cell_minimum_voltage" < 3350, 1).otherwise(0).as("fault_overdischarge_count"), // 放电过放

        // 电池温度过高
        functions.when($"data_battery_temperature_highest" > 55, 1).otherwise(0).as("fault_high_temp_count"),
  //电池温度过低
        functions.when($"data_battery_temperature_lowest" < -10 ,1).otherwise(0).as("fault_low_temp_count"),
        // 单体温差过大，同一电池箱内温度探针监测点之间温度差异>4度
        functions.when($"data_battery_temperature_highest" - $"data_battery_temperature_lowest" > 4, 1).otherwise(0).as("discharge_fault_temp_unif_count"),
        //电池箱内单体蓄电池/模组电压之间压差差异故障  最高不得超过200ｍｖ
        functions.when($"data_battery_sc_volt_highest" - $"battery_cell_minimum_voltage" > 200, 1 ).otherwise(0).as("discharge_fault_volt_unif_count")
    )
      .show(10, truncate = false)
  }

}
