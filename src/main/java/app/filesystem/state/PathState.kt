/*
 * Represents a path as either not yet set (Idle) or known (Located, holding it).
 */
package app.filesystem.state

import expo.modules.filesystem.FileSystemPath

sealed class PathState {
    object Idle : PathState()
    class Located(val path: FileSystemPath) : PathState()
}
