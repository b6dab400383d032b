/*
 * Writes a DataFrame as one CSV file and returns what the inherited fileOutput gives for its path.
 */
package com.brimetix.hmdl.normalization.flow.outputs
import com.brimetix.hmdl.normalization.flow.sources.model.SourceOutputOption
import org.apache.spark.sql.DataFrame

class CSV(options: Map[String, String] = Map.empty[String, String])  extends Output {
    override def output(dataFrame: DataFrame, tenant_id: Int): String = {
        // Throws NoSuchElementException if the file_name option is absent.
        val file_name = options.apply(SourceOutputOption.file_name)
        val path = randPath(file_name)
        // One partition yields a single part file.
        dataFrame.repartition(1)
          .write
          .options(options)
          .csv(path)
        super.fileOutput(path, file_name, tenant_id)
    }
}
