/*
 * Builds one Spark session on demand and registers SQL functions on it for array statistics,
 * JSON-text arrays, linear range rescaling and turning integer lists into JSON through
 * ParserTemplate. session() creates the session on the first call, registers every function, then
 * caches it in _session, so later calls, including sqlContext(), reuse it without registering
 * again. The debug flag must be set before that first call, because it picks the master only once.
 */
package com.brimetix.hmdl.normalization.research

import com.brimetix.hmdl.normalization.model.CanSignal
import com.brimetix.hmdl.normalization.research.Utils.DoubleUtility
import com.brimetix.hmdl.parser.ParserTemplate
import net.liftweb.json._
import org.apache.commons.lang3.StringUtils
import org.apache.spark.SparkConf
import org.apache.spark.sql.{SQLContext, SparkSession}

import scala.util.Try

object Spark {
  /**
   * Read only when the session is first built: true gives local[*], false gives yarn.
   */
  var debug = true

  def sqlContext(): SQLContext = session.sqlContext

  def main(args: Array[String]): Unit = {
    val df = sqlContext.read
      .json("")

    val doubles = toArr("[2,3]")
    println(doubles)

  }

  /**
   * Removes every square bracket and splits on commas, e.g. "[2,3]" gives Array(2, 3); "[]" leaves
   * one blank element, and toInt throws on it.
   */
  def toArr(str:String): Array[Int] =StringUtils.replaceAll(str, "\\[|\\]", "").split(",").map(_.toInt)



  def session(): SparkSession = {
    if (_session.isEmpty) {
      val s = SparkSession.builder()
        .config(new SparkConf()
          .set("spark.dynamicAllocation.enabled", "true")
          .set("spark.sql.parquet.compression.codec", "gzip")
          .set("spark.serializer", "org.apache.spark.serializer.KryoSerializer"))
        .master({
        if (debug) "local[*]" else "yarn"
      })
        .getOrCreate()
      val context = s.sqlContext
      import org.apache.spark.sql.functions.udf

      // Gives null for an empty array, otherwise the spread, e.g. [1,4,2] gives 3.
      context.udf.register("array_max_diff", udf((values: Seq[Double]) => if (values.isEmpty) None else Option(values.max - values.min)))

      // Gives the index of the first smallest element, e.g. [3,1,1] gives 1; minBy throws on an
      // empty array.
      context.udf.register("array_min_index", udf((values: Seq[Double]) => values.zipWithIndex.minBy(_._1)._2))

      context.udf.register("array_max_index", udf((values: Seq[Double]) => values.zipWithIndex.maxBy(_._1)._2))

      context.udf.register("value2SysGeneralAlarmSign", udf((value: Int) => CanSignal.value2SysGeneralAlarmSign(value)))

      context.udf.register("string2DoubleArray", udf((value: String) => {
        implicit val formats = DefaultFormats
        // Elements are read first as strings converted to doubles, e.g. ["1.5","2"]; if that
        // throws, the text is parsed again and the elements are taken as numbers, e.g. [1.5,2]. A null value gives null.
        Option(value).map(value => Try(parse(value).asInstanceOf[JArray].arr.map(_.extract[String].toDouble))
          .getOrElse(parse(value).asInstanceOf[JArray].arr.map(_.extract[Double])))
      }))

      // Maps value linearly onto the target range, e.g. 5 in 0..10 onto 0..100 gives scale 10 and
      // 50.0, rounded by roundTo; values outside the inclusive source range give null.
      context.udf.register("rangeTransform", udf((value: Double, from_min: Int, from_max: Int, to_min: Int, to_max: Int, precision: Int) => {
        if (value >= from_min && value <= from_max) {
          //(a-b)*(v-min)+min  a=(a1-a2)/(max-min)
          val scale = (to_max - to_min).toDouble / (from_max - from_min)
          val v = scale * (value - from_min) + to_min
          Option(v.roundTo(precision))
        } else None
      }))

      context.udf.register("rangeTransformArray", udf((values: Seq[Double], from_min: Int, from_max: Int, to_min: Int, to_max: Int, precision: Int) => {
        // Applies the same mapping to each element and keeps out-of-range elements as nulls in
        // place; if the mapping throws, an empty array is returned.
        Try(values.map { value =>
          if (value >= from_min && value <= from_max) {
            //(a-b)*(v-min)+min  a=(a1-a2)/(max-min)
            val scale = (to_max - to_min).toDouble / (from_max - from_min)
            val v = scale * (value - from_min) + to_min
            Option(v.roundTo(precision))
          } else None
        }).getOrElse(Seq.empty)
      }))

      def parse2Json(arr: Array[Int], xml: String): String = ParserTemplate.parse2Json(arr, xml)

      context.udf.register("parse2Json", udf((data: String, id: Int) => {
        parse2Json(toArr(data), testParser)
      }))
      // Stored only after all registrations succeed, so if one fails, _session stays empty and the
      // next call registers again.
      _session = Option(s)
    }
    _session.get
  }

  import scala.io.Source

  /**
   * Every call reads the parser definition file again and joins its lines with no separator; the
   * source is closed even if reading throws.
   */
  def testParser: String = {
    val source = Source.fromFile("C:\\Users\\user\\code\\bigdata-parser\\src\\main\\resources\\parser.xml")
    try source.getLines().mkString("") finally source.close()
  }

  var _session: Option[SparkSession] = None
}
