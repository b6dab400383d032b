/*
 * Loads one fixed day of charge and discharge trip Parquet data in a local Spark session. It
 * prints the charge rows and then a per-vin summary of them. main sets the Spark.debug flag before
 * running it.
 */
package com.brimetix.hmdl.normalization.batteryModel

import com.brimetix.hmdl.normalization.research.Spark
import org.apache.spark.sql.functions.{ avg, ceil }
import org.apache.spark.sql.{ DataFrame, SparkSession }

object BatteryHealthCorrelationAnalysisModel {

  /**
    * main
    *
    * @param args Array[String]
    */
  def main(args: Array[String]): Unit = {
    Spark.debug = true
    dataBatteryHealthCorrelationAnalysisModel()
  }

  def dataBatteryHealthCorrelationAnalysisModel(): Unit = {
    val day = "20210401"

    val spark: SparkSession = SparkSession.builder().appName(s"Parse_Battery_Health_Correlation_Analysis_Model_${day}").master("local[*]").getOrCreate()
    spark.sparkContext.setLogLevel("ERROR")
    import spark.implicits._
    val parquetChargeData: DataFrame = spark.read.parquet(s"D:\\数据\\yundu\\充电行程\\day=${day}")
    val parquetDisChargeData: DataFrame = spark.read.parquet(s"D:\\数据\\yundu\\放电行程\\day=${day}")
    parquetChargeData.show(1000, false)
    // ceil rounds each vin's mean up, e.g. values 2 and 3 average 2.5 and print as 3. Only the
    // first 10 vins are shown.
    parquetChargeData.groupBy("vin").agg(ceil((avg("trip_time_desc_num")))).show(10, false)

  }

}
