/*
 * Static helpers that each make one call: a lookup on the given cache, or building java.nio.file
 * exceptions or a StampedLock; two do nothing. No state is kept between calls.
 */
package okio

import java.nio.file.FileSystemException
import java.nio.file.FileSystemLoopException
import java.nio.file.NoSuchFileException
import java.util.concurrent.locks.StampedLock

object `NioSystemFileSystem$$ExternalSyntheticApiModelOutline0` {
  @JvmStatic
  fun m(o: ClassValue<*>, c: Class<*>): Any? {
    return o.get(c)
  }

  @JvmStatic
  fun m(s: String?, s1: String?, s2: String?): FileSystemException {
    return FileSystemException(s, s1, s2)
  }

  @JvmStatic
  fun m(s: String?): FileSystemLoopException {
    return FileSystemLoopException(s)
  }

  @JvmStatic
  fun newNoSuchFileException(s: String?, s1: String?, s2: String?): NoSuchFileException {
    return NoSuchFileException(s, s1, s2)
  }

  @JvmStatic
  fun m(): StampedLock {
    return StampedLock()
  }

  @JvmStatic
  fun noOp() {
  }

  @JvmStatic
  fun `m$1`() {
  }
}
