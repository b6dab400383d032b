/*
 * Splits each vehicle's time-ordered records into discharge or charge trips and writes them out
 * with each trip's start and end time and SOC. Each pass reads one day of parquet data, renames
 * the columns through the signal mapping and adds time_diff. It then keeps only the rows of the
 * wanted state and groups them by vin. Within each group, records are sorted and walked in order
 * to stamp every record with the start time and SOC of its trip. getTripDataResult then uses
 * window functions over vin and tripStartTime to add the trip's end time and end SOC before the
 * result is written back as parquet.
 */
package com.brimetix.hmdl.normalization.batteryModel

import com.brimetix.hmdl.normalization.model.Signalname
import com.brimetix.hmdl.normalization.research.Spark
import com.brimetix.hmdl.normalization.utils.Transform._
import org.apache.spark.sql.expressions.Window
import org.apache.spark.sql.{DataFrame, SparkSession}
import org.apache.spark.sql.functions.{col, lead, max, row_number}

object tripData {
  /**
   * Runs only the discharge pass; chargeTripData is not called from here.
   */
  def main(args: Array[String]): Unit = {
    Spark.debug = true
    dischargeTripData()
  }

  def dischargeTripData() = {
    val day = "20210401"
    // A local session on all cores, with the hard-coded day in the app name, so each run handles
    // exactly one day partition.
    val spark: SparkSession = SparkSession
      .builder
      .appName("Parse_data_disCharge_trip_" + day)
      .master("local[*]")
      .getOrCreate()
    import spark.implicits._
    spark.sparkContext.setLogLevel("ERROR")

    // time_diff is the next record's collection_time minus this one's, per vin in time order; on a
    // vin's last row lead falls back to 0, giving minus collection_time.
    val parquetData: DataFrame = spark
      .read
      .parquet("D:\\数据\\yundu\\day=" + day)
      .uniformNaming(Signalname.yunDuA101TuSchema.qb_mapping)
      .withColumn(
        "time_diff",
        lead($"collection_time", 1, 0)
          .over(Window.partitionBy("vin").orderBy("collection_time")) - $"collection_time"
      )
    // A discharge record is one whose vehicle_status equals 2.
    val tripData = parquetData
      .filter($"vehicle_status" === 2)
      .as[YunDuData]
      .groupByKey(item => item.vin)
      .mapGroups((key, iter) => {
        // groupByKey gives no ordering inside a group, so the rows are sorted here; head is always
        // present because a group is never empty.
        val source = iter
          .toArray
          .sortBy(_.collection_time)
        // These vars carry the current trip across the map calls; tripEndTime always holds the
        // previous record's time, which is what the gap test compares against.
        var tripStartTime: Long = source.head.collection_time.getOrElse(0L)
        var tripEndTime: Long = source.head.collection_time.getOrElse(0L)
        var tripStartSoc: Double = source.head.soc.getOrElse(0.0)
        var tripEndSoc: Double = source.head.soc.getOrElse(0.0)
        // Example: times 1000, 5000, 30000 give gaps 4000 and 25000, so the first two records
        // share trip start 1000 and the third starts a trip at 30000. The first record's gap is 0,
        // so it takes the else branch and keeps the head values.
        source
          .map(line => {
            // a gap of more than 20000 since the previous record starts a new trip
            if (line.collection_time.getOrElse(0L) - tripEndTime > 20000) {
              tripStartTime = line.collection_time.getOrElse(0L)
              tripEndTime = line.collection_time.getOrElse(0L)
              tripStartSoc = line.soc.getOrElse(0.0)
              tripEndSoc = line.soc.getOrElse(0.0)
            } else {
              tripEndTime = line.collection_time.getOrElse(0L)
              tripEndSoc = line.soc.getOrElse(0.0)
            }
            // tripStartTime is emitted with every record and later serves as the trip key together
            // with vin.
            TripData(
              line.collection_time, line.soc, line.total_current, line.vehicle_charge_status, line.speed,
              line.data_battery_temperature_lowest, line.data_battery_temperature_highest,
              line.battery_cell_minimum_voltage, line.data_battery_sc_volt_highest, line.time_diff,
              Some(tripStartTime), Some(tripStartSoc), line.vin
            )
          })
      })
    // flatMap turns the per-vin arrays into one row per record before the trip ends are worked
    // out.
    val tripDataResult = getTripDataResult(spark, tripData.flatMap(line => line).toDF())
    tripDataResult
      .write
      .parquet("D:\\数据\\yundu\\放电行程\\day=" + day)
  }

  def chargeTripData() = {
    val day = "20210401"
    val spark: SparkSession = SparkSession
      .builder
      .appName("Parse_data_charge_trip_" + day)
      .master("local[*]")
      .getOrCreate()
    import spark.implicits._
    spark.sparkContext.setLogLevel("ERROR")

    val parquetData: DataFrame = spark
      .read
      .parquet("D:\\数据\\yundu\\day=" + day)
      .uniformNaming(Signalname.yunDuA101TuSchema.qb_mapping)
      .withColumn(
        "time_diff",
        lead($"collection_time", 1, 0)
          .over(Window.partitionBy("vin").orderBy("collection_time")) - $"collection_time"
      )
    // A charging record needs speed equal to 0 and vehicle_charge_status equal to 2; everything
    // after this matches the discharge pass.
    val tripData = parquetData
      .filter($"speed" === 0 and $"vehicle_charge_status" === 2)
      .as[YunDuData]
      .groupByKey(item => item.vin)
      .mapGroups((key, iter) => {
        val source = iter
          .toArray
          .sortBy(_.collection_time)
        var tripStartTime: Long = source.head.collection_time.getOrElse(0L)
        var tripEndTime: Long = source.head.collection_time.getOrElse(0L)
        var tripStartSoc: Double = source.head.soc.getOrElse(0.0)
        var tripEndSoc: Double = source.head.soc.getOrElse(0.0)
        source
          .map(line => {
            // a gap of more than 20000 since the previous record starts a new trip
            if (line.collection_time.getOrElse(0L) - tripEndTime > 20000) {
              tripStartTime = line.collection_time.getOrElse(0L)
              tripEndTime = line.collection_time.getOrElse(0L)
              tripStartSoc = line.soc.getOrElse(0.0)
              tripEndSoc = line.soc.getOrElse(0.0)
            } else {
              tripEndTime = line.collection_time.getOrElse(0L)
              tripEndSoc = line.soc.getOrElse(0.0)
            }
            TripData(
              line.collection_time, line.soc, line.total_current, line.vehicle_charge_status, line.speed,
              line.data_battery_temperature_lowest, line.data_battery_temperature_highest,
              line.battery_cell_minimum_voltage, line.data_battery_sc_volt_highest, line.time_diff,
              Some(tripStartTime), Some(tripStartSoc), line.vin
            )
          })
      })
    val tripDataResult = getTripDataResult(spark, tripData.flatMap(line => line).toDF())
    tripDataResult
      .write
      .parquet("D:\\数据\\yundu\\充电行程\\day=" + day)
  }

  def getTripDataResult(spark: SparkSession, tripData: DataFrame) = {
    import spark.implicits._
    val data = tripData
      .select(tripData.schema.fieldNames.map(tripData.col): _*)
      .withColumn("tripEndTime", max("collection_time")
        .over(Window.partitionBy("vin", "tripStartTime")))
      .withColumn("trip_time_desc_num", row_number()
        .over(Window.partitionBy("vin", "tripStartTime").orderBy(col("collection_time").asc)))
      .withColumn("tripEndSocNum", max("trip_time_desc_num")
        .over(Window.partitionBy("vin", "tripStartTime")))
    val tripDataEndSocSchema = Seq("soc", "vin", "tripStartTime")
    // Keeps only each trip's last row, and its soc becomes tripEndSoc.
    val tripDataEndSoc = data
      .select(tripDataEndSocSchema.map(data.col): _*)
      .withColumnRenamed("soc", "tripEndSoc")
      .where($"tripEndSocNum" === $"trip_time_desc_num")
    // There is exactly one end row per trip, so the inner join adds tripEndSoc to every row of the
    // trip without duplicating any.
    data.join(tripDataEndSoc, Seq("vin", "tripStartTime"), "inner")
  }

}
