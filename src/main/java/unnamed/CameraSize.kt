/*
 * Holds a camera width and height and orders sizes by pixel area, so 4x1 and 2x2 compare as 0 yet
 * are unequal.
 */
package unnamed

data class CameraSize(val width: Int, val height: Int) : Comparable<CameraSize> {

    // Orders sizes by area (width * height)
    override fun compareTo(other: CameraSize): Int {
        // The area difference collapses to -1, 0 or 1; for example 640x480 against 320x240 gives
        // 230400, hence 1.
        return when((width * height) - (other.width * other.height)) {
            0 -> 0
            in 1..Int.MAX_VALUE -> 1
            else -> -1
        }
    }

}
