/*
 * Holds one field's name with its valid percentage and its valid range as text.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.sdk.model

case class RangeInfo(field: String, valid_percent: Float, valid_range: String)
