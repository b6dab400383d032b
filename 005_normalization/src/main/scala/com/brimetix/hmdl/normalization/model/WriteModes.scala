package com.brimetix.hmdl.normalization.model

object WriteModes extends Enumeration {
  type WriteModes = Value
  type WriteMode = Value
  /**
   * Ids follow declaration order (overwrite 0, ignore 1, merge 2, append 3), so reordering changes them.
   */
  val overwrite, ignore, merge, append = Value
}
