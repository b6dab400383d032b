/*
 * Rescales numeric DataFrame columns with per-column NumberMeta entries looked up by field name in
 * CanSignal.numberMetas. It then keeps only rows whose tsp_got_time column is non-null and
 * deduplicates them on vin and that column. NumberMetaRange separately maps a single value between
 * two ranges.
 */
package com.brimetix.hmdl.normalization.chain

import com.brimetix.hmdl.normalization.model.CanSignal
import com.brimetix.hmdl.normalization.research.Spark.sqlContext
import com.brimetix.hmdl.normalization.research.Utils.DoubleUtility
import org.apache.spark.sql.{Column, DataFrame}
import org.apache.spark.sql.functions.{col, udf, when}
import org.apache.spark.sql.types.{LongType, NumericType}

case class NumberMetaRange(minFrom: Double = 0, maxFrom: Double = Double.MaxValue,
                           minTo: Double = 0, maxTo: Double = Double.MaxValue,
                           numericType: NumericType = LongType,
                           isArr: Boolean = false,
                           precision: Option[Int] = Option(2)) {
  // Maps value linearly from [minFrom, maxFrom] onto [minTo, maxTo], rounded to precision
  def calc(value: Double): Double = {
    // Equal minFrom and maxFrom give a non-finite scale.
    val scale = (maxTo - minTo) / (maxFrom - minFrom)
    val v = scale * (value - minFrom) + minTo
    v.roundTo(precision.getOrElse(2))
  }
}

case class NumberMeta(offset: Int = 0,
                      scale: Double = 1,
                      min: Double = Double.MinValue,
                      max: Double = Double.MaxValue,
                      numericType: NumericType = LongType,
                      isArr: Boolean = false) {
  /**
   * Only values within [min, max] are shifted by offset and then scaled, and other values pass
   * through unchanged; for array columns, None elements stay None.
   */
  def cal(column: Column): Column = if (!isArr) when(column.between(min, max), (column - offset) * scale).otherwise(column) else {
    udf((seq: Seq[Option[Double]]) => seq.map(_.map(s => if (s >= min && s <= max) calc(s) else s))).apply(column)
  }

  /**
   * With offset 40 and scale 0.5, an input of 100 gives (100 - 40) * 0.5 = 30.
   */
  def calc(value: Double): Double = (value - offset) * scale
}

case class range(min: Double, max: Double)

object Normalize {

  def main(args: Array[String]): Unit = {
    // scale = 180 / 180000000 = 1e-6, so 1e-6 * (30000000 + 90000000) - 90 = 30.
    val d = NumberMetaRange(minFrom = -90000000, maxFrom = 90000000, minTo = -90, maxTo = 90).calc(30000000)
    println(d)
  }

  def offsetScales: Map[String, NumberMeta] = CanSignal.numberMetas

  def normalize(data: DataFrame): DataFrame = {
    // Columns without metadata keep their values, and aliasing keeps every name and position.
    val columns = data.schema.fieldNames.map(name => {
      CanSignal.numberMetas.get(name) match {
        case Some(numberMeta) => numberMeta.cal(col(name)).as(name)
        case None => col(name)
      }
    })
    // The filter runs before dropDuplicates, which keeps one row per vin and tsp_got_time pair.
    data.select(columns: _*).filter(col(CanSignal.tsp_got_time.get_eng_name).isNotNull).dropDuplicates(CanSignal.vin.get_eng_name, CanSignal.tsp_got_time.get_eng_name)
  }

  val context = sqlContext
}
