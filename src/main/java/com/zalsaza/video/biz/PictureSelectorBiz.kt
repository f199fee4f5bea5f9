/*
 * Runs the avatar pick through PictureSelector's builder, which opens the gallery and reports back
 * through the activity result.
 */
package com.zalsaza.video.biz

import a.tlib.utils.glide.GlideEngine
import android.app.Activity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

object PictureSelectorBiz {
    /**
     * Picks one image for the avatar, cropped square and compressed; the result reaches the
     * activity's onActivityResult under PictureConfig.CHOOSE_REQUEST (188).
     */
    fun setUserHead(act: Activity) {
        // The gallery offers a camera entry. The crop screen shows a round dimmed overlay with no
        // frame or grid, and compression runs at quality 80.
        PictureSelector.create(act)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.SINGLE)
            .isCamera(true)
            .isEnableCrop(true)
            .withAspectRatio(1, 1)
            .circleDimmedLayer(true)
            .showCropFrame(false)
            .showCropGrid(false)
            .isCompress(true)
            .compressQuality(80)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }
}
