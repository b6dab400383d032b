/*
 * Computes exploratory statistics over parquet data using Spark and writes them to CSV or prints
 * them. The shared frame `jiangling` is loaded once when the object is first used, and `dianji`,
 * `dianchi`, `dateTime`, `numberStat` and `categoryStat` all reuse it. The T-methods and `main`
 * instead re-read a fixed parquet path, then split the bracketed `电池` string into a count, a
 * voltage list and a temperature list. They filter rows by that count and either tally rows per
 * current bucket or dump selected columns to one CSV file.
 */
package com.brimetix.hmdl.normalization.research

import com.brimetix.hmdl.normalization.research.fields.Field
import com.brimetix.hmdl.normalization.utils.Transform.dataFrame
import org.apache.spark.sql.functions
import org.apache.spark.sql.types.{DataTypes, IntegerType}

object Stat {

  /**
   * Importing `context.implicits` below is what makes the `$"col"` syntax used throughout this
   * object compile.
   */
  val context = Spark.sqlContext

  import context.implicits._

  /**
   * Which path is read depends on `Spark.debug`, and the choice is fixed for the life of the
   * object.
   */
  val jiangling = context.read.parquet(
    if (Spark.debug) "D:\\explore\\200" else Constants.Path.file_path_jl
  )

  /**
   * 返回单调性发生变化的拐点下标
   */
  def tb(numbers: Seq[Double]): Seq[Int] = {
    // Only interior indices are tested, because each one needs both neighbours. Input shorter than
    // three elements therefore yields an empty result.
    numbers.zipWithIndex.flatMap {
      case (_, idx) if idx <= 0 || idx >= numbers.length - 1 => None
      case (_, idx) =>
        // A negative product means the slope changes sign. For Seq(1, 3, 2), index 1 gives
        // (3-1)*(2-3) = -2, so index 1 is returned. A flat step makes the product zero, so it is
        // never counted.
        val mul: Double = (numbers(idx) - numbers(idx - 1)) * (numbers(idx + 1) - numbers(idx))
        println(s"$idx $mul")
        if (idx > 0 && mul < 0.0 && math.abs(mul) > 0.00001) {
          Some(idx)
        } else None
    }
  }


  def T164(): Unit = {
    // Rows here are kept where current exceeds 250 and the cell count is 184.
    val dataset = Spark.sqlContext.read.parquet("/brimetix_warehouse/dw_v2/jl_parquet").filter($"总电流_A" > 250)
    import org.apache.spark.sql.functions.udf

    dataset.withColumn(
      "check",
      udf { str: String =>
        // Take "[a,b,c,d,e,f,2,3.1,3.2,x,25,26]" as an example. Index 6 holds the count (2), so
        // indices 7 to 8 become "3.1-3.2". The element at 7+cnt ("x") is skipped, and indices 10
        // onward become "25-26". If a string has fewer than 7 fields, or index 6 is not an
        // integer, an exception is thrown and the Spark task fails.
        val values = str.stripPrefix("[").stripSuffix("]").split(",")
        val cnt = values(6).toInt
        val voltages = values.slice(7, 7 + cnt).mkString("-")
        val temperatures = values.slice(7 + cnt + 1, values.length).mkString("-")
        Option((cnt, voltages, temperatures))
      }.apply($"电池")
    ).filter($"check._1" === 184)
      .groupBy((($"总电流_A" / 10).cast(IntegerType) * 10).as("总电流"), $"check._1".as("cnt"))
      .count().sort($"count".desc).show(200, false)
  }

  def T164_3(): Unit = {
    // This method uses the same parsing as `T164`, but keeps discharge rows below -100 with 164
    // cells.
    val dataset = Spark.sqlContext.read.parquet("/brimetix_warehouse/dw_v2/jl_parquet").filter($"总电流_A" < -100)
    import org.apache.spark.sql.functions.udf

    dataset.withColumn(
      "check",
      udf { str: String =>
        val values = str.stripPrefix("[").stripSuffix("]").split(",")
        val cnt = values(6).toInt
        val voltages = values.slice(7, 7 + cnt).mkString("-")
        val temperatures = values.slice(7 + cnt + 1, values.length).mkString("-")
        Option((cnt, voltages, temperatures))
      }.apply($"电池")
    ).filter($"check._1" === 164)
      .groupBy((($"总电流_A" / 10).cast(IntegerType) * 10).as("总电流"), $"check._1".as("cnt"))
      .count().sort($"count".desc).show(200, false)
  }

  def T164_2(): Unit = {
    // Rows below -140 with 164 cells are kept. Because of `repartition(1)`, the CSV output is
    // written as a single part file.
    val dataset = Spark.sqlContext.read.parquet("/brimetix_warehouse/dw_v2/jl_parquet").filter($"总电流_A" < -140)
    import org.apache.spark.sql.functions.udf

    dataset.withColumn(
      "check",
      udf { str: String =>
        val values = str.stripPrefix("[").stripSuffix("]").split(",")
        val cnt = values(6).toInt
        val voltages = values.slice(7, 7 + cnt).mkString("-")
        val temperatures = values.slice(7 + cnt + 1, values.length).mkString("-")
        Option((cnt, voltages, temperatures))
      }.apply($"电池")
    ).filter($"check._1" === 164)
      .select($"车架号", $"总电流_A", $"check._2".as("voltages"), $"check._3".as("temperatures"))
      .repartition(1)
      .write
      .csv("/brimetix_warehouse/dw_v2/research/cls_cjh164_lt140")
  }

  def T184(): Unit = {
    val dataset = Spark.sqlContext.read.parquet("/brimetix_warehouse/dw_v2/jl_parquet").filter($"总电流_A" < -100)
    import org.apache.spark.sql.functions.udf

    dataset.withColumn(
      "check",
      udf { str: String =>
        val values = str.stripPrefix("[").stripSuffix("]").split(",")
        val cnt = values(6).toInt
        val voltages = values.slice(7, 7 + cnt).mkString("-")
        val temperatures = values.slice(7 + cnt + 1, values.length).mkString("-")
        Option((cnt, voltages, temperatures))
      }.apply($"电池")
    ).filter($"check._1" === 184)
      .groupBy((($"总电流_A" / 10).cast(IntegerType) * 10).as("总电流"), $"check._1".as("cnt"))
      .count().sort($"count".desc).show(200, false)
  }

  def T184_2(): Unit = {
    // Rows below -160 with 184 cells are kept and written as a single CSV part file.
    val dataset = Spark.sqlContext.read.parquet("/brimetix_warehouse/dw_v2/jl_parquet").filter($"总电流_A" < -160)
    import org.apache.spark.sql.functions.udf

    dataset.withColumn(
      "check",
      udf { str: String =>
        val values = str.stripPrefix("[").stripSuffix("]").split(",")
        val cnt = values(6).toInt
        val voltages = values.slice(7, 7 + cnt).mkString("-")
        val temperatures = values.slice(7 + cnt + 1, values.length).mkString("-")
        Option((cnt, voltages, temperatures))
      }.apply($"电池")
    ).filter($"check._1" === 184)
      .select($"车架号", $"总电流_A", $"check._2".as("voltages"), $"check._3".as("temperatures"))
      .repartition(1)
      .write
      .csv("/brimetix_warehouse/dw_v2/research/cls_cjh184_lt160")
  }

  def main(args: Array[String]): Unit = {
    // Rows at or below -200 with 336 cells are kept and exported as a single CSV part file.
    val dataset = Spark.sqlContext.read.parquet("/brimetix_warehouse/dw_v2/jl_parquet").filter($"总电流_A" <= -200)
    import org.apache.spark.sql.functions.udf

    dataset.withColumn(
      "check",
      udf { str: String =>
        val values = str.stripPrefix("[").stripSuffix("]").split(",")
        val cnt = values(6).toInt
        val voltages = values.slice(7, 7 + cnt).mkString("-")
        val temperatures = values.slice(7 + cnt + 1, values.length).mkString("-")
        Option((cnt, voltages, temperatures))
      }.apply($"电池")
    ).filter($"check._1" === 336)
      .select($"车架号", $"总电流_A", $"check._2".as("voltages"), $"check._3".as("temperatures"))
      .repartition(1)
      .write
      .csv("/brimetix_warehouse/dw_v2/research/cls_cjh336_200_2")
  }

  def dianji(): Unit = {
    // 电机 电机[0..8]提取
    val motorSummary = jiangling.withColumn("电机", functions.trim($"电机", "[]"))
      .withColumn("电机", functions.split($"电机", ","))
      .select(Range(0, 9).map(i => $"电机".getItem(i).as(s"电机_${i}")): _*)
      .summary(
        "count", "mean", "stddev", "min", "max",
        "5%", "25%", "50%", "75%", "95%"
      )

    motorSummary.saveCsvTo(Constants.Path.file_path_result_dianji)
  }

  /**
   * Because rows are filtered to arrays of exactly `cnt` elements, every `getItem` index is
   * present. Each result is written to a path that ends with `cnt`.
   */
  def dianchi(cnt: Int): Unit = {
    // 电池 单体数量为cnt
    val batterySummary = jiangling.withColumn("电池", functions.trim($"电池", "[]"))
      .withColumn("电池", functions.split($"电池", ","))
      .withColumn("电池_len", functions.size($"电池"))
      .filter($"电池_len" === cnt)
      .select(Range(0, cnt).map(i => $"电池".getItem(i).cast(DataTypes.DoubleType).as(s"电池_${i}")): _*)
      .summary(
        "count", "mean", "stddev", "min", "max",
        "5%", "25%", "50%", "75%", "95%"
      )

    batterySummary.saveCsvTo(Constants.Path.file_path_result_dianchi + cnt)
  }

  /**
   * A row is kept if any of the three time columns is present, and the absent ones yield nulls.
   * `下线时间` and `上线时间` are divided by 1000 before `from_unixtime`, while `上报时间` is formatted as is.
   * `dayofweek` numbers the days 1 for Sunday through 7 for Saturday.
   */
  def dateTime(): Unit = {
    // 时间属性拆解 from_unixtime 月/周几/小时
    val frameDate = jiangling.filter(
      $"下线时间".isNotNull || $"上报时间".isNotNull || $"上线时间".isNotNull
    ).select(
      functions.from_unixtime(($"下线时间" / 1000).cast(DataTypes.LongType)).as("下线_datetime"),
      functions.from_unixtime(($"上线时间" / 1000).cast(DataTypes.LongType)).as("上线_datetime"),
      $"上报时间".as("上报_datetime")
    ).select(
      functions.date_format($"下线_datetime", "MM").as("下线_月"),
      functions.dayofweek($"下线_datetime").as("下线_周几"),
      functions.date_format($"下线_datetime", "HH").as("下线_小时"),
      functions.date_format($"上线_datetime", "MM").as("上线_月"),
      functions.dayofweek($"上线_datetime").as("上线_周几"),
      functions.date_format($"上线_datetime", "HH").as("上线_小时"),
      functions.date_format($"上报_datetime", "MM").as("上报_月"),
      functions.dayofweek($"上报_datetime").as("上报_周几"),
      functions.date_format($"上报_datetime", "HH").as("上报_小时")
    )

    // This builds the nine names `下线_月` through `上报_小时` in the same order as the aliases selected
    // above.
    val dateCols = Seq("下线", "上线", "上报").flatMap(a => Seq("月", "周几", "小时").map(b => s"${a}_${b}"))
    val freq = frameDate.freqItemsMy(
      dateCols, Constants.support
    )
    freq.saveCsvTo("/brimetix_warehouse/dw_v2/research/date")
  }

  private def numberStat(): Unit = {
    // `summary` is run over the columns listed in `Field.numbers`, and the percentile statistics
    // are included in the output.
    val numberSummary = jiangling
      .select(Field.numbers.map(functions.col): _*)
      .summary(
        "count", "mean", "stddev", "min", "max",
        "5%", "25%", "50%", "75%", "95%"
      )
    numberSummary.saveCsvTo(Constants.Path.file_path_result_number)
  }

  def categoryStat(): Unit = {
    // `freqItemsMy` is called on the categorical columns listed in `Field.categories`, using the
    // same support threshold as `dateTime`.
    val freq = jiangling.freqItemsMy(
      Field.categories, Constants.support
    )
    freq.saveCsvTo(Constants.Path.file_path_result_category)
  }

}
