/*
 * Plain record of two string fields, used as Test2's elements.
 */
package com.brimetix.hmdl.normalization.utils

case class Test3(c3: String, d3: String)
