/*
 * Pairs a Spark DataFrame with its list of BloodLineageIndex entries.
 */
package com.brimetix.hmdl.dw.model

import org.apache.spark.sql.DataFrame

case class DFWithLineage(dataFrame: DataFrame,lineages:List[BloodLineageIndex])
