/*
 * Reads a Hadoop sequence file whose values are binary records. Each record becomes a JSON string
 * through ParserTemplate and a parse file, and Spark then infers a DataFrame schema from those
 * strings.
 */
package com.brimetix.hmdl.normalization.flow.sources

import java.io.File

import com.brimetix.hmdl.normalization.flow.sources.model.SourceOutputOption
import com.brimetix.hmdl.normalization.research.Spark
import com.brimetix.hmdl.parser.ParserUtils.byteUtil
import com.brimetix.hmdl.parser.ParserTemplate
import org.apache.hadoop.io.{BytesWritable, LongWritable}

class TSP(options: Map[String, String] = Map.empty) extends Source {


  override def toParquet(limitRecords: Long) = {
    implicit val context = Spark.sqlContext
    val pathOptions = utilsOptions(options).path2FileDefault
    import context.implicits._
    // Only the BytesWritable value class is matched; any other value raises a MatchError.
    pathOptions(SourceOutputOption.valueClass) match {
      case "BytesWritable" => val path = pathOptions(SourceOutputOption.file_id)
        val json = Spark.session.
          sparkContext.
          sequenceFile(path,
            classOf[LongWritable], classOf[BytesWritable]).map(r => {
          // copyBytes returns just the record's valid bytes, which the imported byteUtil
          // conversion maps to unsigned values.
          ParserTemplate.parse2Json(
            r._2.copyBytes.map(byte => byte.toUnsigned()),
            new File(pathOptions(SourceOutputOption.parse_file_id)))
        }).toDF("value").as[String]
        Spark.session.sqlContext.read.json(json)
    }


  }
}
