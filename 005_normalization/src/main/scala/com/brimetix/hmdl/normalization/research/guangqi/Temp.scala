/*
 * Keeps parked-charging frames whose battery current exceeds 100 A in magnitude, bins each of 32
 * probe temperatures by its deviation from the frame mean, and mines the vehicle-tagged bins with
 * freqItemsMy. Its name/freq output becomes per-vehicle, per-probe bin counts, written sorted,
 * then summed per vehicle and bin into shares of that vehicle's frames.
 */
package com.brimetix.hmdl.normalization.research.guangqi

import com.brimetix.hmdl.normalization.research.Spark.sqlContext
import org.apache.commons.lang3.StringUtils
import org.apache.spark.sql.functions
import org.apache.spark.sql.functions.{col, concat_ws, udf, _}
import org.apache.spark.sql.types.IntegerType
import com.brimetix.hmdl.normalization.utils.Transform._
object Temp {
  def StopCharge():Unit = {
    val context = sqlContext
    import context.implicits._
    val all_df = context.read.option("header", "true").option("encoding", "gb2312").option("inferSchema", "true")
      .csv("D:\\数据\\toHW数据\\toHW_by_vehicle2")
      .filter($"车辆状态_翻译值" === "熄火" && $"充电状态_翻译值" === "停车充电")
      .filter(abs($"可充电储能装置电流(A)_翻译值") > 100)
    // 先获取每一帧的各个探针温度与平均值的差值的thermal_ls，然后作为item进行频繁项挖掘
    def temperature_ls(t: Double) = {
      // Bins run downward and t lands in the first one whose lower bound it reaches: t=1 matches
      // 0.5 and gives "[2.0~0.5)", t=6 gives "(∞~5.0)", below -5 the default.
      val sections = Seq(Double.MaxValue,5, 3.5, 2, 0.5, -0.5, -2, -3.5, -5)
      sections.zipWithIndex.collectFirst({
        case (section, index) if t >= section => {
          if(index == 1)
            s"(∞~${sections(index)})"
          else
            s"[${sections(index - 1)}~${sections(index)})"
        }
      }).getOrElse("(-∞~-5.0)")
    }

    val diff_ls_columns = Range(0, 32).map(idx => {
      val diff = col(s"t_${idx + 1}") - $"t_avg"
      val ls = udf(temperature_ls _).apply(diff)
      concat_ws("_", $"vehicle", ls).as(s"${idx + 1}")
    })
    // Frame counts per vehicle, after the filters, are the share denominator.
    val cntMap =  all_df.groupBy("vehicle").count().collect().map(r => (r.getString(0),r.getLong(1))).toMap
    val dataset = all_df.withColumn("t_avg", Range(0, 32).map(idx => col(s"t_${idx + 1}")).reduce(_ + _) / 32)
      .select(diff_ls_columns: _*)
      .freqItemsMy(Range(0, 32).map(idx => s"${idx + 1}"))


    // freq is parsed as "key:count" pairs joined by "/"; a pair without exactly one colon throws a
    // MatchError.
    val stat_per_probe = dataset.select($"name", explode(udf((s: String) => s.split("/").map(_.split(":") match {
      case Array(k, v) => (k, v)
    }).toMap).apply($"freq")).as(Seq("range", "count"))).withColumn("tmp", functions.split($"range", "_")).select($"name".as("probe"), $"tmp".getItem(0).as("vehicle"), $"tmp".getItem(1).as("range"), $"count")
      .filter($"range".isNotNull)
      .cache()

    // Sorts by the label's first bound, so "[5.0~3.5)" sorts as 5.0 and "∞" as Float.MaxValue.
    val r_sort = udf((range: String) => {StringUtils.strip(range,"[]()").split("~")(0) match {
      case "-∞" =>Float.MinValue
      case "∞" => Float.MaxValue
      case l=>l.toFloat
    }}).apply($"range")

    // 每车每探针温度区间统计
    stat_per_probe.sort($"vehicle", $"probe".cast(IntegerType), r_sort).saveCsvTo("D:\\数据\\toHW数据\\explore1013_V1\\停车充电_100_每车每探针温差统计")
    // 每车各温度区间占比统计
    stat_per_probe.groupBy("vehicle","range").agg(sum("count").as("count"))
      .withColumn("vehicle_record",udf((v:String)=>cntMap(v)).apply($"vehicle"))
      .withColumn("percent",$"count" / $"vehicle_record" / 32)
      .sort($"vehicle", r_sort).saveCsvTo("D:\\数据\\toHW数据\\explore1013_V1\\停车充电_100_各温度区间温差数据占比")
  }

  def main(args: Array[String]): Unit = {
    StopCharge()
  }
}
