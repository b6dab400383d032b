/*
 * Binary-searches an ascending Int sequence as boxed objects with Java's Arrays, returning the
 * index, or -(insertion point)-1 when the key is absent.
 */
package com.brimetix.hmdl.normalization.utils

import scala.collection.JavaConverters._

object Arr{
  def binarySearch(arr:Seq[Int])(key:Int) = java.util.Arrays.binarySearch(arr.asJava.toArray,key.asInstanceOf[Object])
}
