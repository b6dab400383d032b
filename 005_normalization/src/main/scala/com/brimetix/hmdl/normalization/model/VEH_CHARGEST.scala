package com.brimetix.hmdl.normalization.model

object VEH_CHARGEST {
  /**
   * 0 is kept for unknown; any Int compiles where a state is expected.
   */
  val unknown = 0
  val stop=1// 停止
  val trip=2 //出行
  val no=3 //未充电
  val complete=4 //完成
}
