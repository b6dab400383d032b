/*
 * Pairs an NaSourceData record with a string-keyed map of arbitrary objects.
 */
package com.brimetix.hmdl.model

case class NaData(
 d: NaSourceData,
 b: Map[String, Object]
)
