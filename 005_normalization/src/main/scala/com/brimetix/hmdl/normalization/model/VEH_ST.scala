package com.brimetix.hmdl.normalization.model

// 1 启动   2 熄火  3 其他
object VEH_ST {
  /**
   * 0 sits outside the listed 1 to 3 range and marks unknown.
   */
  val unknown = 0
  val startup = 1
  val shutdown = 2
  val other = 3
}
