/*
 * Record pairing a string with a sequence of Test3 records.
 */
package com.brimetix.hmdl.normalization.utils

case class Test2 (c2: String, d2: Seq[Test3])
