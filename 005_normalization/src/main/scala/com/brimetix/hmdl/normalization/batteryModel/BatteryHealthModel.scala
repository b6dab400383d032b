/*
 * Prints each trip's duration, SOC change and mean total_current for one fixed day of charge
 * trips, computed in a local Spark session.
 */
package com.brimetix.hmdl.normalization.batteryModel

import com.brimetix.hmdl.normalization.research.Spark
import org.apache.spark.sql.functions.max
import org.apache.spark.sql.{ SparkSession, functions }

object BatteryHealthModel {
  def main(args: Array[String]): Unit = {
    Spark.debug = true

    dataBatteryHealthModel()

  }

  def dataBatteryHealthModel(): Unit = {
    val day = "20210401"
    val spark: SparkSession = SparkSession.builder().appName(s"Parse_battery_health_mode_data_${day}").master("local[*]").getOrCreate()
    spark.sparkContext.setLogLevel("ERROR")
    import spark.implicits._
    // Start and end time and SOC are all grouping keys, so each max equals the key itself and
    // totalTime is just end minus start. For example, start 1000 and end 4600 give 3600, in the
    // columns' own units.
    spark.read.parquet(s"D:\\数据\\yundu\\充电行程\\day=${day}")
      .groupBy("vin", "tripStartTime", "tripEndTime", "tripStartSoc", "tripEndSoc")
      .agg(
        (max("tripEndTime") - max("tripStartTime")).as("totalTime"),
        (max("tripEndSoc") - max("tripStartSoc")).as("totalSOC"),
        //  平均充电电流
        functions.avg("total_current").as("currentMean")
      ).show(1000, false)

  }
}
