/*
 * Reads the Hadoop sequence file named by the file_id option and returns a single string column,
 * value, built from each record's bytes; the valueClass option selects how records are decoded.
 */
package com.brimetix.hmdl.normalization.flow.sources

import com.brimetix.hmdl.normalization.flow.sources.model.{SourceOutputOption}
import com.brimetix.hmdl.normalization.research.Spark
import org.apache.hadoop.io.{BytesWritable, LongWritable}
import org.apache.spark.sql
import sql._
import com.brimetix.hmdl.parser.ParserUtils._

class Sequence(options: Map[String, String] = Map.empty) extends Source {
  override def toParquet(limitRecords: Long): DataFrame = {
     val context = Spark.sqlContext
    val _options = utilsOptions(options).path2FileDefault
    import context.implicits._
    // Keys are read as LongWritable and then dropped; only the value bytes are kept.
    _options(SourceOutputOption.valueClass) match {
      case "BytesWritable"⇒
        // each record's bytes become a string of unsigned values like "[1,2,3]"
        Spark.session.sparkContext.sequenceFile(
          _options(SourceOutputOption.file_id),
          classOf[LongWritable ],
          classOf[BytesWritable]).map( r ⇒
          r._2.copyBytes.map(_.toUnsigned).mkString("[",",","]") ).toDF("value")
    }
  }
}
