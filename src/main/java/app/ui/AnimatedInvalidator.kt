package app.ui

import android.animation.ValueAnimator

/** Feeds the animator's current value into the board's running animation and redraws the board. */
class AnimatedInvalidator(val view: BoardView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(it: ValueAnimator) {
        val currentAnimation = view.animation
        // Without a running animation, progress is left alone but the board still redraws.
        if (currentAnimation != null) {
            currentAnimation.progress = (it.animatedValue as Float)
        }
        view.invalidate()
    }
}
