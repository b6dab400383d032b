/*
 * Plain record holding a group label with its count, distance and density values.
 */
package com.brimetix.hmdl.common.utils

case class GroupInfo(group: String, group_cnt: Double,
                     group_distance: Double, group_density: Double)
