/*
 * Computes research statistics on the parquet dataset at file_path_jl and writes each result as
 * CSV under file_path_jl_research. Rows are picked by cell count: cheFilter matches the 车架号 column
 * against a fixed ID list, and categoryStat matches a count derived from the 电池 column.
 * dantiVoltage and dantiTemperatures split the bracketed, comma-separated 电池 string into per-cell
 * columns, and Spark's summary is then run over those columns. As written, main runs only the
 * temperature summary, for the 184- and 336-cell groups.
 */
package com.brimetix.hmdl.normalization.research
import com.brimetix.hmdl.normalization.utils.Transform._
import com.brimetix.hmdl.normalization.research.Constants.Path._
import com.brimetix.hmdl.normalization.research.Dictionary._
import com.brimetix.hmdl.normalization.research.Che._
import com.brimetix.hmdl.normalization.research.Constants._
import org.apache.commons.lang3.StringUtils
import org.apache.spark.sql.{Column, SQLContext}
import org.apache.spark.sql.functions._

import scala.util.Try
object Stat2 {

  def main(args: Array[String]): Unit = {
    implicit val origin: String = file_path_jl
    implicit val sqlContext: SQLContext = Spark.sqlContext
    import sqlContext.implicits._
    val jl = sqlContext.read.parquet(origin)

    //整车参数
    def num_stat(cnt: Int): Unit = {
      val numSummary = jl.filter(cheFilter(cnt)).select(numbers_jl.map(col):_*)
        .summary("min","mean", "max","count","stddev", "5%", "95%")
      numSummary.saveCsvTo(file_path_jl_research + s"/num_$cnt")
    }

    //单体电压
    def vol_stat(cnt: Int): Unit = {
      // Below 336 cells every voltage is summarized. Otherwise only indices cnt/2 until cnt are
      // kept, so 336 yields columns v_169 to v_336 in a file ending _part2.
      if(cnt<336) {
        val volSummary = jl.filter(cheFilter(cnt)).select(udf[Seq[Option[Double]], String](dantiVoltage).apply($"电池").as("vs"))
          .select(Range(0, cnt).map(idx => $"vs".getItem(idx).as(s"v_${idx + 1}")): _*)
          .summary("min", "mean", "max", "5%", "95%")
        volSummary.saveCsvTo(file_path_jl_research + s"/vol_$cnt")
      }
      else{
        val volSummaryPart2 = jl.filter(cheFilter(cnt)).select(udf[Seq[Option[Double]], String](dantiVoltage).apply($"电池").as("vs"))
          .select(Range(cnt/2, cnt).map(idx => $"vs".getItem(idx).as(s"v_${idx + 1}")): _*)
          .summary( "min", "mean", "max", "5%", "95%")
        volSummaryPart2.saveCsvTo(file_path_jl_research + s"/vol_${cnt}_part2")
      }
    }

    //单体温度
    def temperature_stat(cnt: Int): Unit = {
      // Maps cell count to temperature-sensor count. For example, 184 gives columns t_1 to t_32.
      // Any other key makes map(cnt) throw.
      val map = Map(164 -> 28, 184 -> 32, 336 -> 48)
      val temperatureSummary = jl.filter(cheFilter(cnt)).select(udf[Seq[Option[Int]], String](dantiTemperatures).apply($"电池").as("ts"))
        .select(Range(0, map(cnt)).map(idx => $"ts".getItem(idx).as(s"t_${idx + 1}")): _*)
        .summary("min", "mean", "max",  "5%", "95%")
      temperatureSummary.saveCsvTo(file_path_jl_research + s"/temperature_${cnt}")
    }

    //分类字段频繁项统计
    def categoryStat(cnt: Int): Unit = {
      // Unlike the other stats, rows here are selected by a count computed from 电池 rather than by
      // the vehicle ID lists.
      val cntRows = jl.filter(udf[Option[Int], String](Zk.dantiCount()).apply($"电池") === cnt)
      val categoryFreq = cntRows.freqItemsMy(jl_categories, support)
        .select("name", "count", "freq")
      categoryFreq.saveCsvTo(file_path_jl_research + s"/category_$cnt")
    }

    List(184, 336).foreach(cnt => temperature_stat(cnt) )
  }

  def dantiVoltage(dc: String): Seq[Option[Double]] = {
    //[38,3725,0,3724,3951,3940,108,3655,3656,3655,3655,3654,3655,3654,3655,3654,3654,3655,3654,3655,3655,3655,3656,3655,3657,3656,3656,3655,3655,3657,3655,3656,3654,3656,3656,3657,3657,3655,3656,3659,3655,3656,3656,3684,3655,2,5,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0]
    // index 6 holds the number of cell voltages, which follow from index 7
    Try {
      // If the string is empty after stripping the brackets, the result is an empty sequence. Any
      // failure, such as too few fields or a non-numeric count, is caught and also gives an empty
      // sequence.
      val dc2 = StringUtils.strip(dc, "[]")
      if (StringUtils.isEmpty(dc2)) {
        Seq.empty[Option[Double]]
      }
      else {
        val isplits: Array[String] = dc2.split(",")
        val cnt = isplits(6).toInt
        // A field that does not parse becomes None. If the string holds fewer than cnt values
        // after index 6, slice returns what is there.
        isplits.slice(7, 7 + cnt).map(s => Try(Option.apply(s.toDouble)).getOrElse(None)).toSeq
      }
    } getOrElse(Seq.empty[Option[Double]])
  }

  // temperatures start one field after the cell voltages; 0 counts as missing
  def dantiTemperatures(dc: String): Seq[Option[Int]] = {
    Try {
      val dc2 = StringUtils.strip(dc, "[]")
      if (StringUtils.isEmpty(dc2)) {
        Seq.empty[Option[Int]]
      }
      else {
        val isplits: Array[String] = dc2.split(",")
        val cnt = isplits(6).toInt
        // For example, with cnt = 3 the voltages sit at indices 7 to 9, index 10 is skipped, and
        // temperatures are read from index 11 to the end.
        val tempstart = 7 + cnt + 1
        isplits.slice(tempstart, isplits.length).map(s => Try(if (s.toInt == 0) None else Option.apply(s.toInt)).getOrElse(None)).toSeq
      }
    } getOrElse(Seq.empty[Option[Int]])
  }

  def cheFilter(cnt: Int): Column = {
    //按单体数量筛选车架号
    val ids = cnt match {
      case 164 => che164
      case 184 => che184
      case 336 => che336
    }
    // A row matches if 车架号 contains any listed ID as a substring. An empty list would make reduce
    // throw.
    ids.map(id => col("车架号").contains(id)).reduce(_ || _)
  }
}
