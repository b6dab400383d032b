/*
 * Turns per-location weather CSV files into a parquet dataset with one row per date, hour, city
 * and district, and reads that parquet back to print the rows for one fixed date, hour and
 * location. toWeather writes the parquet that weather and main read from the same directory.
 * LatLng supplies a column function that maps coordinates to an S2 cell id.
 */
package com.brimetix.hmdl.normalization

import com.brimetix.hmdl.normalization.research.Spark
import com.google.common.geometry.{S2CellId, S2LatLng}
import org.apache.spark.sql.{Column, functions}

object Weather {

  object LatLng {
    // id of the level-10 S2 cell that contains the point
    def s2Column(lat: Column, lng: Column): Column = {
      functions.udf((lat: Double, lng: Double) => {
        // The cell built from the point is at leaf level, so parent(10) can always climb to level
        // 10; id() returns the cell's 64-bit id as a Long.
        S2CellId.fromLatLng(S2LatLng.fromDegrees(lat, lng)).parent(10).id()
      }).apply(lat, lng)
    }

  }

  def main(args: Array[String]): Unit = {
    Spark.sqlContext.read.parquet("D:\\数据\\天气数据\\weather_insure").schema

    weather("")
  }

  def weather(month: String): Unit = {
    val context = Spark.sqlContext
    import context.implicits._
    context.read
      .parquet("D:\\数据\\天气数据\\weather_insure")
      .filter($"年月日" === "20200227")
      .filter($"小时" === 19)
      .filter($"city" === "无锡")
      .filter($"district" === "滨湖")
      .show(20, false)
  }

  private def toWeather: Unit = {
    val context = Spark.sqlContext
    import context.implicits._

    val dataset = context.read
      .option("header", "true")
      .csv(s"D:\\数据\\天气数据\\weather\\*\\*.csv")
      .withColumn("file_name", functions.input_file_name())
    // file names look like <city>_<district>.csv
    val toPair = functions.udf((name: String) => {
      // input_file_name gives the full path with '/' separators, so ".../无锡_滨湖.csv" becomes ("无锡",
      // "滨湖"); a base name that does not split into exactly two parts throws a MatchError.
      val Array(city, district) = name.split('/').last.replace(".csv", "").split('_')
      (city, district)
    })
    // Substring from position 0 behaves like position 1, so the first six characters are kept,
    // e.g. 20200227 gives 202002; deduplication then keeps one row per location and hour.
    dataset
      .withColumn("file_name", toPair($"file_name"))
      .withColumn("city", $"file_name._1")
      .withColumn("district", $"file_name._2")
      .drop("file_name")
      .select(
        functions.regexp_replace($"日期", "-", "").as("年月日"),
        $"小时",
        $"city",
        $"district",
        functions.trim(functions.col("天气状况名称")).as("天气类别")
      )
      .withColumn("年月", functions.substring(functions.col("年月日"), 0, 6))
      .dropDuplicates(Seq("年月", "年月日", "小时", "city", "district"))
      .repartition(30)
      .write.parquet("D:\\数据\\天气数据\\weather_insure")

  }

}
