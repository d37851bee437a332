// Stand-in for the profile-installer library's result handle (a library type, not rebuilt here).
package app.update

import java.io.Serializable

/** Carries a result callback; UpdateDownloadTask mode 0 delivers a result code through it. */
class Handle(@JvmField val callback: g_2)

fun g_2.deliver(handleIndex: Int, content: Serializable) = e(handleIndex, content)
