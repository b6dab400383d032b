/*
 * Applies a saved normalization pipeline's field conversions: one execute parses pipeline JSON
 * from a file and converts a caller's DataFrame, the other reads the pipeline's own source as
 * parquet; both end in Canvas.convertFields.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.sdk

import com.brimetix.hmdl.normalization.flow.pipeline.canvas.Canvas
import com.brimetix.hmdl.normalization.flow.model.PipeLine
import com.brimetix.hmdl.normalization.chain.{SimilarityField, Uniform}
import com.brimetix.hmdl.normalization.flow.sources.Source
import org.apache.spark.sql

object SDK {
  def main(args: Array[String]): Unit = {
    println("hello")
  }

  def execute(pipeLineJsonFilePath: String, dataFrame: sql.DataFrame): sql.DataFrame = {
    val source = scala.io.Source.fromFile(pipeLineJsonFilePath)
    // Lines are joined with no separator, and the file is closed before json2Pipeline parses the
    // text.
    val pipeLineJson = source.getLines().mkString("")
    source.close()
    val pipeLine = Canvas.json2Pipeline(pipeLineJson)
    Canvas.convertFields(pipeLine.fields, dataFrame)
  }

  def execute(pipeLine: PipeLine): sql.DataFrame = {
    val PipeLine(source, fields, _) = pipeLine
    val parquet = source.toParquet(Source.LIMIT_NO)
    Canvas.convertFields(fields, parquet)
  }

  def recommendMappingByName(fieldNames: Array[String], recommendCount: Int = 5): Map[String, Seq[SimilarityField]] = Uniform.similarityMap(fieldNames, recommendCount)
}
