package com.brimetix.hmdl.normalization.model

/**
 * What invalidProcessing does with an out-of-range value; matched inside Spark UDFs, so it is
 * serializable.
 */
sealed trait Validate extends Serializable

object Validate {
  case object SetNull extends Validate
  case object SetMinValue extends Validate
  case object Throw extends Validate
}
