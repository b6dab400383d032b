/*
 * Holds name and type match percentages plus RangeInfo entries for invalid ranges.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.sdk.model

case class NormalizationResult(percent_name: Float, percent_type: Float, percent_invalid_range: Seq[RangeInfo])
