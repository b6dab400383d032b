/*
 * Finds charging sessions in vehicle telemetry and totals the charge each one delivers, in
 * ampere-hours. It reads CSV records, keeps those where the vehicle is switched off and charging
 * while parked, and measures the gap to each vehicle's previous record. The driver splits every
 * vehicle's records into sections wherever that gap is not 10 seconds, then broadcasts the section
 * bounds to a UDF that labels each row. Per-section totals are written as CSV partitioned by
 * vehicle.
 */
package com.brimetix.hmdl.normalization.research.guangqi

import java.text.SimpleDateFormat
import java.util.Date

import com.brimetix.hmdl.normalization.research.Spark
import com.brimetix.hmdl.normalization.utils.Transform.dataFrame
import org.apache.spark.sql.Row
import org.apache.spark.sql.expressions.Window
import org.apache.spark.sql.functions._

object AH {

  /**
   * Takes epoch milliseconds, so callers multiply seconds by 1000, and formats them in the JVM
   * default time zone.
   */
  def l2date(l:Long): String = {
    new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date(l))
  }

  def main(args: Array[String]): Unit = {
    val context = Spark.sqlContext
    import context.implicits._

    // all 32 temperature columns t_1..t_32 above 20
    val temperature_gt_20 = Range(0, 32).map(idx => col(s"t_${idx + 1}") > 20).reduce(_ && _)

    // The first record of each vehicle has no previous row, so its time_diff is null.
    var df = context.read
      .option("header","true")
      .option("encoding","gb2312")
      .option("inferSchema","true")
      .csv("D:\\数据\\toHW数据\\toHW_by_vehicle2")
      .filter($"车辆状态_翻译值"==="熄火" && $"充电状态_翻译值"==="停车充电")
      .withColumn("prev_报文时间",lag("报文时间",1).over(Window.partitionBy("vehicle").orderBy($"报文时间".asc)))
      .withColumn("time_diff",unix_timestamp($"报文时间")-unix_timestamp($"prev_报文时间"))

    // per vehicle: sections start where the gap to the previous record is not 10 seconds
    val sections = context.sparkSession.sparkContext
      .broadcast(df.groupBy("vehicle").agg(collect_list(struct(unix_timestamp($"报文时间"),$"time_diff")).as("list"))
      .withColumn("section",explode(udf((list:Seq[Row]) => {
        // A section starts at any record whose gap is null or not 10 seconds, so every vehicle's
        // first record starts one.
        val starts=list
          .filter(row => row.isNullAt(1) || row.getLong(1)!=10)
          .map(row => row.getLong(0))
        starts
          .zipWithIndex
          .map{case (start,idx) =>
            // Each section runs from its start up to the next start, and the last one is
            // open-ended; starts 100, 160, 400 give (100,160), (160,400) and (400,Long.MaxValue).
            if (idx==starts.length-1) (start,Long.MaxValue)
            else (start,starts(idx+1))}
      }).apply($"list")))
      .select($"vehicle",$"section._1".as("start"),$"section._2".as("end"))
      .collect()
      .map(r => (r.getString(0),PairValues(r.getLong(1),r.getLong(2))))
      .groupBy(_._1)
      .mapValues(_.map(_._2).toList))

    // Finds the half-open section holding the row's time in seconds and labels it by its two
    // formatted bounds.
    df = df.withColumn("section",udf((v:String,t:Long) => {sections.value(v).collectFirst{
      case PairValues(first,second) if t>=first && t<second =>
        s"${l2date(first * 1000)}-${l2date(second * 1000)}"
    }}).apply($"vehicle",unix_timestamp($"报文时间")))
      .withColumn("AH",when($"time_diff"===lit(10),$"可充电储能装置电流(A)_翻译值"*$"time_diff"/3600).otherwise(0))
      .withColumn("rank",row_number().over(Window.partitionBy("vehicle", "section").orderBy("报文时间")))
      .cache()

    val df2 = df.select("vehicle","section","rank","AH")

    df2.join(df2.select($"vehicle",$"section",$"rank".as("rank2")),Seq("vehicle","section"),"inner")
      .filter($"rank"<=$"rank2")
      .groupBy($"vehicle",$"section",$"rank2".as("rank"))
      .agg(sum("AH").as("AH_ACC_SUM"))

    // AH/SOC divides the summed Ah by the SOC rise, and the last column gives the hours since the
    // previous section ended.
    dataFrame(df.groupBy("vehicle","section")
      .agg(min("累计里程_翻译值").as("累计里程"),
        min("报文时间").as("报文时间_开始"),
        max("报文时间").as("报文时间_结束"),
        min("SOC_翻译值").as("SOC_开始"),
        max("SOC_翻译值").as("SOC_结束"),
        sum("AH").as("AH_SUM"))
      .withColumn("AH/SOC",$"AH_SUM"/($"SOC_结束"-$"SOC_开始"))
      .withColumn("seconds",unix_timestamp($"报文时间_结束")-unix_timestamp($"报文时间_开始"))
      .withColumn("prev_报文时间_结束",lag("报文时间_结束",1).over(Window.partitionBy("vehicle").orderBy("报文时间_结束")))
      .withColumn("两次充电间隔小时",(unix_timestamp($"报文时间_结束")-unix_timestamp($"prev_报文时间_结束"))/3600)
      .drop("prev_报文时间_结束"))
    .saveCsvTo("D:\\数据\\toHW数据\\explore1014_V1\\AH_SECTION",Seq("vehicle"))

  }
}
