/*
 * Copies trip records from the MySQL trips table over JDBC into Parquet, with one folder per trip
 * start month. main reads through the shared SQL context, keeps a fixed list of trip columns, and
 * adds a six-digit yyyyMM column (year, then month). It then writes the data with yyyyMM as the
 * partition key.
 */
package com.brimetix.hmdl.normalization

import com.brimetix.hmdl.normalization.research.Spark
import org.apache.spark.sql.functions.{ col, date_format}

case object Trips {
  def main(args: Array[String]): Unit = {

    val sc = Spark.sqlContext
    import sc.implicits._
    // The write uses Spark's default save mode, so a rerun fails if the output folder already
    // exists. coalesce(10) caps the output at 10 partitions, so each month folder holds at most 10
    // files.
    sc.read
      .format("jdbc")
      .options(Map(
        "url" -> "jdbc:mysql://db.example:3306/tripdata?characterEncoding=utf-8&useSSL=false&tinyInt1isBit=false&connectTimeout=3000&socketTimeout=60000",
        "dbtable" -> "trips",
        "user" -> "<db-user>",
        "password" -> "<db-password>",
        "driver" -> "com.mysql.cj.jdbc.Driver"
      ))
      .load()
      .select("vin",
        "trip_start_time",
        "trip_end_time",
        "total_score",
        "total_mileage",
        "start_latitude",
        "start_longitude",
        "start_road_name",
        "end_road_name",
        "total_time",
        "number_of_harsh_accelerations",
        "number_of_harsh_brakes",
        "number_of_harsh_turns",
        "number_of_over_speed",
        "max_speed",
        "night_time_total_time",
        "night_time_distance",
        "fatigue_total_time",
        "fatigue_distance",
        "morning_peak_total_time",
        "morning_peak_distance",
        "night_peak_total_time",
        "night_peak_distance")
      .withColumn("yyyyMM"
        , date_format(col("trip_start_time"), "yyyyMM"))
      .coalesce(10)
      .write.partitionBy("yyyyMM")
      .parquet("D:\\数据\\insure_trips2")
  }
}
