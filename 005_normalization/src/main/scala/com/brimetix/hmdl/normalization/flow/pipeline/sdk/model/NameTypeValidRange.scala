/*
 * Groups a field's name, its type as text and its range string.
 */
package com.brimetix.hmdl.normalization.flow.pipeline.sdk.model

case class NameTypeValidRange(name: String, _type: String, range: String)
