package com.brimetix.hmdl.normalization.research.fields

object FieldCategory extends Enumeration {
  type FieldCategory = Value
  /**
   * Ids follow declaration order (brimetix 0, gb 1, qb 2), so reordering changes them.
   */
  val brimetix, gb, qb = Value
}
