/*
 * Per-field matching outcome, with separate flags for name and type matches.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.sdk.model

case class MatchResult(fieldName: String, nameMatch: Boolean, typeMatch: Boolean)
