/*
 * Nested record combining a string, an optional string, a Test2 and integers.
 */
package com.brimetix.hmdl.normalization.utils

case class Test(a: String, b: Option[String], test2: Test2, ints: Seq[Int])
