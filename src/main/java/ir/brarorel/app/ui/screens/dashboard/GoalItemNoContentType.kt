package ir.brarorel.app.ui.screens.dashboard

// Default content type for goal items: none.
internal object GoalItemNoContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every goal row the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
