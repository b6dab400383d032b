/*
 * Spark schema of three nullable string columns: vin, vintype and signals.
 */
package com.brimetix.hmdl.pipeline

import org.apache.spark.sql.types._

class NaSchema {
  val schema: StructType = new StructType()
    .add("vin", StringType, true)
    .add("vintype", StringType, true)
    .add("signals", StringType, true)
}

object NaSchema
