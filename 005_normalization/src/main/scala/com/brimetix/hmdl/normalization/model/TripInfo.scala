/*
 * Bundles two Loc values and one LocSpan into an immutable case class with field-by-field
 * equality.
 */
package com.brimetix.hmdl.normalization.model

import com.brimetix.hmdl.normalization.{Loc, LocSpan}

case class TripInfo(l1: Loc, l2: Loc, span: LocSpan)
