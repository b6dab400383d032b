/*
 * Pairs an id string with a group string, with only case-class equality and copying.
 */
package com.brimetix.hmdl.common.utils

case class IDGroup(id: String, group: String)
