/*
 * Bundles a Spark DataFrame, a map from key to GroupExceptionInfo, and a continuation flag.
 */
package com.brimetix.hmdl.common.utils

import org.apache.spark.sql.DataFrame

case class NextInfo(next: DataFrame, exception: Map[String, GroupExceptionInfo], hasNext: Boolean) {
  /**
   * Leaves the DataFrame out; an empty map still leaves a trailing tab, as in hasNext=false
   * followed by a tab.
   */
  override def toString(): String = List(
    s"hasNext=${this.hasNext}",
    s"${this.exception.map(kv => s"${kv._1}=${kv._2}").mkString(",")}"
  ).mkString("\t")
}
