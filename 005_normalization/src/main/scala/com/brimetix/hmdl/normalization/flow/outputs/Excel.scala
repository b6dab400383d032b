package com.brimetix.hmdl.normalization.flow.outputs

import com.brimetix.hmdl.normalization.flow.sources.model.SourceOutputOption
import org.apache.spark.sql.DataFrame

class Excel(options: Map[String, String] = Map.empty) extends Output {
  /**
   * 返回结果为一个字符串
   */
  override def output(dataFrame: DataFrame, tenant_id: Int): String = {
    // Throws if the file name option is absent.
    val file_name = options(SourceOutputOption.file_name)
    val path = randPath(file_name)
    // Coalescing to one partition yields a single workbook, and overwrite replaces any output
    // already at that path. The workbook is one file, so it goes into the path folder like the other
    // outputs' part files.
    dataFrame.coalesce(1).write.format("com.crealytics.spark.excel")
      .option("dataAddress", "A1")
      .option("header", "true")
      .mode("overwrite")
      .save(new java.io.File(path, "part.xlsx").getPath)

    super.fileOutput(filePath = path, fileName = file_name, tenant_id = tenant_id)
  }
}
