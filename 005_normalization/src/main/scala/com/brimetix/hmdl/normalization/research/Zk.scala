/*
 * Reads vehicle report data with Spark and analyses the "电池" string, a bracketed comma list where
 * field 6 is a cell count, the next cnt fields are cell voltages, and temperatures follow after
 * one more field. iqr_std turns the voltages into a spread figure. export groups alarm timestamps
 * per 车架号 into episodes and writes non-alarm reports near each episode as CSV, one output per cell
 * count. axb and axb2 average the spread per time section and use predict to find the first sharp
 * rise, while smooth and maxContinue find runs of sections above a threshold. The remaining
 * private methods print or write statistics from single CSV files.
 */
package com.brimetix.hmdl.normalization.research

import java.text.SimpleDateFormat
import java.util.Date

import com.brimetix.hmdl.normalization.Constants.hour_milliseconds
import com.brimetix.hmdl.normalization.research.Stat2.cheFilter
import com.brimetix.hmdl.normalization.research.Utils.StringUtility
import com.brimetix.hmdl.normalization.utils.Transform
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVParser.parse
import org.apache.commons.lang3.StringUtils
import org.apache.spark.sql.Row
import org.apache.spark.sql.functions.{avg, collect_list, collect_set, explode, regexp_replace, stddev, struct, trim, udf, min, max}
import org.apache.spark.sql.types.{IntegerType, LongType}

import scala.collection.JavaConversions.asScalaBuffer
import scala.collection.JavaConversions.iterableAsScalaIterable

object Zk {

    /**
     * Timestamps divided by this give a section index, so a section is one hour. axb2 multiplies
     * it by times for wider sections.
     */
    val section_threshold: Long = hour_milliseconds
    val std_threshold: Double = 0.05
    val std_threshold_inc: Double = 0.01
    /**
     * Milliseconds per day (86,400,000), which still fits in an Int. Used as the gap that splits
     * alarm episodes and as the unit of the export window.
     */
    val day = 1000 * 3600 * 24

    /**
     * args(0) must be an integer number of days. A missing or non-numeric argument throws before
     * any Spark work starts.
     */
    def main(args: Array[String]): Unit = {

        export(args(0).toInt)
    }

    /**
     * Returns the first and last section of the longest run of entries whose std exceeds
     * threshold. Runs follow positions in seq, which is not sorted here. Example: sections
     * 10,11,12,13 with stds 0.1,0.2,0.01,0.3 and threshold 0.05 keep positions 0,1,3, giving runs
     * (10,11) and (13,13). maxBy picks the widest span, 1, and on ties keeps the first run.
     */
    def maxContinue(seq: Seq[SectionStd], threshold: Double): Option[(Long, Long)] = {
        val ds_idx_list = seq.zipWithIndex.filter(z => z._1.std > threshold)
        if (ds_idx_list.isEmpty) {
            None
        } else {
            try {
                val index2 = ds_idx_list.zipWithIndex.toList
                val duans = index2
                    .collect { case ((ds, idx), idx2) if idx2 > 0 && index2(idx2 - 1)._1._2 + 1 != idx => idx2 }
                // Adding the length closes the last run, so each boundary and the one before it
                // slice exactly one run.
                val list = duans ++ Seq(ds_idx_list.length)
                val list2 = list.zipWithIndex
                    .map { case (d, idx) =>
                        val from = if (idx - 1 >= 0) list(idx - 1) else 0
                        val section = ds_idx_list.slice(from, d)
                        (section.head._1.section, section.last._1.section)
                    }
                Option(list2.maxBy { case (d1, d2) => math.abs(d1 - d2) })
            } catch {
                // Any failure while building runs yields None instead of failing the calling row.
                case _: Throwable =>
                    None
                case _: Exception =>
                    None
            }
        }
    }

    /**
     * For one 车架号 and a fixed hour range, computes calcStd per report and prints the spread
     * values, newest report first.
     */
    def smooth2(): Unit = {

        val context = Spark.sqlContext()
        import context.implicits._

        val dataset = context.read.parquet("D:\\yizhixingcha")
          .filter($"电池".isNotNull)
          .withColumn("ts", udf { s: String =>
              // Parsing uses the JVM default time zone. An unparsable 上报时间 throws inside the UDF.
              new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime
          }.apply($"上报时间"))
          .filter($"车架号".contains("LA9AEPG23JHLJK119"))
          .withColumn("hour", ($"ts" / hour_milliseconds).cast(LongType))
          .filter($"hour" >= 431232 && $"hour" <= 431441)

        val dataset1 = dataset
          .withColumn("std_seq", udf(calcStd).apply($"电池"))
          .filter($"std_seq._1".isNotNull)
          .sort($"上报时间".desc)
          .select($"上报时间", $"std_seq._1")

        dataset1.show(2000, truncate = false)
    }

    /**
     * Sorts by section and returns the first entry whose std is above min and whose next entry's
     * std is larger by more than inc. Two later entries must exist. correct is true when the entry
     * after that rises again. Example: stds 0.06, 0.08, 0.09 with min 0.05 and inc 0.01 match at
     * the first entry, since 0.08-0.06=0.02, and correct is true. "Next" means next in sorted
     * order, not necessarily the adjacent section.
     */
    def predict(sectionStds: Seq[SectionStd], min: Double, inc: Double, times: Int): Option[(Long, String, Boolean)] = {

        val sorted = sectionStds.sortBy(_.section)
        val withIndexSorted = sorted.zipWithIndex

        withIndexSorted.collectFirst {
            case (SectionStd(section, std), idx) if idx < sorted.length - 2 && std > min && sorted(idx + 1).std - std > inc =>

                val correct = sorted(idx + 2).std - sorted(idx + 1).std > 0
                // Converts the section back to milliseconds by undoing the division by
                // times*section_threshold. It is formatted in the default time zone.
                val dateStr = new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date(section * times * section_threshold))
                (section, dateStr, correct)
        }
    }

    def export(days: Int): Unit = {
        val context = Spark.sqlContext()
        import context.implicits._

        // The 车架号 values are trimmed of tabs and spaces so the later join on 车架号 matches on the
        // bare value.
        val raw = context.read.parquet(Constants.Path.file_path_jl)
          .withColumn("ts", udf { s: String =>
              new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime
          }.apply($"上报时间"))
          .filter($"电池".isNotNull)
          .withColumn("车架号", trim($"车架号", "\t "))

        val alarm = raw.filter(udf(is_alarm _).apply($"电池单体一致性差报警"))
          .groupBy("车架号")
          .agg(collect_list($"ts").as("list"))
          .withColumn("ts_list_alarm", udf { list: Seq[Long] =>
              // Folds the sorted alarm timestamps into (start, end) episodes. A timestamp more
              // than one day after the current episode's start opens a new one; otherwise it
              // becomes the new end. Example with hours: 0, 10, 30 gives (0,0), then (0,10), then
              // 30-0 > 24 so (30,30) is added.
              list.sorted.foldLeft(Seq.empty[(Long, Long)]) { case (z, ts) =>
                  if (z.isEmpty) {
                      Seq((ts, ts))
                  } else {
                      val (min, _) = z.last
                      if (ts - min > day) {
                          z ++ Seq((ts, ts))
                      } else {
                          z.slice(0, z.length - 1) ++ Seq((min, ts))
                      }
                  }
              }
          }.apply($"list"))

        // Only non-alarm reports are kept. The inner join drops every vehicle that never raised an
        // alarm.
        val frame = raw.filter(udf { s: String => !is_alarm(s) }.apply($"电池单体一致性差报警")).join(alarm, Seq("车架号"), "inner")
          .withColumn("alarm", udf { (alarms: Seq[Row], ts: Long) =>
              alarms.find { a =>
                  val min = a.getLong(0)
                  val max = a.getLong(1)
                  // Matches a report strictly before an episode's start by less than days days, or
                  // strictly after its end by less than days days. Reports inside an episode match
                  // neither test. Example: days=3 and episode (10d,11d): ts 8d matches, ts 10.5d
                  // does not. The first match becomes (start, end, ts); no match gives null, which
                  // is filtered out.
                  val b1 = (min - ts) > 0 && (min - ts) < days.toLong * day
                  val b2 = (max - ts) < 0 && (ts - max) < days.toLong * day
                  b1 || b2
              }.map(a => (a.getLong(0), a.getLong(1), ts))
          }.apply($"ts_list_alarm", $"ts"))
          .filter($"alarm".isNotNull)
          .select(
              $"车架号",
              $"电池电量_SOC_p",
              $"alarm",
              udf(dantiCount).apply($"电池").as("dantiCount"),
              udf(dantiTemperatures _).apply($"电池").as("dantiTemperatures"),
              udf(dantiVoltage _).apply($"电池").as("dantiVoltage")
          )

        // Each cell count produces its own output, keeping only rows that cheFilter accepts for
        // that count. The path includes the count and days, and files are split into one directory
        // per 车架号.
        List(164, 184, 336).foreach { cnt =>

            // The map gives how many temperature columns t_1..t_n are written for each cell count.
            // Any other count would throw NoSuchElementException.
            val temperature_cnt = Map(164 -> 28, 184 -> 32, 336 -> 48).apply(cnt)

            val temps = (0 until temperature_cnt).map { i =>
                $"dantiTemperatures".getItem(i).as(s"t_${i + 1}")
            }
            val voltages = (0 until cnt).map { i =>
                $"dantiVoltage".getItem(i).as(s"v_${i + 1}")
            }

            // 仅留下车的部分数据
            frame
              .filter(cheFilter(cnt))
              .select(
                  Seq(
                      trim($"车架号").as("车架号"),
                      $"电池电量_SOC_p",
                      udf { s: Long =>
                          // The three alarm tuple fields (episode start, episode end, report time)
                          // are written back as yyyy-MM-dd HH:mm:ss strings.
                          new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s))
                      }.apply($"alarm._1").as("alarm_begin"),
                      udf { s: Long =>
                          new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s))
                      }.apply($"alarm._2").as("alarm_end"),
                      udf { s: Long =>
                          new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(s))
                      }.apply($"alarm._3").as("上报时间")
                  ) ++ temps ++ voltages: _*
              )
              .sort($"alarm_begin", $"上报时间")
              .repartition(1).write.option("header", "true").partitionBy("车架号")
              .csv(StringUtility(s"${Constants.Path.file_path_jl_research}/yzxc_${cnt}_$days").rmIfExist())
        }
    }

    /**
     * Any non-null value other than "0" and the empty string counts as an alarm, so "0.0" is an
     * alarm here.
     */
    def is_alarm(alarm_last: String): Boolean = {
        alarm_last != null && alarm_last != "0" && alarm_last != ""
    }

    /**
     * Keeps reports whose 车辆状态 casts to 1 and averages the std per vehicle over sections of times
     * hours. It then runs predict on each vehicle's section list and writes hits sorted by
     * correct, false first.
     */
    def axb2(min: Double, inc: Double, times: Int): Unit = {
        val context = Spark.sqlContext()
        import context.implicits._

        val dataset1 = context.read.parquet(Constants.Path.file_path_jl)
          .filter($"电池".isNotNull)
          .filter($"车辆状态".cast(IntegerType) === 1)
          .withColumn("ts", udf { s: String =>
              new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime
          }.apply($"上报时间"))
          .withColumn("std", udf(std).apply($"电池"))
          .filter($"std".isNotNull)
          .select("车架号", "ts", "std", "电池")
          .groupBy($"车架号", ($"ts" / (times * section_threshold)).cast(LongType).as("section"))
          .agg(avg("std").as("std"))
          .groupBy("车架号")
          .agg(collect_list(struct("section", "std")).as("list"))

        val dataset2 = dataset1
          .withColumn("predict", udf { rows: Seq[Row] =>
              // The pattern needs section as Long and std as Double; any other row shape throws
              // MatchError.
              predict(rows.map { case Row(hour: Long, std: Double) => SectionStd(hour, std) }, min, inc, times)
          }.apply($"list"))
          .filter($"predict".isNotNull)
          .select($"车架号", $"predict._1".as("section"), $"predict._2".as("section_date"), $"predict._3".as("correct"))
          .sort("correct")

        Transform.dataFrame(dataset2).saveCsvTo(s"${Constants.Path.file_path_jl_research}/test")
    }

    /**
     * Like axb2 but with one-hour sections and no vehicle-state filter. It counts predictions per
     * correct value and collects the counts into a single row.
     */
    def axb(min: Double, inc: Double): Unit = {
        val context = Spark.sqlContext()
        import context.implicits._

        val dataset1 = context.read.parquet("D:\\yizhixingcha")
          .filter($"电池".isNotNull)
          .withColumn("ts", udf { s: String =>
              new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime
          }.apply($"上报时间"))
          .withColumn("std", udf(std).apply($"电池"))
          .filter($"std".isNotNull)
          .select("车架号", "ts", "std", "电池")
          .groupBy($"车架号", ($"ts" / section_threshold).cast(LongType).as("section"))
          .agg(avg("std").as("std"))
          .groupBy("车架号")
          .agg(collect_list(struct("section", "std")).as("list"))

        val dataset2 = dataset1
          .withColumn("predict", udf { rows: Seq[Row] =>
              predict(rows.map { case Row(hour: Long, std: Double) => SectionStd(hour, std) }, min, inc, 1)
          }.apply($"list"))
          .filter($"predict".isNotNull)
          .select($"车架号", $"predict._1".as("section"), $"predict._3".as("correct"))
          .groupBy("correct")
          .count()

        val stat = dataset2.agg(collect_set(struct("correct", "count"))).head()
    }

    /**
     * Builds per-hour mean calcStd spread per vehicle, then finds runs above std_threshold and
     * prints each as (from hour, to hour, mean std) with the longest runs first.
     */
    def smooth(): Unit = {
        val context = Spark.sqlContext()
        import context.implicits._

        val dataset2 = context.read.parquet("D:\\yizhixingcha")
          .filter($"电池".isNotNull)
          .withColumn("ts", udf { s: String =>
              new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime
          }.apply($"上报时间"))
          .withColumn("std_2", udf(calcStd).apply($"电池"))
          .withColumn("std", $"std_2._1")
          .filter($"std".isNotNull)
          .select("车架号", "ts", "std", "电池")
          .groupBy($"车架号", ($"ts" / hour_milliseconds).cast(LongType).as("hour"))
          .agg(avg("std").as("std"))
          .groupBy("车架号")
          .agg(collect_list(struct("hour", "std")).as("list"))

        dataset2
          .withColumn("section", explode(udf { rows: Seq[Row] =>
              if (rows.isEmpty) {
                  List.empty
              } else {
                  val sorted = rows.map { case Row(hour: Long, std: Double) => SectionStd(hour, std) }.sortBy(_.section)
                  // merge consecutive indexes whose std exceeds the threshold into (from, to) ranges
                  val sections = sorted.zipWithIndex.foldLeft(List.empty[(Int, Int)]) { case (z, (s, idx)) =>
                      if (s.std > std_threshold) {
                          if (z.isEmpty) {
                              List((idx, idx))
                          } else {
                              val (from, to) = z.last
                              // Adjacency is by position in the sorted list, so hours with no
                              // reports do not break a run. Example: hours 5, 6, 9 all above 0.05
                              // merge into one run spanning 5 to 9.
                              if (idx == to + 1) {
                                  z.slice(0, z.length - 1) ++ List((from, to + 1))
                              } else {
                                  z ++ List((idx, idx))
                              }
                          }
                      } else {
                          z
                      }
                  }
                  // The average is taken over the run's hourly means. The filter keeps only hour
                  // spans above 1, so a run covering hours 5 and 6 is dropped.
                  sections.map { case (from, to) =>
                      val doubles = sorted.slice(from, to + 1).map(_.std)
                      (sorted(from).section, sorted(to).section, doubles.sum / doubles.length)
                  }.filter { case (f, t, _) => t - f > 1 }
              }
          }.apply($"list")))
          .filter($"section".isNotNull)
          .select($"车架号", $"section._1".as("from"), $"section._2".as("to"), $"section._3".as("avg"))
          .sort($"车架号", ($"to" - $"from").desc)
          .show(100, truncate = false)
    }

    /**
     * Returns a function for use as a UDF. It takes fields 7 to 7+cnt, drops blanks and values ≤
     * 0, and needs at least 10 remaining values before calling iqr_std. A non-numeric count or
     * voltage throws.
     */
    private def std(): String => Option[Double] = { dc_list: String =>
        val stripped = StringUtils.strip(dc_list, "[]")
        if (StringUtils.isEmpty(stripped)) {
            None
        } else {
            val splits = stripped.split(",")
            val cnt = splits(6).toInt
            val voltages = splits.slice(7, 7 + cnt)
            val voltagesValid = voltages.filter(v => StringUtils.isNotEmpty(v)).map(_.toDouble)
              .filter(_ > 0)
            if (voltagesValid.length < 10) {
                None
            } else {
                iqr_std(voltagesValid)
            }
        }
    }

    /**
     * Reads only field 6 as the cell count, with no exception handling, so a non-integer value
     * fails the row.
     */
    def dantiCount(): String => Option[Int] = { dc: String =>
        val dc2 = StringUtils.strip(dc, "[]")
        if (StringUtils.isEmpty(dc2)) {
            None
        } else {
            val splits = dc2.split(",")
            Option(splits(6).toInt)
        }
    }

    /**
     * Keeps one entry per cell position: "" or "0" become None, so later voltages stay at their
     * index. Any exception is printed and gives an empty sequence.
     */
    def dantiVoltage(dc: String): Seq[Option[Double]] = {
        try {
            val dc2 = StringUtils.strip(dc, "[]")
            if (StringUtils.isEmpty(dc2)) {
                Seq.empty
            } else {
                val splits = dc2.split(",")
                val cnt = splits(6).toInt
                splits.slice(7, 7 + cnt)
                  .map { vs =>
                      if (vs == "" || vs == "0") {
                          None
                      } else {
                          Some(vs.toDouble)
                      }
                  }.toSeq
            }
        } catch {
            case e: Throwable =>
                e.printStackTrace()
                Seq.empty
        }
    }

    def dantiTemperatures(dc: String): Seq[Option[Int]] = {
        try {
            val dc2 = StringUtils.strip(dc, "[]")
            if (StringUtils.isEmpty(dc2)) {
                Seq.empty
            } else {
                val splits = dc2.split(",")
                val cnt = splits(6).toInt
                // Temperatures start one field past the voltages and run to the end. Example:
                // cnt=2 puts voltages at fields 7 and 8, skips field 9 and reads temperatures from
                // field 10.
                splits.slice(7 + cnt + 1, splits.length)
                  .map { vs =>
                      if (vs == "" || vs == "0") {
                          None
                      } else {
                          Some(vs.toInt)
                      }
                  }.toSeq
            }
        } catch {
            case e: Throwable =>
                e.printStackTrace()
                Seq.empty
        }
    }

    /**
     * Unlike std, this needs every field in the whole string to be non-empty and numeric, and
     * needs more than 10 positive voltages. It returns the spread together with the filtered
     * voltages.
     */
    private def calcStd(): String => Option[(Double, Seq[Double])] = { str: String =>
        val str1 = StringUtils.strip(str, "[]")
        if (StringUtils.isEmpty(str1)) {
            None
        } else {
            val fields = str1.split(",")
            if (fields.exists(s => StringUtils.isEmpty(s))) {
                None
            } else {
                val values: Seq[Double] = fields.map(s => s.toDouble)
                val cnt = values(6).toInt
                val vs = values.slice(7, 7 + cnt)
                val filtered = vs.filter(p => p > 0)
                if (filtered.length > 10) {
                    iqr_std(filtered).map(iq => (iq, filtered))
                } else {
                    None
                }
            }
        }
    }

    /**
     * Reads one CSV as text lines and unwraps quoted numbers (the regex runs twice) and runs of
     * four quotes before CSV parsing. A line containing 车架号 is treated as the header. It keeps
     * non-alarm rows, then prints the mean high-minus-low per vin, a summary of all voltages, and
     * a histogram of (v-avg)/(max-min) per timestamp.
     */
    private def normal(): Unit = {

        val context = Spark.sqlContext()
        import context.implicits._

        val detail = context.read.text("D:\\数据\\示例数据\\10_1\\vehicle-status-20190101-20190131\\LA9AEPG26JHLJK020.csv")
          .withColumn("value", regexp_replace($"value", """"((-)?\d+(\.\d+)?)"""", "$1"))
          .withColumn("value", regexp_replace($"value", """"((-)?\d+(\.\d+)?)"""", "$1"))
          .withColumn("value", regexp_replace($"value", "\"{4}", ""))
          .withColumn("test", udf { v: String =>
              val record = parse(v, CSVFormat.EXCEL).getRecords.toList.head.toArray
              val tmp = if (record.contains("车架号")) "" else record(150)

              if (tmp != "") {
                  val vin = StringUtils.strip(record(0), "\t")
                  val dt = record(2)

                  val alarm = if (record.contains("车架号")) "" else record(143)
                  val high = if (record.contains("车架号")) "" else record(68)
                  val low = if (record.contains("车架号")) "" else record(76)
                  // The difference is taken only when both values are present; otherwise jiCha is
                  // None.
                  val jiCha: Option[Double] = if (high != "" && low != "") Some(high.toDouble - low.toDouble) else None

                  if (alarm == "" || alarm == "0" || alarm == "0.0") {
                      val strings = StringUtils.strip(tmp, "[]").split(",")
                      val cnt = strings(6).toInt
                      if (strings.nonEmpty && strings(7) != "") {
                          val doubles = strings.slice(7, 7 + cnt).map(s => s.toDouble).toSeq
                          Some((vin, dt, iqr_std(doubles), jiCha, doubles))
                      } else {
                          None
                      }
                  } else {
                      None
                  }
              } else {
                  None
              }
          }.apply($"value"))
          .filter($"test".isNotNull)
          // one row per cell voltage v
          .select($"test._1".as("vin"), $"test._2".as("dt"), $"test._3".as("eStd"), $"test._4".as("jiCha"), explode($"test._5").as("v"))

        detail.groupBy("vin").agg(avg("jiCha")).show()

        detail.select("v").summary().show(20, truncate = false)

        val stat_frame = detail.groupBy("vin", "dt")
          .agg(
              avg("v").as("avg"),
              min("v").as("min"),
              max("v").as("max")
          )
        detail.join(stat_frame, Seq("vin", "dt"), "inner")
          .select($"vin", $"dt", (($"v" - $"avg") / ($"max" - $"min")).as("t"))
          .groupBy($"vin", ($"t" / 0.01).cast(IntegerType).as("times"))
          .count()
          .sort("vin", "times")
          .show(200, truncate = false)
    }

    /**
     * Keeps only alarm rows, with column indices one higher than in normal. It writes vin, dt,
     * alarm and the voltages joined by "|" as a single CSV sorted by vin and dt.
     */
    private def exceptionalDetail(): Unit = {

        val context = Spark.sqlContext()
        import context.implicits._
        val detail = context.read.text("D:\\数据\\示例数据\\一致性差故障车辆\\test.csv")
          .withColumn("value", regexp_replace($"value", """"((-)?\d+(\.\d+)?)"""", "$1"))
          .withColumn("value", regexp_replace($"value", """"((-)?\d+(\.\d+)?)"""", "$1"))
          .withColumn("value", regexp_replace($"value", "\"{4}", ""))
          .withColumn("test", udf { v: String =>
              val record = parse(v, CSVFormat.EXCEL).getRecords.toList.head.toArray
              val alarm = if (record.contains("车架号")) "" else record(144)

              if (alarm != "" && alarm != "0") {
                  val tmp = record(151)
                  if (tmp != "") {
                      val vin = StringUtils.strip(record(1), "\t")
                      val dt = record(3)
                      val strings = StringUtils.strip(tmp, "[]").split(",")
                      val cnt = strings(6).toInt
                      if (strings.nonEmpty && strings(7) != "") {
                          val doubles = strings.slice(7, 7 + cnt).map(s => s.toDouble)
                          Some((vin, dt, alarm, doubles))
                      } else {
                          None
                      }
                  } else {
                      None
                  }
              } else {
                  None
              }
          }.apply($"value"))
          .select(
              $"test._1".as("vin"),
              $"test._2".as("dt"),
              $"test._3".as("alarm"),
              udf { s: Seq[Double] => s.mkString("|") }.apply($"test._4").as("v_list")
          )
          .filter($"vin".isNotNull)
          .sort("vin", "dt")
          .repartition(1)
          .write.option("header", value = true)
          .csv("D:\\数据\\explore\\alarm.csv")
    }

    /**
     * Quartile positions are truncated indices. Fences sit delta*IQR outside them, and the result
     * is the root-mean-square distance of out-of-fence values from the mean of all values, or None
     * when there are none. Example: [1,2,3,4,100] gives quartiles 2 and 4, IQR 2, fences -1 and 7,
     * mean 22, and result 78. Empty input throws.
     */
    private def iqr_std(vs: Seq[Double], delta: Double = 1.5): Option[Double] = {
        val sorted = vs.sorted
        val idx1 = (sorted.length * 0.25).toInt
        val idx3 = (sorted.length * 0.75).toInt
        val iqr = sorted(idx3) - sorted(idx1)
        val avg = sorted.sum / sorted.length
        val down = sorted(idx1) - delta * iqr
        val up = sorted(idx3) + delta * iqr
        val exceptionalValues = sorted.filter(x => x < down || x > up)
        if (exceptionalValues.nonEmpty) {
            Some(math.sqrt(exceptionalValues.map(_ - avg).map(math.pow(_, 2)).sum / exceptionalValues.length))
        } else {
            None
        }
    }

    /**
     * Same parsing as normal but for every row, alarm or not. It also prints the average
     * per-timestamp standard deviation of the voltages.
     */
    private def exceptional(): Unit = {

        val context = Spark.sqlContext()
        import context.implicits._

        val detail = context.read.text("D:\\数据\\示例数据\\一致性差故障车辆\\一致性差故障_LA9AEPG23JTLJK103.csv")
          .withColumn("value", regexp_replace($"value", """"((-)?\d+(\.\d+)?)"""", "$1"))
          .withColumn("value", regexp_replace($"value", """"((-)?\d+(\.\d+)?)"""", "$1"))
          .withColumn("value", regexp_replace($"value", "\"{4}", ""))
          .withColumn("test", udf { v: String =>
              val record = parse(v, CSVFormat.EXCEL).getRecords.toList.head.toArray
              val tmp = if (record.contains("车架号")) "" else record(151)
              val alarm = if (record.contains("车架号")) "" else record(144)
              val high = if (record.contains("车架号")) "" else record(69)
              val low = if (record.contains("车架号")) "" else record(77)
              val jiCha: Option[Double] = if (high != "" && low != "") Some(high.toDouble - low.toDouble) else None

              if (tmp != "") {
                  val vin = StringUtils.strip(record(1), "\t")
                  val dt = record(3)
                  val strings = StringUtils.strip(tmp, "[]").split(",")
                  val cnt = strings(6).toInt
                  if (strings.nonEmpty && strings(7) != "") {
                      val doubles = strings.slice(7, 7 + cnt).map(s => s.toDouble).toSeq
                      val eStd = iqr_std(doubles)
                      Some((vin, dt, eStd, jiCha, doubles))
                  } else {
                      None
                  }
              } else {
                  None
              }
          }.apply($"value"))
          .filter($"test".isNotNull)
          // one row per cell voltage v
          .select($"test._1".as("vin"), $"test._2".as("dt"), $"test._3".as("eStd"), $"test._4".as("jiCha"), explode($"test._5").as("v"))

        detail.groupBy("vin").agg(avg("jiCha")).show()

        detail.groupBy("vin", "dt")
          .agg(stddev("v").as("stddev"))
          .agg(avg("stddev"))
          .show()

        val stat_frame = detail.groupBy("vin", "dt")
          .agg(
              avg("v").as("avg"),
              min("v").as("min"),
              max("v").as("max")
          )
        detail.join(stat_frame, Seq("vin", "dt"), "inner")
          .select($"vin", $"dt", (($"v" - $"avg") / ($"max" - $"min")).as("t"))
          .groupBy($"vin", ($"t" / 0.01).cast(IntegerType).as("times"))
          .count()
          .sort("vin", "times")
          .show(200, truncate = false)
    }
}
