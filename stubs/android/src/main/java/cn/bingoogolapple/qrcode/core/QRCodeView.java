// Stand-in for BGAQRCode's QRCodeView (cn.bingoogolapple.qrcode.core): the scanner view and its
// Delegate. There is no camera here, so the camera calls show nothing; results come from
// ZXingView.decodeQRCode on a picked image.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {
    protected Delegate delegate;
    private boolean flashlightOn;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
    }

    public void startSpotAndShowRect() {
    }

    public void stopCamera() {
        flashlightOn = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    public void openFlashlight() {
        // Only a flag is set; the library's view turns the camera torch on.
        flashlightOn = true;
    }

    public void closeFlashlight() {
        flashlightOn = false;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
