/*
 * Spark job that reads sequence files of raw packet bytes, parses each packet with ParserA101TU,
 * flattens the rows to leaf JSON and keeps vin and tsp_got_time.
 * SignalFrequencyCheck.signalFrequency measures that frame on tsp_got_time, and the result is
 * printed as a compact JSON object with one frequency field. The debug flag picks local mode with
 * Windows paths, else YARN with cluster paths.
 */
package com.brimetix.hmdl.quality

import com.brimetix.hmdl.parser.ParserA101TU
import com.brimetix.hmdl.parser.ParserUtils.byteUtil
import com.brimetix.hmdl.normalization.research.Utils.StringUtility
import com.brimetix.hmdl.normalization.flow.pipeline.canvas.Pipeline.dfUtil
import com.brimetix.hmdl.normalization.research.Spark
import net.liftweb.json._
import org.apache.hadoop.io.{BytesWritable, LongWritable}
import org.apache.spark.SparkConf
import org.apache.spark.sql.SparkSession

object SignalFrequency {
  def main(args: Array[String]): Unit = {
    val debug = true
    val spark = SparkSession.builder().config(
      new SparkConf()
        .set("spark.dynamicAllocation.enabled", "true")
        .set("spark.sql.parquet.compression.codec", "gzip")
        .set("spark.serializer", "org.apache.spark.serializer.KryoSerializer")
    ).master(
      if (debug) "local[*]" else "yarn"
    ).getOrCreate()
    val sqlContext = spark.sqlContext
    import sqlContext.implicits._
    spark.sparkContext.setLogLevel("ERROR")
    val path = if (debug) "D:\\data\\2021_works\\3数据质量\\20210224\\*"
    else "/user/oozie/customer/data/*/*"
    val out_path = if (debug) "D:\\data\\2021_works\\3数据质量\\out_data"
    else "/user/oozie/customer/out_data"

    // parse raw packets, flatten them to leaf json and keep only vin and receive time
    val df = sqlContext.read.json(
      Spark.session.sparkContext.sequenceFile(path, classOf[LongWritable], classOf[BytesWritable])
        .flatMap {
          case (_, w) =>
            // Each record's bytes are copied and mapped through toUnsigned before parsing; one
            // packet can yield several rows.
            ParserA101TU.parsePacket(w.copyBytes.map(_.toUnsigned))
        }.toDF()
        .toJSON
        .map(json => json.leafJson(Map.empty, Map.empty))
    ).select("vin", "tsp_got_time")
    // A null result becomes None, so the field is JNothing and compactRender omits it, printing
    // {}.
    val frequency = Option(SignalFrequencyCheck.signalFrequency(df, "tsp_got_time"))
    val json_str = compactRender(
      JObject(List(JField("frequency", frequency.map(_.jsonData).getOrElse(JNothing))))
    )
    println(json_str)

    spark.stop()
  }
}
