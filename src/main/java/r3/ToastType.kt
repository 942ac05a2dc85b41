/*
 * Maps success and failure to the string resource shown for each.
 */
package r3

import androidx.annotation.StringRes
import app.R

enum class ToastType(@StringRes val message: Int) {
    Success(R.string.lyric_import_success),
    Failure(R.string.lyric_import_failure),
}
