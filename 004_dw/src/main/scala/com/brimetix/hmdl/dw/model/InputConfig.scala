/*
 * Reads a parquet dataset with Spark and appends each computed column as a SQL expression, and
 * caches the set of resulting column names; the object also converts a tsp CSV into parquet with
 * derived columns.
 */
package com.brimetix.hmdl.dw.model

import com.brimetix.hmdl.common.Spark
import com.brimetix.hmdl.dw.Utils._
import org.apache.spark.sql.functions._

case class InputConfig(path:String,computed_columns:Seq[ComputedColumn]=Seq.empty){
  var _output_fields: Set[String] = Set.empty
  // computed once: source fields plus the names of the computed columns
  def output_fields = {
    // An empty set counts as not yet computed, so an input with no fields recomputes on every
    // call.
    if(_output_fields.isEmpty) _output_fields = fields ++ computed_columns.map(_.name)
    _output_fields
  }

  def fields:Set[String]={
    val context = Spark.sqlcontext
    val schema = context.read.parquet(path).schema
    schema.fieldNames.toSet
  }
  def read = {
    val context = Spark.sqlcontext
    val frame = context.read.parquet(path)
    // Columns are added in sequence order, so a later expression can use an earlier computed
    // column.
    computed_columns.foldLeft(frame)((df,cc)=>df.withColumn(cc.name,expr(cc.expr)))
  }
}

object InputConfig {
  def main(args: Array[String]): Unit = {
    tspStandard("C:\\Users\\demo\\code\\bigdata-dw\\src\\main\\resources\\data\\tsp.csv",
      "C:\\Users\\demo\\code\\bigdata-dw\\src\\main\\resources\\data\\tsp_standard\\day=20210317")
  }

  // tsp csv (ts, vin, speed) => 标准化 parquet
  def tspStandard(csv: String, out: String): Unit = {
    val context = Spark.sqlcontext
    context.read.option("header",true).csv(csv)
      .withColumn("duration",expr("[ts] - lag([ts],1,null) over (partition by [vin] order by [ts])".rmBrackets))
      .withColumn("dim_speed_section",expr("case when [speed] >= 50 and [speed] <80 then '50km/h到80km/h' end".rmBrackets))
      .withColumn("yyyyMMdd",expr("yyyyMMdd([ts])".rmBrackets))
      .write.parquet(out.rmIfExist())
  }
}
