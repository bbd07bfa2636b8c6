/*
 * One message returned by a push poll, built by PushRepository.poll.
 */
package ir.brarorel.app.data.push

data class PushMessage(
    val id: Long,
    val title: String,
    val body: String,
    val url: String,
)
