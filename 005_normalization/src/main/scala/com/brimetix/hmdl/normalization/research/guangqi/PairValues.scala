/*
 * Holds two Long values as an immutable pair compared by value.
 */
package com.brimetix.hmdl.normalization.research.guangqi

case class PairValues(first:Long,second:Long)
