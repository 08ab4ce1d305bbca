/*
 * Draws an arrows puzzle board in Compose and turns taps on it into arrow moves. ArrowsBoard fits
 * a grid of square cells into the space it is given. It also runs a progress Animatable for the
 * current move: forward by move.advance cells, back to zero when the move does not clear, then
 * commitMove. ArrowsBoardContent paints empty-cell dots, redirector slashes, hint dots and arrows
 * in one drawBehind pass. The moving arrow is placed along move.route through routePoint, and
 * every arrow is drawn with drawArrowShape, while invisible boxes over each head and redirector
 * supply clicks and accessibility labels.
 */
package com.calrivik.games.arrows.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.res.stringResource
import com.calrivik.games.arrows.R
import com.calrivik.games.arrows.data.ArrowPiece
import com.calrivik.games.arrows.data.ArrowsGameState
import com.calrivik.games.arrows.data.Direction
import com.calrivik.games.arrows.data.Mirror
import com.calrivik.games.arrows.platform.ArrowMove
import com.calrivik.games.arrows.platform.ArrowsGameActions
import com.calrivik.games.arrows.platform.ArrowsUiState
import kotlin.math.abs
import kotlin.math.hypot

/**
 * Draws the board inside BoxWithConstraints; ArrowsBoard calls it there with its scope.
 */
private class ArrowsBoardContent(
    val cols: Int,
    val state: ArrowsGameState,
    val onTapArrow: (ArrowPiece) -> Unit,
    val emptyColor: Color,
    val mirrorColor: Color,
    val hints: List<Int>,
    val hintColor: Color,
    val move: ArrowMove?,
    val isMoving: MutableState<Boolean>,
    val pieceColor: Color,
    val progress: Animatable<Float, *>,
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // Cell size in dp, taken from the width alone; the box below is cols by puzzle.rows cells,
        // so cells stay square as long as the caller gives a width in the puzzle's aspect ratio.
        val cell = scope.maxWidth / cols
        val puzzle = state.puzzle
        Box(
            Modifier
                .size(cell * cols, cell * puzzle.rows)
                .pointerInput(puzzle, state.removed, state.isWon || state.hearts <= 0 && !state.isWon) {
                    detectTapGestures { offset ->
                        val pxc = size.width.toFloat() / cols
                        val tc = (offset.x / pxc).toInt().coerceIn(0, cols - 1)
                        val tr = (offset.y / pxc).toInt()
                        val tIdx = tr * cols + tc
                        for (piece in state.remaining) {
                            val hit = piece.cells.any { ci ->
                                val cr = ci / cols
                                val cc = ci % cols
                                // All four values are integers, so the 0.5 tolerance accepts only
                                // the exact tapped cell.
                                abs(cc - tc) <= 0.5f && abs(cr - tr) <= 0.5f
                            } || piece.head == tIdx
                            // Only the first matching piece in remaining order receives the
                            // tap.
                            if (hit) { onTapArrow(piece); return@detectTapGestures }
                        }
                    }
                }
                .drawBehind {
                    // Pixels per cell during drawing; every centre below is (index + 0.5) times
                    // this value.
                    val pxc = size.width / cols
                    val dotR = pxc * 0.035f
                    // empty cell dots
                    for (r in 0 until puzzle.rows) for (c in 0 until puzzle.cols) {
                        val idx = r * puzzle.cols + c
                        // A dot marks a cell only when no piece occupies it and no redirector sits
                        // there.
                        if (idx !in state.occupancy && idx !in puzzle.mirrors) {
                            drawCircle(emptyColor, dotR, Offset((c + 0.5f) * pxc, (r + 0.5f) * pxc))
                        }
                    }
                    // redirector slashes
                    for ((idx, m) in puzzle.mirrors) {
                        val r = idx / cols
                        val c = idx % cols
                        val inset = pxc * 0.22f
                        val x0 = c * pxc + inset
                        val x1 = (c + 1) * pxc - inset
                        val y0 = r * pxc + inset
                        val y1 = (r + 1) * pxc - inset
                        // FORWARD runs from bottom-left to top-right, and BACK from top-left to
                        // bottom-right. Each slash is inset by 22% of a cell on every side.
                        val (a, b) = when (m) {
                            Mirror.FORWARD -> Offset(x0, y1) to Offset(x1, y0)
                            Mirror.BACK -> Offset(x0, y0) to Offset(x1, y1)
                        }
                        drawLine(mirrorColor, a, b, strokeWidth = pxc * 0.09f, cap = StrokeCap.Round)
                    }
                    // hint dots
                    if (hints.isNotEmpty()) {
                        // Hints are cell indices, drawn as translucent dots under the pieces,
                        // which are painted after them.
                        for (v in hints.indices) {
                            val idx = hints[v]
                            drawCircle(
                                hintColor.copy(alpha = 0.55f),
                                pxc * 0.09f,
                                Offset((idx % cols + 0.5f) * pxc, (idx / cols + 0.5f) * pxc)
                            )
                        }
                    }
                    // pieces: the moving arrow follows its route, the blocked
                    // arrow takes the highlight color; everything else draws statically.
                    for (piece in state.remaining) {
                        // Only the piece named by the current move follows the route; all other
                        // pieces use their grid cells.
                        val glide = move != null && piece.id == move.pieceId
                        val color = when {
                            // The moving piece takes the highlight color only while the animation
                            // runs. A piece whose id matches blockedId takes it at all times.
                            glide && isMoving.value -> hintColor
                            piece.id == state.blockedId -> hintColor
                            else -> pieceColor
                        }
                        if (glide && move != null) {
                            val pts = move.route
                            // Progress in cells along the route. It goes from 0 up to move.advance
                            // and, for a blocked move, back to 0.
                            val t = progress.value
                            fun posOf(u: Float) = routePoint(pts, u, cols, pxc)
                            // body positions along the route
                            val shaft = piece.cells.indices.map { posOf(it + t) }
                            val headPt = posOf(piece.cells.size - 1 + t + 0.5f)
                            val fromT = shaft.last()
                            var dir = Offset(headPt.x - fromT.x, headPt.y - fromT.y)
                            val dlen = hypot(dir.x, dir.y)
                            // Falls back to the piece's own direction when the two points nearly
                            // coincide. The negated test also catches NaN.
                            if (!(dlen > 0.01f)) dir = Offset(piece.direction.dCol.toFloat(), piece.direction.dRow.toFloat())
                            drawArrowShape(this, shaft, dir, pxc, color)
                        } else {
                            // A piece that is not moving draws through its cell centres, with its
                            // head pointing in its grid direction.
                            val shaft = piece.cells.map { cellIdx ->
                                Offset((cellIdx % cols + 0.5f) * pxc, (cellIdx / cols + 0.5f) * pxc)
                            }
                            val dir = Offset(piece.direction.dCol.toFloat(), piece.direction.dRow.toFloat())
                            drawArrowShape(this, shaft, dir, pxc, color)
                        }
                    }
                }
        ) {
            // One cell-sized box on each remaining piece's head gives a click target and a spoken
            // label. key(piece.id) keeps each box tied to its piece as pieces are removed.
            for (piece in state.remaining) {
                key(piece.id) {
                    val direction = stringResource(when (piece.direction) {
                        Direction.UP -> R.string.cd_up
                        Direction.RIGHT -> R.string.cd_right
                        Direction.DOWN -> R.string.cd_down
                        Direction.LEFT -> R.string.cd_left
                    })
                    // Row and column are 1-based in the label: head 8 with 6 columns reads as row
                    // 2, column 3.
                    val description = LocalResources.current.getString(R.string.cd_arrow, direction, piece.head / cols + 1, piece.head % cols + 1)
                    Box(
                        Modifier
                            .offset(cell * (piece.head % cols), cell * (piece.head / cols))
                            .size(cell)
                            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { onTapArrow(piece)  }
                            .clearAndSetSemantics {
                                contentDescription = description
                            }
                    )
                }
            }
            val redirector = stringResource(R.string.cd_redirector)
            // Redirectors get a label only. They have no click handler.
            for (idx in puzzle.mirrors.keys) {
                key(idx) {
                    Box(
                        Modifier
                            .offset(cell * (idx % cols), cell * (idx / cols))
                            .size(cell)
                            .clearAndSetSemantics {
                                contentDescription = redirector
                            }
                    )
                }
            }
        }
    }

}

/** The board: runs the tapped arrow's move, then commits it. */
@Composable
fun ArrowsBoard(state: ArrowsUiState, actions: ArrowsGameActions, modifier: Modifier = Modifier) {
    val move = state.move
    val progress = remember { Animatable(0f) }
    val isMoving = remember { mutableStateOf(false) }
    // Restarts whenever move changes. If a new move arrives mid-animation, this coroutine is
    // cancelled before commitMove is reached for the old one.
    LaunchedEffect(move) {
        if (move == null) return@LaunchedEffect
        isMoving.value = true
        // Starts each move from progress 0, whatever the previous move left behind.
        progress.snapTo(0f)
        // Duration grows with distance: an advance of 3 cells takes 80 × 3 + 80 = 320 ms.
        progress.animateTo(move.advance.toFloat(), tween(80 * move.advance + 80))
        // A blocked arrow goes back to where it was.
        if (!move.clears) progress.animateTo(0f, tween(80 * move.advance + 80))
        // Cleared before commitMove, so the highlight drops even if the committed state still
        // names this move.
        isMoving.value = false
        actions.commitMove()
    }
    val colors = MaterialTheme.colorScheme
    val puzzle = state.game.puzzle
    // The board takes the widest size whose height still fits.
    BoxWithConstraints(modifier, contentAlignment = Alignment.TopCenter) {
        // The widest board whose height still fits: with 400dp by 300dp available and 6 columns by
        // 8 rows, the width becomes min(400, 300 × 6 / 8) = 225dp.
        BoxWithConstraints(Modifier.width(minOf(maxWidth, maxHeight * puzzle.cols / puzzle.rows))) {
            ArrowsBoardContent(
                puzzle.cols, state.game, { actions.tapArrow(it.id) }, colors.outlineVariant, colors.secondary,
                state.hints, colors.tertiary, move, isMoving, colors.primary, progress,
            )(this)
        }
    }
}

/** The point at route position u (in cells, 0 = first cell's centre); beyond either end it goes on in a straight line. */
private fun routePoint(route: List<Int>, u: Float, cols: Int, pxc: Float): Offset {
    fun center(i: Int) = Offset((route[i] % cols + 0.5f) * pxc, (route[i] / cols + 0.5f) * pxc)
    // Needs at least two route entries; with fewer, coerceIn gets an upper bound below 0 and
    // throws. toInt truncates toward zero.
    val i = u.toInt().coerceIn(0, route.size - 2)
    val a = center(i)
    // Interpolates between the centres of i and i + 1. With route size 4 and u = 4.5, i is 2 and
    // the factor is 2.5, so the point runs on past the last centre along the final segment.
    return a + (center(i + 1) - a) * (u - i)
}

/** A shaft through the given points and a head past the last one, pointing along dir. */
private fun drawArrowShape(scope: DrawScope, shaft: List<Offset>, dir: Offset, pxc: Float, color: Color) {
    // dir must be non-zero, or the division gives NaN. The moving case guarantees this with its
    // fallback, and the static case passes the piece's unit step.
    val unit = dir / hypot(dir.x, dir.y)
    // Perpendicular to dir; the head is 0.44 of a cell wide at its base.
    val side = Offset(-unit.y, unit.x) * (pxc * 0.22f)
    val base = shaft.last()
    // The tip sits 0.4 of a cell past the last shaft point, so the head extends beyond the piece's
    // final cell centre.
    val tip = base + unit * (pxc * 0.4f)
    // A single-point shaft draws no segments, only the head.
    shaft.zipWithNext { a, b -> scope.drawLine(color, a, b, strokeWidth = pxc * 0.16f, cap = StrokeCap.Round) }
    scope.drawPath(Path().apply {
        moveTo(tip.x, tip.y)
        lineTo(base.x + side.x, base.y + side.y)
        lineTo(base.x - side.x, base.y - side.y)
        close()
    }, color)
}
