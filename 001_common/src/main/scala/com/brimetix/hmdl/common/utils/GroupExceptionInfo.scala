/*
 * Immutable record of three Double measures that prints as comma-joined name=value pairs.
 */
package com.brimetix.hmdl.common.utils

case class GroupExceptionInfo(distance: Double, times: Double, count: Double) {
  /**
   * For GroupExceptionInfo(1, 2, 3) this yields distance=1.0,times=2.0,count=3.0.
   */
  override def toString(): String = List(
    s"distance=${this.distance}",
    s"times=${this.times}",
    s"count=${this.count}"
  ).mkString(",")
}
