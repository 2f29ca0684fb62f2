package com.sy277.v27.external

import android.content.Context
import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.sy277.app.R
import com.tencent.mmkv.MMKV

/** On MIUI, tells once that installs from the box must be allowed; then (or elsewhere at once) goes on. */
class MiuiInstallDialog {
    fun showDlg(ctx: Context, onContinue: () -> Unit) {
        val miui = Build.MANUFACTURER.equals("Xiaomi", true) || Build.BRAND.equals("Redmi", true)
        if (!miui || MMKV.defaultMMKV().decodeBool("MIUI_INSTALL_TIP")) {
            onContinue()
            return
        }
        AlertDialog.Builder(ctx).setMessage(R.string.gd_miui_tip).setPositiveButton(R.string.queding) { _, _ ->
            MMKV.defaultMMKV().encode("MIUI_INSTALL_TIP", true)
            onContinue()
        }.show()
    }
}
