/*
 * Bundles a sequence of ComputedColumn definitions under one string id.
 */
package com.brimetix.hmdl.dw.model

case class ComputedColumnGroup(id: String, computes: Seq[ComputedColumn])
