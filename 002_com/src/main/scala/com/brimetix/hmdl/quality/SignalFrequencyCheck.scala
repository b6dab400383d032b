/*
 * Builds sampling-interval statistics for a signal table: each vin's rows are ordered by
 * time_field, and consecutive values are differenced and divided by 1000. The cached difference
 * frame feeds three global aggregates: an average interval, counts of zero and very large gaps,
 * and the five most frequent intervals. Each aggregate carries the constant id 1, and they are
 * joined on it into one row.
 */
package com.brimetix.hmdl.quality

import com.brimetix.hmdl.normalization.research.Spark.debug
import org.apache.spark.SparkConf
import org.apache.spark.sql.{DataFrame, SparkSession}
import org.apache.spark.sql.expressions.Window
import org.apache.spark.sql.functions._

/*
* 信号频率检查
* 时间字段统一，ts
* */
object SignalFrequencyCheck {
  def signalFrequency(dataf:DataFrame,time_field:String)= {

    val spark = SparkSession
      .builder()
      .config(new SparkConf()
        .set("spark.dynamicAllocation.enabled", "true")
        .set("spark.sql.parquet.compression.codec", "gzip")
        .set("spark.serializer", "org.apache.spark.serializer.KryoSerializer")
        .set("spark.sql.crossJoin.enabled", "true")
      )
      .master(if (debug) "local[*]" else "yarn")
      .getOrCreate()
    // The implicits supply the encoder that the map over rank needs.
    val sqlContext = spark.sqlContext
    import sqlContext.implicits._

    val lag_win = Window.partitionBy("vin").orderBy(time_field)
    val rank_win = Window.orderBy(col("cnt").desc)
    val df = dataf.select(col("vin"),col(time_field))
    // Each vin's first row has no predecessor, so lag is null and time_diff is 0. For example,
    // times 1000 and 3000 give diffs of 0 and 2.
    val time_diff_df = df.withColumn("tsp_got_time2", lag(time_field, 1).over(lag_win)).
      withColumn("time_diff", when(col("tsp_got_time2").isNull, 0).otherwise((col(time_field) - col("tsp_got_time2")) / 1000)).
      select("vin", time_field, "tsp_got_time2", "time_diff").cache()

    // With diffs 1 (4 rows) and 2 (2 rows): sum_all is 4+4=8, avg count is 3 and there are 2
    // distinct frequencies, giving 8/3/2≈1.33.
    val avg_df = time_diff_df.filter("time_diff<=100 and time_diff>0").
      groupBy("time_diff").count().withColumnRenamed("time_diff", "frequency").
      withColumn("sum_all", col("frequency") * col("count")).
      select(sum("sum_all") / avg("count") / countDistinct("frequency")).toDF("avg_frequency").withColumn("id", lit(1))

    // A when without otherwise yields null, so count tallies only matching rows.
    val cnt_df = time_diff_df.select(count(when(col("time_diff").equalTo(0), col("vin"))),
      count(when(col("time_diff").gt(86400), col("vin")))).toDF("log_equal0_num", "gt_day").withColumn("id", lit(1))

    // rank_win has no partition, so all grouped rows are ranked together, and row_number breaks
    // ties arbitrarily.
    val rank = time_diff_df.groupBy("time_diff").count().withColumnRenamed("count", "cnt").filter("time_diff!=0")
      .withColumn("rank", row_number().over(rank_win)).filter(col("rank").leq(5))
      .toDF("frequency", "log_num", "rank")

    var rank_num = 5
    val rank_df = rank.filter(col("rank").leq(rank_num)).map(row => {
      val frequency = row.getAs("frequency").toString
      val log_num = row.getAs("log_num").toString
      val rank = row.getAs("rank").toString
      Map("rank" -> rank, "frequency" -> frequency, "log_num" -> log_num)
    }).toDF("str").select(collect_list("str")).withColumn("id", lit(1)).toDF("rank_list", "id")

    // All three frames are global aggregations with one row each, so the inner joins return one
    // row.
    avg_df.join(cnt_df, avg_df("id") === cnt_df("id"), "inner").
      join(rank_df, rank_df("id") === avg_df("id"), "inner").drop("id")

  }
}
