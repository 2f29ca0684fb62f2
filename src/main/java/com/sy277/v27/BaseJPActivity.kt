package com.sy277.v27

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.core.content.FileProvider
import com.sy277.app.base.BaseActivity
import java.io.File

/**
 * The base of the JP Compose pages: shows Content(), and picks an image from the album or takes one
 * with the camera, handing its content URI or file path to onImageSelect.
 */
abstract class BaseJPActivity : BaseActivity() {
    private val gallery = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { onImageSelect(it.toString()) }
    }
    private val camera = registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        if (taken) onImageSelect(cameraFile().path)
    }

    @Composable
    abstract fun Content()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { Content() }
    }

    /** An image was chosen: its path, or a content URI. */
    open fun onImageSelect(image: String) {
    }

    fun getImageFromGallery() = gallery.launch("image/*")

    fun getImageFromCamera() = camera.launch(FileProvider.getUriForFile(this, "$packageName.utilcode.fileprovider", cameraFile()))

    private fun cameraFile() = File(externalCacheDir, "camera_temp.jpeg")
}
