/*
 * Exploratory Spark jobs over vehicle battery telemetry. test1 converts spreadsheets to CSV with
 * unit suffixes stripped. test2 splits the packed cell-voltage and probe-temperature strings into
 * v_1..v_92 and t_1..t_32 columns and writes one CSV directory per vehicle; the voltage and temp
 * methods read that output back. The voltage jobs bucket each cell's deviation from its row mean
 * into labelled ranges, count the labels per probe through freqItemsMy, and write per-probe counts
 * and per-key shares. All methods use the shared Spark context, and main runs only temp.
 */
package com.brimetix.hmdl.normalization.research

import com.brimetix.hmdl.normalization.utils.Transform._
import org.apache.commons.lang3.StringUtils
import org.apache.spark.sql.functions.{abs, col, explode, length, lit, max, min, split, sum, to_date, udf, when, concat_ws}
import org.apache.spark.sql.types.IntegerType

object GuangQi {
  def main(args: Array[String]): Unit = {
    // Only the temperature job runs; the other jobs are started by editing this call.
    temp()
  }

  /**
   * Same pipeline as voltage, but it keeps only rows whose absolute total current exceeds
   * threshold, covers six vehicles and puts threshold into both output names.
   */
  def voltage2457810(threshold: Int): Unit = {
    // 电压
    def voltage_ls(voltage: Double): String = {

      // Thresholds are these values times 0.001, while labels print the unscaled values. For diff
      // 0.012 the scan fails 0.02 and 0.015, matches 0.01 at idx 3 and returns "[15.0~10.0)". For
      // diff 0.025 it matches at idx 1 and returns "(∞~20.0)". For diff -0.03 nothing matches,
      // giving "(-∞~-20)".
      val section_list = Seq(Double.MaxValue, 20.0, 15.0, 10.0, 5.0, -5.0, -10.0, -15.0, -20.0)
      val sections = section_list.map(_ * 0.001)
      sections
        .zipWithIndex
        .collectFirst {
          // The list is scanned in descending order, so the first threshold not above voltage
          // picks the bucket, and the label joins the previous bound with this one.
          case (v, idx) if voltage >= v =>
            if (idx == 1) {
              s"(∞~${section_list(idx)})"
            } else {
              s"[${section_list(idx - 1)}~${section_list(idx)})"
            }
        }.getOrElse("(-∞~-20)")
    }

    val context = Spark.sqlContext
    import context.implicits._

    val csv = context.read
      .option("header", "true")
      .option("encoding", "gb2312")
      .option("inferSchema", "true")
      .csv("D:\\数据\\toHW数据\\toHW_by_vehicle2")
      .filter(abs($"总电流_翻译值") > threshold)
    // Rows between the two cut-off dates, or with an unparseable date, get a null date_type and
    // are dropped. vehicleDT, such as "A2|before1027", then serves as the grouping key.
    val all_df = csv
      .filter($"vehicle" === "A2" || $"vehicle" === "A4" || $"vehicle" === "A5" || $"vehicle" === "A7" || $"vehicle" === "A8" || $"vehicle" === "A10")
      .withColumn(
        "date_type",
        when(
          to_date($"报文时间", "yyyy-MM-dd") < lit("2019-10-27"),
          lit("before1027")
        ).when(
          to_date($"报文时间", "yyyy-MM-dd") > lit("2019-10-30"),
          lit("after1030")
        ).otherwise(lit(null))
      )
      .filter($"date_type".isNotNull)
      .withColumn("vehicleDT", concat_ws("|", $"vehicle", $"date_type"))
      .drop("vehicle", "date_type")

    // Builds one output column per probe, named "1" to "92". Each holds "key_rangeLabel", so the
    // frequency counts below stay separate per vehicle key.
    val diff_ls_columns =
      (0 until 92).map(idx => {
        // v_avg is added in sstats_per_probe before this column is selected. A null cell makes the
        // 92-term sum null, so the diff and its label are null too.
        val diff = col(s"v_${idx + 1}") - $"v_avg"
        val ls_col = udf(voltage_ls _).apply(diff)
        // concat_ws skips null parts, so a null label leaves only the key. After the later split
        // on "_" its range is null, and the isNotNull filter removes it.
        concat_ws("_", $"vehicleDT", ls_col).as(s"${idx + 1}")
      })

    // Record counts per key are collected to the driver, where the percentage UDF looks them up.
    // Every key here comes from all_df, so the lookup finds it.
    val cntMap: Map[String, Long] = all_df.groupBy("vehicleDT").count().collect()
      .map(r => {
        r.getString(0) -> r.getLong(1)
      }).toMap

    val sstats_per_probe = all_df
      .withColumn("v_avg", (0 until 92).map(idx => col(s"v_${idx + 1}")).reduce(_ + _) / 92)
      .select(diff_ls_columns: _*)
      .freqItemsMy((0 until 92).map(idx => s"${idx + 1}"))
    // The code below expects one row per probe: "name" holds the probe number and "freq" holds
    // "label:count" pairs joined by "/". Each pair is exploded into its own row.
    val stat_per_probe = sstats_per_probe.select($"name", explode(udf((s: String) => {
      s.split("/").map(x => {
        // The destructuring fails on any pair without exactly one ":".
        val Array(k, v) = x.split(":")
        k -> v
      }).toMap
    }).apply($"freq")).as(Seq("range", "count"))).withColumn("tmp", split($"range", "_"))
      .select($"name".as("probe"), $"tmp".getItem(0).as("vehicleDT"), $"tmp".getItem(1).as("range"), $"count")
      .filter($"range".isNotNull)
      .cache()

    // Sorts range labels by their first bound. "[15.0~10.0)" gives 15.0, "(∞~20.0)" gives
    // Float.MaxValue and "(-∞~-20)" gives Float.MinValue, so buckets ascend from the open-ended
    // negative one.
    val r_sort = udf((range: String) => {
      val s = StringUtils.strip(range, "[]()").split("~")(0)
      if (s == "-∞") {
        Float.MinValue
      } else if (s == "∞") {
        Float.MaxValue
      } else {
        s.toFloat
      }
    }).apply($"range")
    // 每探针 各电压区间 统计
    stat_per_probe
      .sort($"vehicleDT", $"probe".cast(IntegerType), r_sort)
      .saveCsvTo(s"D:\\数据\\toHW数据\\explore1012_V5\\${threshold}_每探针压差统计")

    // 各车 各电压区间 占比
    stat_per_probe
      .groupBy("vehicleDT", "range")
      .agg(sum("count").as("count"))
      .withColumn("vehicle_record", udf((v: String) => cntMap(v)).apply($"vehicleDT"))
      .withColumn("percent", $"count" / $"vehicle_record" / 92)
      .sort($"vehicleDT", r_sort)
      .saveCsvTo(s"D:\\数据\\toHW数据\\explore1012_V5\\${threshold}_各压差区间压差数据占比")
  }

  /**
   * Same as voltage2457810, but with no current filter and only vehicles A2, A7 and A8.
   */
  def voltage(): Unit = {
    // 电压
    def voltage_ls(voltage: Double): String = {

      val section_list = Seq(Double.MaxValue, 20.0, 15.0, 10.0, 5.0, -5.0, -10.0, -15.0, -20.0)
      val sections = section_list.map(_ * 0.001)
      sections
        .zipWithIndex
        .collectFirst {
          case (v, idx) if voltage >= v =>
            if (idx == 1) {
              s"(∞~${section_list(idx)})"
            } else {
              s"[${section_list(idx - 1)}~${section_list(idx)})"
            }
        }.getOrElse("(-∞~-20)")
    }

    val context = Spark.sqlContext
    import context.implicits._

    val csv = context.read
      .option("header", "true")
      .option("encoding", "gb2312")
      .option("inferSchema", "true")
      .csv("D:\\数据\\toHW数据\\toHW_by_vehicle2")
    val all_df = csv
      .filter($"vehicle" === "A2" || $"vehicle" === "A7" || $"vehicle" === "A8")
      .withColumn(
        "date_type",
        when(
          to_date($"报文时间", "yyyy-MM-dd") < lit("2019-10-27"),
          lit("before1027")
        ).when(
          to_date($"报文时间", "yyyy-MM-dd") > lit("2019-10-30"),
          lit("after1030")
        ).otherwise(lit(null))
      )
      .filter($"date_type".isNotNull)
      .withColumn("vehicleDT", concat_ws("|", $"vehicle", $"date_type"))
      .drop("vehicle", "date_type")

    val diff_ls_columns =
      (0 until 92).map(idx => {
        val diff = col(s"v_${idx + 1}") - $"v_avg"
        val ls_col = udf(voltage_ls _).apply(diff)
        concat_ws("_", $"vehicleDT", ls_col).as(s"${idx + 1}")
      })

    val cntMap: Map[String, Long] = all_df.groupBy("vehicleDT").count().collect()
      .map(r => {
        r.getString(0) -> r.getLong(1)
      }).toMap

    val sstats_per_probe = all_df
      .withColumn("v_avg", (0 until 92).map(idx => col(s"v_${idx + 1}")).reduce(_ + _) / 92)
      .select(diff_ls_columns: _*)
      .freqItemsMy((0 until 92).map(idx => s"${idx + 1}"))
    val stat_per_probe = sstats_per_probe.select($"name", explode(udf((s: String) => {
      s.split("/").map(x => {
        val Array(k, v) = x.split(":")
        k -> v
      }).toMap
    }).apply($"freq")).as(Seq("range", "count"))).withColumn("tmp", split($"range", "_"))
      .select($"name".as("probe"), $"tmp".getItem(0).as("vehicleDT"), $"tmp".getItem(1).as("range"), $"count")
      .filter($"range".isNotNull)
      .cache()

    val r_sort = udf((range: String) => {
      val s = StringUtils.strip(range, "[]()").split("~")(0)
      if (s == "-∞") {
        Float.MinValue
      } else if (s == "∞") {
        Float.MaxValue
      } else {
        s.toFloat
      }
    }).apply($"range")
    // 每探针 各电压区间 统计
    stat_per_probe
      .sort($"vehicleDT", $"probe".cast(IntegerType), r_sort)
      .saveCsvTo("D:\\数据\\toHW数据\\explore1012_V2\\A2A7A8每探针压差统计")

    // 各车 各电压区间 占比
    stat_per_probe
      .groupBy("vehicleDT", "range")
      .agg(sum("count").as("count"))
      .withColumn("vehicle_record", udf((v: String) => cntMap(v)).apply($"vehicleDT"))
      .withColumn("percent", $"count" / $"vehicle_record" / 92)
      .sort($"vehicleDT", r_sort)
      .saveCsvTo("D:\\数据\\toHW数据\\explore1012_V2\\A2A7A8各压差区间压差数据占比")
  }

  /**
   * Covers every vehicle with a fixed current cut of 50. The key is the bare vehicle name, with no
   * date split.
   */
  def voltageAll(): Unit = {
    // 电压
    def voltage_ls(voltage: Double): String = {

      val section_list = Seq(Double.MaxValue, 20.0, 15.0, 10.0, 5.0, -5.0, -10.0, -15.0, -20.0)
      val sections = section_list.map(_ * 0.001)
      sections
        .zipWithIndex
        .collectFirst {
          case (v, idx) if voltage >= v =>
            if (idx == 1) {
              s"(∞~${section_list(idx)})"
            } else {
              s"[${section_list(idx - 1)}~${section_list(idx)})"
            }
        }.getOrElse("(-∞~-20)")
    }

    val context = Spark.sqlContext
    import context.implicits._

    val all_df = context.read
      .option("header", "true")
      .option("encoding", "gb2312")
      .option("inferSchema", "true")
      .csv("D:\\数据\\toHW数据\\toHW_by_vehicle2").filter(abs($"总电流_翻译值") > 50)

    val diff_ls_columns =
      (0 until 92).map(idx => {
        val diff = col(s"v_${idx + 1}") - $"v_avg"
        val ls_col = udf(voltage_ls _).apply(diff)
        // Only the vehicle name prefixes each label here, so counts and shares are grouped per
        // vehicle.
        concat_ws("_", $"vehicle", ls_col).as(s"${idx + 1}")
      })

    val cntMap: Map[String, Long] = all_df.groupBy("vehicle").count().collect()
      .map(r => {
        r.getString(0) -> r.getLong(1)
      }).toMap

    val sstats_per_probe = all_df
      .withColumn("v_avg", (0 until 92).map(idx => col(s"v_${idx + 1}")).reduce(_ + _) / 92)
      .select(diff_ls_columns: _*)
      .freqItemsMy((0 until 92).map(idx => s"${idx + 1}"))
    val stat_per_probe = sstats_per_probe.select($"name", explode(udf((s: String) => {
      s.split("/").map(x => {
        val Array(k, v) = x.split(":")
        k -> v
      }).toMap
    }).apply($"freq")).as(Seq("range", "count"))).withColumn("tmp", split($"range", "_"))
      .select($"name".as("probe"), $"tmp".getItem(0).as("vehicle"), $"tmp".getItem(1).as("range"), $"count")
      .filter($"range".isNotNull)
      .cache()

    val r_sort = udf((range: String) => {
      val s = StringUtils.strip(range, "[]()").split("~")(0)
      if (s == "-∞") {
        Float.MinValue
      } else if (s == "∞") {
        Float.MaxValue
      } else {
        s.toFloat
      }
    }).apply($"range")
    // 每探针 各电压区间 统计
    stat_per_probe.sort($"vehicle", $"probe".cast(IntegerType), r_sort).saveCsvTo("D:\\数据\\toHW数据\\explore1012_V3\\gt50\\每车每探针压差统计")

    // 各车 各电压区间 占比
    stat_per_probe
      .groupBy("vehicle", "range")
      .agg(sum("count").as("count"))
      .withColumn("vehicle_record", udf((v: String) => cntMap(v)).apply($"vehicle"))
      .withColumn("percent", $"count" / $"vehicle_record" / 92).sort($"vehicle", r_sort).saveCsvTo("D:\\数据\\toHW数据\\explore1012_V3\\gt50\\各压差区间压差数据占比")
  }

  /**
   * Writes the A5 rows in which at least one of the 32 probes reads 5 or more above the row's
   * probe average.
   */
  def temp(): Unit ={
    def temperature_ls(t: Double): String = {
      // The Int and Double literals widen to Double, so labels print as "5.0" and "3.5". For t = 4
      // the scan matches 3.5 at idx 2 and returns "[5.0~3.5)".
      val sections = Seq(Double.MaxValue, 5, 3.5, 2, 0.5, -0.5, -2, -3.5, -5)
      sections
        .zipWithIndex
        .collectFirst {
          case (v, idx) if t >= v =>
            if (idx == 1) {
              s"(∞~${sections(idx)})"
            } else {
              s"[${sections(idx - 1)}~${sections(idx)})"
            }
        }.getOrElse("(-∞~-5.0)")
    }

    val context = Spark.sqlContext
    import context.implicits._

    val all_df = context.read
      .option("header", "true")
      .option("encoding", "gb2312")
      .option("inferSchema", "true")
      .csv("D:\\数据\\toHW数据\\toHW_by_vehicle2")

    val diff_ls_columns =
      (0 until 32).map(idx => {
        val diff = col(s"t_${idx + 1}") - $"t_avg"
        val ls_col = udf(temperature_ls _).apply(diff)
        concat_ws("_", $"vehicle", ls_col).as(s"${idx + 1}")
      })

    val cntMap: Map[String, Long] = all_df.groupBy("vehicle").count().collect()
      .map(r => {
        r.getString(0) -> r.getLong(1)
      }).toMap

    // t_avg must be added before the filter, since each probe's diff reads it.
    all_df
      .withColumn("t_avg", (0 until 32).map(idx => col(s"t_${idx + 1}")).reduce(_ + _) / 32)
      .filter($"vehicle" === "A5")
      .filter(
        (0 until 32).map(idx => {
          val diff = col(s"t_${idx + 1}") - $"t_avg"
          // "(∞~5.0)" is the label for a diff of at least 5. The per-probe tests are OR-ed, so any
          // one probe qualifies the row.
          udf((d: Double) => temperature_ls(d) == "(∞~5.0)").apply(diff)
        }).reduce(_ || _)
      ).saveCsvTo("D:\\数据\\toHW数据\\explore1012_V5\\A5_temperature_gt5")

  }

  /**
   * Joins each vehicle's minimum and maximum pack voltage back onto its rows, keeping rows at
   * either extreme. Ties keep several rows per vehicle.
   */
  private def test3: Unit = {
    val context = Spark.sqlContext
    import context.implicits._

    val all_df = context.read
      .option("header", "true")
      .option("encoding", "gb2312")
      .option("inferSchema", "true")
      .csv("D:\\数据\\toHW数据\\toHW_by_vehicle2")
    val s = all_df.groupBy("vehicle").agg(
      min("可充电储能装置电压(V)_翻译值").as("min"),
      max("可充电储能装置电压(V)_翻译值").as("max")
    )
    all_df
      .join(s, "vehicle")
      .filter($"可充电储能装置电压(V)_翻译值" === $"min" || $"可充电储能装置电压(V)_翻译值" === $"max")
      .saveCsvTo("D:\\数据\\toHW数据\\explore0929\\可充电储能装置电压_极值")
  }

  /**
   * Reads the converted CSVs; the vehicle name is the file column's text before the first "-".
   */
  private def test2: Unit ={
    val context = Spark.sqlContext
    import context.implicits._

    context.read.option("header", "true")
      .csv("D:\\数据\\toHW数据\\toHWCSV\\*\\*.csv")
      .withColumn("vehicle", split($"file", "\\-").getItem(0).as("vehicle"))
      .drop("file")
      .withColumns((0 until 92).map(idx =>
        split($"单体电池电压(V)_翻译值", "\\|").getItem(idx).as(s"v_${idx + 1}")
      ))
      .drop("单体电池电压(V)_翻译值")
      .withColumns((0 until 32).map(idx =>
        split($"各温度探针检测到的温度值(°C)_翻译值", "\\|").getItem(idx).as(s"t_${idx + 1}")
      ))
      .drop("各温度探针检测到的温度值(°C)_翻译值")
      .repartition(1)
      .write.partitionBy("vehicle")
      .option("header", "true")
      .option("encoding", "gb2312")
      .csv("D:\\数据\\toHW数据\\toHW_by_vehicle2")

  }

  /**
   * ff lists the base field names. In the spreadsheets each field has a raw column and a
   * translated column, which f1 names with the suffixes _数据值 and _翻译值.
   */
  private def test1: Boolean = {
    val ff = List(
      "车辆状态", "充电状态", "运行模式", "车速", "累计里程", "总电压", "总电流", "SOC",
      "DC-DC状态", "档位", "绝缘电阻", "加速踏板行程值", "制动踏板行程值", "驱动电机序号",
      "驱动电机状态", "驱动电机控制器温度", "驱动电机转速", "驱动电机转矩", "驱动电机温度",
      "电机控制器输入电压", "电机控制器直流母线电流", "发动机状态", "曲轴转速", "燃料消耗率",
      "最高电压电池子系统号", "最高电压电池单体代号", "电池单体电压最高值", "最低电压电池子系统号",
      "最低电压电池单体代号", "电池单体电压最低值", "最高温度子系统号", "最高温度探针序号",
      "最高温度值", "最低温度子系统号", "最低温度探针序号", "最低温度值", "子系统号",
      "可充电储能装置电压(V)", "可充电储能装置电流(A)", "单体电池总数(个)",
      "本帧起始电池序号", "本帧单体电池总数(个)", "单体电池电压(V)", "z1",
      "温度探针个数", "各温度探针检测到的温度值(°C)", "登入/登出时间", "流水号", "ICCID",
      "可充电储能子系统数", "可充电储能系统编码长度", "可充电储能系统编码")
    // The header-less sheets hold three time and type columns, then the field pairs, then one
    // trailing column. toDF needs that exact count of names.
    val f1 = ff.flatMap(n => List(s"${n}_数据值", s"${n}_翻译值"))
    val context = Spark.sqlContext
    import context.implicits._
    // 去掉单位后缀，保留数值
    val process = udf((s: String) => {
      // Option keeps null cells null. Whitespace runs are collapsed first so each unit pattern,
      // which starts with one space, still matches.
      Option(s).map(_
        .replaceAll("\\s+", " ")
        .replaceAll(" km\\/h", "")
        .replaceAll(" km", "")
        .replaceAll(" V", "")
        .replaceAll(" A", "")
        .replaceAll(" %", "")
        .replaceAll(" kΩ", "")
        .replaceAll(" ℃", "")
        .replaceAll(" r\\/min", "")
        .replaceAll(" Nm", "")
        .trim
      )
    })

    // Converts every workbook in one directory and unions them into 20 CSV part files. The
    // directory must exist and hold at least one accepted file, or listFiles or reduce fails.
    def csvSave(dir: String): Unit = {
      new java.io.File(s"D:\\数据\\toHW数据\\toHW数据\\$dir")
        .listFiles()
        .map(_.getAbsolutePath).filter(!_.contains("~")).map(file => {
        // The name after the last backslash is stored in the file column, which test2 later splits
        // for the vehicle name.
        val fileName = file.split("\\\\").last
        Spark.session.sqlContext.read
          .format("com.crealytics.spark.excel")
          .option("header", "false")
          .option("inferSchema", "false")
          .option("maxRowsInMemory", 20L)
          .load(file)
          .toDF(List("平台收到报文时间", "报文时间", "报文类型") ++ f1 ++ List("c1"): _*)
          .select((List("平台收到报文时间", "报文时间", "报文类型") ++ ff.map(f => s"${f}_翻译值")).map(f => process(col(f)).as(f)): _*)
          .withColumn("file", lit(fileName))
          .filter(length($"平台收到报文时间") === "2019-11-02 09:40:48".length)
      }).reduce(_ union _)
        .repartition(20).write.option("header", "true")
        .csv(s"D:\\数据\\toHW数据\\toHWCSV\\${dir}_data")

    }

    csvSave("A5")
    // Prints the first 20 converted rows of one workbook, untruncated, for inspection.
    Spark.session.sqlContext.read
      .format("com.crealytics.spark.excel")
      .option("header", "false")
      .option("inferSchema", "false")
      .option("maxRowsInMemory", 20L)
      .load("D:\\数据\\toHW数据\\toHW数据\\A4\\A4-4.xlsx")
      .toDF(List("平台收到报文时间", "报文时间", "报文类型") ++ f1 ++ List("c1"): _*)
      .select((List("平台收到报文时间", "报文时间", "报文类型") ++ ff.map(f => s"${f}_翻译值")).map(f => process(col(f)).as(f)): _*)
      .filter(length($"平台收到报文时间") === "2019-11-02 09:40:48".length)
      .show(20, false)
    false
  }

}
