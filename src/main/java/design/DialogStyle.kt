package design

import res.R

/** Dialog theme ids the code names by role. */
object DialogStyle {
    @JvmField val bottomSheet = R.style.VideoBottomSheetDialog
    @JvmField val progressDialog = R.style.VideoProgressDialog
}
