/*
 * Turns per-vehicle cell-voltage CSV data into statistics of how far each of 92 cell voltages lies
 * from its row's average, split into overlapping time-ordered batches. voltageAll keeps the
 * high-current rows, tags each row with its batches and passes each vehicle's rows to voltage.
 * voltage labels each deviation with a mV range and writes a per-probe count table and a per-range
 * share table. pcnt reshapes a table with batch, range and percent columns into one row per range,
 * with one percent column per batch. main runs only pcnt, so its input tables must already exist.
 */
package com.brimetix.hmdl.normalization.research.guangqi

import com.brimetix.hmdl.normalization.research.Spark.sqlContext
import com.brimetix.hmdl.normalization.utils.Transform.dataFrame
import org.apache.commons.lang3.StringUtils
import org.apache.spark.sql.expressions.Window
import org.apache.spark.sql.functions.{col, _}
import org.apache.spark.sql.types.IntegerType
import org.apache.spark.sql.{Dataset, Row}

object Voltage {

    /**
     * Range(10, 11) yields only idx 10, so one table is reshaped per run.
     */
    def pcnt(): Unit = {
        val context = sqlContext
        Range(10, 11).foreach(idx => {
            import context.implicits._
            val df = context.read
              .option("header", "true")
              .option("encoding", "gb2312")
              .option("inferSchema", "true")
              .csv(s"D:\\数据\\toHW数据\\explore1015_batch_V1\\A${idx}_各压差区间压差数据占比")
              .select("batch", "range", "percent")
              .groupBy("range")
              .agg(collect_list(struct("batch", "percent")) as "percents")
              .withColumn("size", size($"percents"))
            // The longest percents list sets how many batch columns are made, so a batch number at
            // or above this size gets no column.
            val maxBatch = df.agg(max($"size")).head().getInt(0)
            // Each column looks up its own batch number in the (batch, percent) pairs; a range
            // with no row for that batch gets null.
            val c = Range(0, maxBatch).map(batch => udf((percents: Seq[Row]) => {
                val map = percents.map(r => (r.getInt(0), r.getDouble(1))).toMap
                map.get(batch)
            }).apply($"percents").as(s"batch_${batch}"))

            // Sorts ranges by their first bound, e.g. "[10.0~5.0)" sorts as 10.0, while the
            // infinity markers sort first or last.
            val rSortRange = udf((range: String) => {
                StringUtils.strip(range, "[]()").split("~")(0) match {
                    case "-∞" | "-◇" => Float.MinValue
                    case "∞" | "◇" => Float.MaxValue
                    case x => x.toFloat
                }
            }).apply($"range")

            df.select(Seq($"range") ++ c: _*)
              .sort(rSortRange)
              .saveCsvTo(s"D:\\数据\\toHW数据\\explore1015_batch_V2\\A${idx}_各压差区间压差数据占比")
            println($"$idx done")
        })
    }

    def main(args: Array[String]): Unit = {
        pcnt()
    }

    /**
     * Rows are kept only where the absolute total current is above threshold.
     */
    def voltageAll(threshold: Int, step: Int, width: Int): Unit = {
        val context = sqlContext
        import context.implicits._
        val allDf = context.read
          .option("header", "true")
          .option("encoding", "gb2312")
          .option("inferSchema", "true")
          .csv("D:\\数据\\toHW数据\\toHW_by_vehicle2")
          .filter(abs($"总电流_翻译值") > threshold)

        val cntMap = allDf.groupBy("vehicle").count().collect().map(r => (r.getString(0), r.getLong(1))).toMap

        cntMap.toSeq.zipWithIndex.foreach { case ((vehicle, cnt), idx) =>
            // Windows start every step rows and span width rows. The division is on Longs, so it
            // truncates before ceil; e.g. cnt 100, width 30, step 20 gives 70 / 20 = 3, plus 2,
            // making 5 batches. Fewer than width rows gives one batch.
            val count = if (cnt - width >= 0) {
                math.ceil((cnt - width) / step).toInt + 2
            } else 1

            val batchRange = Range(0, count) map { batch =>
                val begin = batch * step
                val end = begin + width
                (batch, (begin, end))
            } toMap

            val dataset = allDf.filter(col("vehicle") === vehicle)

            // v_avg is the plain mean of v_1 to v_92 in the same row.
            val avgVdf = dataset.withColumn("v_avg", Range(0, 92).map(idx => col(s"v_${idx + 1}")).reduce(_ + _) / 92)

            // The window has no partition, so ranks run 1..n over this vehicle's rows in time
            // order.
            val rank = row_number().over(Window.orderBy($"报文时间"))

            // each row belongs to every batch whose window covers its rank
            val df = avgVdf.withColumn("rank", rank)
              .withColumn("batch", explode(udf((rank: Int) => {
                  // A 1-based rank r falls in a batch when begin < r <= end, e.g. with step 20 and
                  // width 30, rank 25 falls in batches 0 and 1.
                  batchRange
                    .collect { case (batch, (begin, end)) if rank >= begin + 1 && rank < end + 1 => batch }.toSeq
              }).apply($"rank")))
              .drop("rank")

            voltage(df, vehicle)
            println(s"$vehicle done ${idx}/${cntMap.size}")
        }
    }

    private def voltage(vehicle_df: Dataset[Row], vehicle: String): Unit = {
        val context = sqlContext
        import context.implicits._

        val diffLsColumns = (0 until 92) map { idx =>

            val diff = col(s"v_${idx + 1}") - $"v_avg"

            // maps a voltage difference to the label of its mV range
            val ls = udf((voltage: Double) => {
                val sectionList = Seq(Double.MaxValue, 20, 15, 10, 5, -5, -10, -15, -20)
                val sections = sectionList.map(_ * 0.001)
                sections.zipWithIndex
                  .collectFirst { case (v, idx) if voltage >= v =>
                      if (idx == 1) {
                          s"(∞~${sectionList(idx)})"
                      } else
                          s"[${sectionList(idx - 1)}~${sectionList(idx)})"
                  }
                  .getOrElse("(-∞~-20)")
            }).apply(diff)

            // Each cell becomes "batch_label", so one frequency count covers batch and range
            // together.
            concat_ws("_", col("batch"), ls).as(s"${idx + 1}")
        }

        val probeLabels = dataFrame(vehicle_df.select(diffLsColumns: _*))
        val columnNames = Range(0, 92).map(idx => s"${idx + 1}")
        // The freq column is read as "key:count" pairs joined by "/".
        val statPerProbe = probeLabels
          .freqItemsMy(columnNames)
          .select($"name" as "probe", explode(udf(
              (freq: String) => freq.split("/").map(x => {
                  val Array(k, count) = x.split(":")
                  // This relies on the range labels containing no "_", so only the underscore
                  // added by concat_ws splits. A null range (from a null cell voltage) leaves only
                  // the batch, so the range is padded with null for the filter below.
                  val Array(batch, range) = k.split("_").padTo(2, null)
                  (batch, range, count.toInt)
              })
          ).apply($"freq")) as "split")
          .withColumn("batch", $"split._1")
          .withColumn("range", $"split._2")
          .withColumn("count", $"split._3")
          .drop("split")
          .filter(($"range").isNotNull)
          .cache()

        // countMap holds the number of rows in each batch, used below as the percent denominator.
        val countMap = vehicle_df
          .groupBy("batch")
          .count()
          .collect()
          .map(r => (r.getInt(0), r.getLong(1)))
          .toMap

        val rSortRange = udf((range: String) => {
            StringUtils.strip(range, "[]()").split("~")(0) match {
                case "-∞" => Float.MinValue
                case "∞" => Float.MaxValue
                case x => x.toFloat
            }
        }).apply($"range")

        val probeDf = statPerProbe.sort($"batch".cast(IntegerType), $"probe".cast(IntegerType), rSortRange)

        val area = statPerProbe.groupBy("batch", "range").agg(sum("count") as "count")
          .withColumn("records", udf((batch: Int) => countMap(batch)).apply($"batch"))
          .withColumn("percent", $"count" / $"records" / 92)
          .sort($"batch".cast(IntegerType), rSortRange)

        dataFrame(probeDf).saveCsvTo(s"D:\\数据\\toHW数据\\explore1015_batch_V1\\${vehicle}_每探针压差统计")
        dataFrame(area).saveCsvTo(s"D:\\数据\\toHW数据\\explore1015_batch_V1\\${vehicle}_各压差区间压差数据占比")

    }

}
