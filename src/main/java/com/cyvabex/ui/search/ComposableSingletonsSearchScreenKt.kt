/*
 * Builds eight composable lambda objects once, when the object is first accessed, so the search
 * screen can reuse the same instances rather than allocating new lambdas on each composition. The
 * first four take only the Composer and change flags and forward to SearchScreenLambda1 through 4.
 * The last four also receive a LazyGridItemScope, which suits them to grid item content, and
 * forward to SearchScreenLambda5 through 8.
 */
package com.cyvabex.ui.search

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Shared composable lambda instances used by the search screen.
 */
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsSearchScreenKt {

/**
 * The false flag asks the runtime to wrap the body without tracking it for recomposition. The cast
 * exposes the wrapper as a plain function taking the composer and the change bits.
 */
internal val `lambda-1`: Function2<Composer, Int, Unit> = composableLambdaInstance(1916893756, false) {
      _composer: Composer, _changed: Int ->
    SearchScreenLambda1(_composer, _changed)
} as Function2<Composer, Int, Unit>

internal val `lambda-2`: Function2<Composer, Int, Unit> = composableLambdaInstance(-1151827749, false) {
      _composer: Composer, _changed: Int ->
    SearchScreenLambda2(_composer, _changed)
} as Function2<Composer, Int, Unit>

internal val `lambda-3`: Function2<Composer, Int, Unit> = composableLambdaInstance(1023038079, false) {
      _composer: Composer, _changed: Int ->
    SearchScreenLambda3(_composer, _changed)
} as Function2<Composer, Int, Unit>

internal val `lambda-4`: Function2<Composer, Int, Unit> = composableLambdaInstance(-1560650850, false) {
      _composer: Composer, _changed: Int ->
    SearchScreenLambda4(_composer, _changed)
} as Function2<Composer, Int, Unit>

/**
 * From here on, a LazyGridItemScope is also received and passed unchanged as the first argument to
 * the forwarded function.
 */
internal val `lambda-5`: Function3<LazyGridItemScope, Composer, Int, Unit> = composableLambdaInstance(1673168066, false) {
      it: LazyGridItemScope,
      _composer: Composer,
      _changed: Int ->
    SearchScreenLambda5(it, _composer, _changed)
} as Function3<LazyGridItemScope, Composer, Int, Unit>

internal val `lambda-6`: Function3<LazyGridItemScope, Composer, Int, Unit> = composableLambdaInstance(1638934763, false) {
      it: LazyGridItemScope,
      _composer: Composer,
      _changed: Int ->
    SearchScreenLambda6(it, _composer, _changed)
} as Function3<LazyGridItemScope, Composer, Int, Unit>

internal val `lambda-7`: Function3<LazyGridItemScope, Composer, Int, Unit> = composableLambdaInstance(887385610, false) {
      it: LazyGridItemScope,
      _composer: Composer,
      _changed: Int ->
    SearchScreenLambda7(it, _composer, _changed)
} as Function3<LazyGridItemScope, Composer, Int, Unit>

/**
 * This last grid-item instance, like the others, is created once with the object and then shared.
 */
internal val `lambda-8`: Function3<LazyGridItemScope, Composer, Int, Unit> = composableLambdaInstance(135836457, false) {
      it: LazyGridItemScope,
      _composer: Composer,
      _changed: Int ->
    SearchScreenLambda8(it, _composer, _changed)
} as Function3<LazyGridItemScope, Composer, Int, Unit>
}
